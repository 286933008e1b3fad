package com.welravia.smsp.smgp;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 短消息下发包：手机上行短消息，或 isReport 为 1 时的状态报告
 * @note 状态报告的 msgContent：
 *   id:IIIIIIIIII sub:SSS dlvrd:DDD Submit_date:yyMMddHHmm done_date:yyMMddHHmm
 *   stat:SSSSSSS err:EEE Text:TTTTTTTTTTTTTTTTTTTT
 */
public class PktDeliver
{
	public static final int REQ_ID = 3;

	public int pktLen;
	public int reqId;
	public int seqId;
	public byte[] msgId = new byte[10];
	public byte isReport;
	public byte msgFormat;
	public byte[] recvTime = new byte[14];
	public byte[] srcTermId = new byte[21];
	public byte[] destTermId = new byte[21];
	public int msgLength;
	public byte[] msgContent;
	public byte[] reserve = new byte[8];

	/**
	Reads the packet from its bytes, header included.
	*/
	public PktDeliver(byte[] pktbytes)
	{
		ByteBuffer pktBB = ByteBuffer.wrap(pktbytes).order(SMSPApp.smspcfg.bo);
		this.pktLen = pktBB.getInt();
		this.reqId = pktBB.getInt();
		this.seqId = pktBB.getInt();
		pktBB.get(this.msgId);
		this.isReport = pktBB.get();
		this.msgFormat = pktBB.get();
		pktBB.get(this.recvTime);
		pktBB.get(this.srcTermId);
		pktBB.get(this.destTermId);
		this.msgLength = pktBB.get() & 0xFF;
		this.msgContent = new byte[this.msgLength];
		pktBB.get(this.msgContent);
		pktBB.get(this.reserve);
	}

	// a field of the status report: len bytes at offset pos of msgContent
	private byte[] report(int pos, int len)
	{
		return Arrays.copyOfRange(this.msgContent, pos, pos + len);
	}

	/** the MsgID that the Submit_Resp gave */
	public byte[] getId()
	{
		return report(3, 10);
	}

	public String getsub()
	{
		return Helper.bytes2String(report(18, 3));
	}

	public String getDlvrd()
	{
		return Helper.bytes2String(report(28, 3));
	}

	public String getSubmit_date()
	{
		return Helper.bytes2String(report(44, 10));
	}

	public String getdone_date()
	{
		return Helper.bytes2String(report(65, 10));
	}

	public String getStat()
	{
		return Helper.bytes2String(report(81, 7));
	}

	public String getErr()
	{
		return Helper.bytes2String(report(93, 3));
	}

	public String getText()
	{
		return Helper.bytes2String(report(102, 20));
	}
}
