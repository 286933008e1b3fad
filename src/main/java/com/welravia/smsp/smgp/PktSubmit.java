package com.welravia.smsp.smgp;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * 短消息提交包
 * @note 非等长字节数组字段（validTime,atTime,srcTermId,
 *                           chargeTermId,destTermId,msgContent)
 *        不能为NULL!
 * @note 所有字符串字节数组字段不足部分填0x00。
 */
public class PktSubmit
{
	//包定义部分
	public static final int PKT_LEN = 126;
	public static final int REQ_ID = 2;
	/**
	 * Number of days setValidTime() adds to the current time.
	 */
	public static final int VALID_TIME = 2;

	//包变量定义部分
	public int pktLen;
	public int reqId;
	public int seqId;
	public byte msgType;

	/**
	State : UB
	1 need report
	1 提交确认
	*/
	public byte needReport;

	public byte priority;

	public byte[] serviceId = new byte[10];

	public byte[] feeType = new byte[2];

	public byte[] feeCode = new byte[6];

	public byte[] fixedFee = new byte[6];

	public byte msgFormat;

	public byte[] validTime = new byte[17];

	public byte[] atTime = new byte[17];

	public byte[] srcTermId = new byte[21];

	public byte[] chargeTermId = new byte[21];

	/**
	State : UB
	if ">1", >1 destTermId
	*/
	public byte destTermIdCount;

	/**
	 * Holds destTermIdCount entries of 21 bytes each; setDestTermId only ever stores one.
	 */
	public byte[] destTermId = null;

	public byte msgLength;

	public byte[] msgContent = null;

	public byte[] reserve = new byte[8];

	/**
	PktSubmit Constructor
	*/
	public PktSubmit()
	{
		// Constructors start with no destinations and no content so pktLen equals PKT_LEN; setters
		// then add their lengths. Other byte fields keep Java's default 0 until reset() or a
		// setter fills them.
		destTermIdCount=0;
		destTermId = new byte[0];
		msgLength=0;
		msgContent = new byte[0];
		this.pktLen = PktSubmit.PKT_LEN;
		this.reqId = PktSubmit.REQ_ID;
		Helper.byteZero(this.reserve);
	}

	/**
	PktSubmit Constructor
	@param seqId
	*/
	public PktSubmit(int seqId)
	{
		destTermIdCount=0;
		destTermId = new byte[0];
		msgLength=0;
		msgContent = new byte[0];
		this.pktLen = PktSubmit.PKT_LEN;
		this.reqId = PktSubmit.REQ_ID;
		Helper.byteZero(this.reserve);

		this.seqId = seqId;
	}

	/**
	Reset member data to init value.
	变量重置，不重置seqId(该值应该在后续中根据需要进行设置）
	@return true/false
	*/
	public boolean reset()
	{
		// Any failing setter returns false at once, leaving earlier fields already updated and
		// later ones as they were. seqId, srcTermId, needReport and msgFormat are not touched.
		destTermIdCount=0;
		destTermId = new byte[0];
		msgLength=0;
		msgContent = new byte[0];
		this.pktLen = PktSubmit.PKT_LEN;
		this.reqId = PktSubmit.REQ_ID;

		Helper.byteZero(this.reserve);

		this.msgType =  SMSPApp.smspcfg.smMsgType;

		this.priority = SMSPApp.smspcfg.smPriority;
		if (!this.setServiceId(SMSPApp.smspcfg.smServiceId))
		{
			return false;
		}

		if (!this.setFeeType(SMSPApp.smspcfg.smFeeType))
		{
			return false;
		}
		if (!this.setFeeCode(SMSPApp.smspcfg.smFeeCode))
		{
			return false;
		}
		if (!this.setFixedFee(SMSPApp.smspcfg.smFixedFee))
		{
			return false;
		}

		if (!this.setChargeTermId(SMSPApp.smspcfg.smChargeTermId))
		{
			return false;
		}
		// Validity is always recomputed from the clock, so each reset() moves expiry to two days
		// from now.
		if (!this.setValidTime())
		{
			return false;
		}

		// A zeroed atTime means no scheduled time is sent.
		if (!this.setAtTime())
		{
			return false;
		}

		return true;
	}

	/**
	check member data
	@return true/false
	*/
	public boolean check()
	{
		// *** message contect can not be null
		if(this.destTermId == null)
		{
			return false;
		}
		// Each destination takes exactly 21 bytes, so a count of 1 needs a 21-byte array.
		if(this.destTermId.length != (this.destTermIdCount*21))
		{
			return false;
		}
		if(this.msgContent == null)
		{
			return false;
		}

		// 126 is every fixed field: 12 header + 3 single bytes + 10+2+6+6 + 1 format + 17+17 +
		// 21+21 + 2 count/length bytes + 8 reserve. One destination and 6 content bytes need
		// pktLen 153.
		if(this.pktLen != (this.PKT_LEN+this.destTermId.length+this.msgContent.length))
		{
			return false;
		}
		return true;
	}

