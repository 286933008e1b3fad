/*
 * Sends one long UCS-2 message as a series of submits. The bytes are cut into 134-byte segments,
 * and each segment is prefixed with a header built from one shared message id, the segment count
 * and its sequence number. A TestThread on the same SMSPApp polls for responses meanwhile, and
 * text of 140 bytes or less goes out unsplit in a single submit.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.MyLog;
import com.welravia.smsp.SMSPApp;

import java.io.UnsupportedEncodingException;

public class LongAPITest
{
	public static SMSPApp mySMSPApp = null;

	public static MyLog myLog = null;

	// for CDMA
	public static int CdmaMaxLen = 140;

	/**
	 * 134 + 6 = 140, so a segment plus a header of up to 6 bytes stays within CdmaMaxLen, the same
	 * 140-byte cap PktSubmit.setMsgContent(byte[]) enforces.
	 */
	public static int CdmaSplitLen = 134;

    public static void main(String args[])
    {
      try
      {
		mySMSPApp = new SMSPApp();

		if(mySMSPApp.initSmgpConn() == true)
		{
			TestThread myTestThread = new TestThread(mySMSPApp);

			Thread t = new Thread(myTestThread);

			t.start();

          	String msg = "人类从来都不是夜行性生物，"
			+ "千万年来的演化既然让"
			+ "人类形成这种24小时制的节律，"
			+ "让人类习惯了白天工作、晚上睡觉的模式，"
			+ "也就必然会把人类限制在这个模式里，"
			+ "并给与一定的弹性。所以各人有不同，"
			+ "有人愿意当早起被吃的虫，"
			+ "有人愿意做晚起没虫吃的鸟，"
			+ "但只要不是白天睡觉晚上工作，"
			+ "这种在一定范围内的早睡晚睡理论上不会造成太大的差异。【企业签名】";

          	byte []msgBytes = new byte[0];


      		try {
      			msgBytes=msg.getBytes("ISO-10646-UCS-2");
		     }
		     catch (UnsupportedEncodingException ex) {
		         ex.printStackTrace();
		     }

          	// 长短信处理
          	int msgLen = msgBytes.length;
          	int msgCount = 1;
		int seq = 1;
		int udhiMsgID = UdhUtil.getSeq();
		if(msgLen > CdmaMaxLen)
		{
			// Ceiling division: 300 bytes gives 300 % 134 = 32, so msgCount = 2 + 1 = 3, while 268
			// bytes divides exactly into 2.
			if(msgLen%CdmaSplitLen == 0)
              		msgCount = msgLen/CdmaSplitLen;
                 	else
                       	msgCount = msgLen/CdmaSplitLen + 1;
		}

		System.out.println("msgLen:"+msgLen+" msgCount:"+msgCount+" seq:"+seq);
		do
		{
			if(msgBytes.length>CdmaMaxLen)
			{
				//短信过长，分短信发送

				int tmpMsgLen = msgLen;
				// Every segment but the last is 134 bytes and the last takes what remains, so with
				// 300 bytes seq 3 copies 300 - 2*134 = 32 bytes from offset 268.
				if(seq < msgCount)
					tmpMsgLen = CdmaSplitLen;
				else
					tmpMsgLen = msgBytes.length - (seq-1)*CdmaSplitLen;

				byte[] tmpMsg = new byte[tmpMsgLen];

				String udh = UdhUtil.getUdh(udhiMsgID, msgCount, seq);
				System.arraycopy(msgBytes,(seq-1)*CdmaSplitLen,tmpMsg,0,tmpMsgLen);
				// prepend the UDH to this segment
				byte[] udhMsgBytes=CharsetUtil.hexStringToByte(udh+
				CharsetUtil.byte2hexString(tmpMsg));

                   	StringBuilder sb = new StringBuilder(udhMsgBytes.length * 2);
                  	for (byte b:udhMsgBytes)
                  	{
                      		// Adding 0x800 turns any signed byte (-128..127) into a three-digit
                      		// hex value, and dropping the first digit leaves two, so -1 gives 7ff
                      		// then ff and 10 gives 80a then 0a.
                      		sb.append(Integer.toHexString(b + 0x800).substring(1));
                     	}
                  		System.out.println(sb.toString());

                  	System.out.println("currMsg:"+tmpMsg.length+" msgBytes:"+udhMsgBytes.length+" udhHead:"+udh +" seq:"+seq);
                  	mySMSPApp.sendSmgpSubmit(Helper.getSeqId(),
                  	"1065900000", "18100000001", 8, udhMsgBytes.length, udhMsgBytes, 1);
			}
			else// 无需分包，直接转发
			{
                  	mySMSPApp.sendSmgpSubmit(Helper.getSeqId(),
                	"1065900000", "18000000000", 8, msgBytes.length, msgBytes, 1);
			}
			seq++;
		}while(seq<=msgCount);
      	}
      	}
      	catch (Exception e)
      	{
			e.printStackTrace();
      	}
    }
}
