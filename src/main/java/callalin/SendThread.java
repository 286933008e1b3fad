/*
 * Builds a numbered test text, encodes it with the ISO-10646-UCS-2 charset and submits it through
 * the shared SMSPApp, splitting it into parts with a UDH prefix when it is longer than 140 bytes.
 * A successful pass sends every part, waits 10 seconds, ends the loop and then calls exitSmgpConn.
 * A pass that throws waits 10 seconds and retries with the next counter value.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;

import java.io.UnsupportedEncodingException;

public class SendThread implements Runnable {

    private SMSPApp mySMSPApp;
    public static int CdmaMaxLen = 140;
    public static int CdmaSplitLen = 134;

    boolean exitFlag = false;

    public SendThread(SMSPApp mySMSPApp) {
        this.mySMSPApp = mySMSPApp;
    }

    public void run() {

        int i = 1;
        while (!exitFlag) {
            try {
                String epSign = "";
                String msg = epSign + "测试测试" + (i++);
                // If the charset lookup fails, b stays empty and a zero-length message is
                // submitted.
                byte[] b = new byte[]{};

                try {
                    b = msg.getBytes("ISO-10646-UCS-2");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int msgLen = b.length;
                int seq = 1;
                int msgCount = 1;
                int udhiMsgID = UdhUtil.getSeq();

                if (msgLen > CdmaMaxLen) {
                    // Part count rounded up: 300 bytes gives 300/134 = 2 remainder 32, so 3 parts,
                    // while 268 gives exactly 2.
                    msgCount = msgLen % CdmaSplitLen == 0 ? msgLen / CdmaSplitLen : (msgLen / CdmaSplitLen + 1);
                }
                System.out.println("msgLen:" + msgLen + " msgCount:" + msgCount + " seq:" + seq);
                do {
                    if (b.length > CdmaMaxLen) {
                        // Every part but the last holds 134 bytes and the last takes the rest,
                        // e.g. 300 - 134*2 = 32. Part seq is copied from offset 134*(seq-1).
                        int currMsgLen = seq < msgCount ? CdmaSplitLen : (b.length - CdmaSplitLen * (seq - 1));
                        byte[] currMsg = new byte[currMsgLen];
                        String udhHead = UdhUtil.getUdh(udhiMsgID, msgCount, seq);
                        System.arraycopy(b, CdmaSplitLen * (seq - 1), currMsg, 0, currMsgLen);
                        // The header hex goes in front of the part's bytes written as hex, and the
                        // joined string is turned back into one byte array for submission.
                        byte[] msgBytes = CharsetUtil.hexStringToByte(udhHead + CharsetUtil.byte2hexString(currMsg));

                        StringBuilder sb = new StringBuilder(msgBytes.length * 2);
                        for (byte abyte : msgBytes)
                            sb.append(Integer.toHexString(abyte + 0x0800).substring(1));

                        System.out.println(sb.toString());

                        System.out.println("currMsg:" + currMsg.length + " msgBytes:" + msgBytes.length + " udhHead:" + udhHead + " seq:" + seq);
                        this.mySMSPApp.sendSmgpSubmit(Helper.getSeqId(), "106900000001", "13800000000", 8, msgBytes.length, msgBytes, 1);
                    } else {
                        // Short messages go out whole with no header; msgCount stays 1, so the
                        // do-while runs once.
                        this.mySMSPApp.sendSmgpSubmit(Helper.getSeqId(), "10600000002", "13800000001", 8, b.length, b, 1);
                    }
                } while (++seq <= msgCount);
                Thread.sleep(10000);
                // Set after the first pass, so only one message is sent. An exception before this
                // line repeats the loop with the next number, after the same 10 s wait.
                exitFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
        if (exitFlag) {
            this.mySMSPApp.exitSmgpConn();
        }
    }

}