	/**
	Change the packet data to bytes.
	@return bytes
	*/
	public byte[] toBytes()
	{
		// The buffer is exactly pktLen bytes: if the fields below add up to more, put throws
		// BufferOverflowException; if less, the tail stays zero. The write order below is the wire
		// layout, and only the int fields depend on the configured byte order.
		byte[] pktbytes = new byte[this.pktLen];
		ByteBuffer pktBB = ByteBuffer.wrap(pktbytes,0,pktbytes.length);
		pktBB.order(SMSPApp.smspcfg.bo);
		pktBB.putInt(this.pktLen);
		pktBB.putInt(this.reqId);
		pktBB.putInt(this.seqId);
		pktBB.put(this.msgType);
		pktBB.put(this.needReport);
		pktBB.put(this.priority);
		// Fixed fields are written at full array length, zero padding included, so these arrays
		// must keep their declared sizes.
		pktBB.put(this.serviceId);
		pktBB.put(this.feeType);
		pktBB.put(this.feeCode);
		pktBB.put(this.fixedFee);
		pktBB.put(this.msgFormat);
		pktBB.put(this.validTime);
		pktBB.put(this.atTime);
		pktBB.put(this.srcTermId);
		pktBB.put(this.chargeTermId);
		pktBB.put(this.destTermIdCount);
		pktBB.put(this.destTermId);
		pktBB.put(this.msgLength);
		pktBB.put(this.msgContent);
		pktBB.put(this.reserve);

		return pktbytes;
	}

