/*
 * Encodes a short Chinese text as UCS-2 bytes and opens the SMGP connection. If that succeeds, it
 * starts a TestThread on the shared SMSPApp to poll for replies, then submits one message with
 * those bytes.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.MyLog;
import com.welravia.smsp.SMSPApp;

import java.io.UnsupportedEncodingException;

public class APITest
{
	public static SMSPApp mySMSPApp = null;

	public static MyLog myLog = null;

    public static void main(String args[])
    {
      String msg="大家好";
      // Starts as an empty array, so if the encoding is unsupported the submit still runs with
      // zero length.
      byte []msgBytes=new byte[0];
      try {
        msgBytes=msg.getBytes("ISO-10646-UCS-2");
      }
      catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }

      try
      {
		mySMSPApp = new SMSPApp();

		if(mySMSPApp.initSmgpConn() == true)
		{
			TestThread myTestThread = new TestThread(mySMSPApp);

			Thread t = new Thread(myTestThread);

			t.start();
        mySMSPApp.sendSmgpSubmit(Helper.getSeqId(),
           "10659000", "18000000000", 8, msgBytes.length,msgBytes, 1);
			}
      }
      catch (Exception e)
      {
			e.printStackTrace();
      }
    }
}
