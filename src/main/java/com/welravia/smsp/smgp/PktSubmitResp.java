/*
 * Parses a Submit_Resp from its full bytes: the 12-byte header, the 10-byte MsgID and a 4-byte
 * status, read in turn in the byte order of SMSPApp.smspcfg, which must already be set.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;

/**
 * 短消息提交应答包
 */
public class PktSubmitResp
{
	public static final int REQ_ID = 0x80000002;

	public int pktLen;
	public int reqId;
	public int seqId;
	public byte[] msgId = new byte[10];
	public int status;

	/**
	Reads the packet from its bytes, header included.
	*/
	public PktSubmitResp(byte[] pktbytes)
	{
		ByteBuffer pktBB = ByteBuffer.wrap(pktbytes).order(SMSPApp.smspcfg.bo);
		this.pktLen = pktBB.getInt();
		this.reqId = pktBB.getInt();
		this.seqId = pktBB.getInt();
		pktBB.get(this.msgId);
		this.status = pktBB.getInt();
	}
}