	/**
	For the coding of Short Message.
	<br>0x00: ASCII, IA5
	<br>0x04: Binary
    <br>0x08: UCS2
	<br>0x0f: GBK
	*/
	public boolean setmsgFormat(int msgFormat)
	{
		try
		{
			this.msgFormat = (byte)msgFormat;
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	Service Id
	@param value
	*/
	public boolean setServiceId(String value)
	{
		byte[] tmp;

		// Length is checked in bytes of the platform default charset, so a multibyte character
		// counts more than once. A shorter value ends up zero-padded because the array is cleared
		// before the copy.
		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 10
		if(tmp.length > 10)
		{
			return false;
		}

		// Set byte zero
    	Helper.byteZero(this.serviceId);

    	// copy value into this.serviceId
    	return Helper.byteCopy(tmp,0,tmp.length,this.serviceId,0);
	}

	/**
	Fee Type
	@param value
	*/
	public boolean setFeeType(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 2
		if(tmp.length > 2)
			return false;

		// Set byte zero
    	Helper.byteZero(this.feeType);

    	// copy value into this.feeType
    	return Helper.byteCopy(tmp,0,tmp.length,this.feeType,0);
	}

	/**
	Fee Code
	@param value
	*/
	public boolean setFeeCode(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 6
		if(tmp.length > 6)
			return false;

		// Set byte zero
    	Helper.byteZero(this.feeCode);

    	// copy value into this.feeCode
    	return Helper.byteCopy(tmp,0,tmp.length,this.feeCode,0);
	}

	/**
	Fixed Fee
	@param value
	*/
	public boolean setFixedFee(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 6
		if(tmp.length > 6)
			return false;

		// Set byte zero
    	Helper.byteZero(this.fixedFee);

    	// copy value into this.fixedFee
    	return Helper.byteCopy(tmp,0,tmp.length,this.fixedFee,0);
	}

	/**
	Set valid time to now plus VALID_TIME days
	@return true/false
	*/
	public boolean setValidTime()
	{
		Calendar c = Calendar.getInstance();
		// Calendar.getInstance() uses the default time zone, so the expiry is local time.
		c.add(Calendar.DATE,PktSubmit.VALID_TIME);
		return setValidTime(c.getTime());
	}

	/**
	Validity Time
	<br>format: "yyMMddHHmmss"
	@param date java.util.Date
	*/
	public boolean setValidTime(java.util.Date date)
	{
		// Builds yyMMddHHmmss, 12 bytes, so the 17-byte check always passes and the last 5 bytes
		// stay zero.
		String value = "";
		if(date == null)
			return false;

		int t;
		String d;
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		t = c.get(Calendar.YEAR);
   		// Keeps the last two digits of a four-digit year; a year below 1000 throws
   		// StringIndexOutOfBoundsException here.
   		d = Integer.toString(t).substring(2,4);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		// Calendar.MONTH is zero-based,
		// 	Jan. is 0,
		//	Feb. is 1 .....
		t = c.get(Calendar.MONTH) + 1;
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.DAY_OF_MONTH);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.HOUR_OF_DAY);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.MINUTE);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.SECOND);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;

		byte[] tmp;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 17
		if(tmp.length > 17)
		{
			return false;
		}

		// Set byte zero
    	Helper.byteZero(this.validTime);

	  	// copy value into this.validTime
    	return Helper.byteCopy(tmp,0,tmp.length,this.validTime,0);
	}
	
	/**
	Clear at time (send immediately)
	@return true
	*/
	public boolean setAtTime()
	{
        Helper.byteZero(this.atTime);
        return true;
	}

	/**
	Known as Fixed Displose Time
	<br>format: "yyyyMMddHHmmss"
	@param date java.util.Datatime
	*/
	public boolean setAtTime(java.util.Date date)
	{
		String value = "";

		if(date == null)
			return false;
		int t;
		String d;
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		t = c.get(Calendar.YEAR);
   		// Full year here, so the text is yyyyMMddHHmmss, 14 bytes, leaving 3 zero bytes.
   		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		// Field: Calendar.MONTH is zero-based,
		// 	Jan. is 0,
		//	Feb. is 1 .....
		t = c.get(Calendar.MONTH) + 1;
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.DAY_OF_MONTH);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.HOUR_OF_DAY);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.MINUTE);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;
		t = c.get(Calendar.SECOND);
		d = Integer.toString(t);
		if(d.length()==1)
			d = "0" + d;
		value = value + d;

		byte[] tmp;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 17
		if(tmp.length > 17)
		{
			return false;
		}

		// Set byte zero
    	Helper.byteZero(this.atTime);

	  	// copy value into this.atTime
    	return Helper.byteCopy(tmp,0,tmp.length,this.atTime,0);
	}

	/**
	Source Term Id
	@param value
	*/
	public boolean setSrcTermId(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 21
		if(tmp.length > 21)
			return false;

		// Set byte zero
    	Helper.byteZero(this.srcTermId);

    	// copy value into this.srcTermId
    	return Helper.byteCopy(tmp,0,tmp.length,this.srcTermId,0);
	}

	/**
	Charge Term Id
	@param value
	*/
	public boolean setChargeTermId(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 21
		if(tmp.length > 21)
			return false;

		// Set byte zero
    	Helper.byteZero(this.chargeTermId);

    	// copy value into this.chargeTermId
    	return Helper.byteCopy(tmp,0,tmp.length,this.chargeTermId,0);
	}

	/**
	Dest Term Id
	<br> set destTermIdCount
	@param value
	*/
	public boolean setDestTermId(String value)
	{
		byte[] tmp;

		if(value == null)
			return false;
		// convert value to bytes
		tmp = value.getBytes();

		// make sure value len is not more than 21
		if(tmp.length > 21)
			return false;

		// A new 21-byte array replaces any earlier destinations.
		this.destTermId = new byte[21];

		// Removes the previous destinations' bytes before adding 21, so 126 becomes 147 and a
		// second call keeps 147.
		this.pktLen = this.pktLen - 21*this.destTermIdCount + 21;

		this.destTermIdCount=1;


		// Set byte zero
    	Helper.byteZero(this.destTermId);
    	// copy value into this.destTermId
    	return Helper.byteCopy(tmp,0,tmp.length,this.destTermId,0);
	}

	/**
	Need report smgw or not.
	@param needReport
	*/
	public boolean setneedReport(int needReport)
	{
		try
		{
			this.needReport = (byte)needReport;
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	Msg length
	@param msgLength
	*/
	public boolean setmsgLength(int msgLength)
	{
		try
		{
			// The cast keeps only the low 8 bits: 140 is stored as -116 and sent as 0x8C, and 256
			// becomes 0.
			this.msgLength = (byte)msgLength;
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	Msg Content
	@param msgContent
	@param len
	*/
	public boolean setMsgContent(byte[] msgContent,int len)
	{
		if(msgContent==null)
			return false;

		// 255 is the most one unsigned length byte can express. msgLength is not set here; callers
		// set it with setmsgLength. A negative len throws NegativeArraySizeException at the
		// allocation.
		if(len > 255)
			len = 255;
		this.msgContent = new byte[len];
		// pktLen grows by len without removing earlier content, so check() holds only when content
		// is set once after construction or reset().
		this.pktLen = this.pktLen + len ;

		// Set byte zero
    	Helper.byteZero(this.msgContent);

    	// copy value into this.msgContent
    	return Helper.byteCopy(msgContent,0,len,this.msgContent,0);
	}

	/**
	message content
	<br> set msgLength
	@param value value's type is byte[]
	*/
	public boolean setMsgContent(byte[] value)
	{
		if(value==null)
		{
			return false;
		}

		// Empty content and content over 140 bytes are rejected.
		if((value.length>140)
				|| (value.length<=0))
		{
			return false;
		}
		// 140 still fits one unsigned byte: it is stored as -116 and written as 0x8C.
		this.msgLength = (byte)value.length;
		this.msgContent = new byte[value.length];
		this.pktLen = this.pktLen+value.length;
		// Set byte zero
    	Helper.byteZero(this.msgContent);
		System.arraycopy(value,0,this.msgContent,0,value.length);
		return true;
	}
}
