/*
 * Polls the shared SMSPApp every 10 seconds for three kinds of incoming packet and prints their
 * fields to standard output. Each pass asks, in this order, for a submit response, a status report
 * and an ordinary deliver, and skips any kind whose receive call returns null. Reports and
 * ordinary delivers are both PktDeliver objects: reports add the values read through the report
 * getters, and ordinary delivers have their body decoded according to msgFormat before it is
 * printed.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.UnsupportedEncodingException;

public class ReceiveThread implements Runnable {
    private SMSPApp mySMSPApp;

    public ReceiveThread(SMSPApp _mySMSPApp) {
        this.mySMSPApp = _mySMSPApp;
    }

    public void run() {
        // The catch sits inside the loop, so an exception loses only the rest of that pass; an
        // interrupt ends polling.
        while (true) {
            try {
                // A null result skips only this block; the same pass still goes on to check for a
                // report and a deliver.
                PktSubmitResp submitResp = this.mySMSPApp.recvSmgpSubmitRsp();
                if (submitResp != null) {
                    System.out.println("pktLen:" + submitResp.pktLen);
                    // reqId is shown in hexadecimal while seqId and the other numbers stay
                    // decimal, so compare reqId values as hex when matching them against logs.
                    System.out.println("reqId:" + Integer.toHexString(submitResp.reqId));
                    System.out.println("seqId:" + submitResp.seqId);
                    System.out.println("msgId:" + Helper.bytes2String(submitResp.msgId, false));
                    System.out.println("status:" + submitResp.status);
                }
                // Status reports come back as PktDeliver as well, so the common deliver fields are
                // printed first, followed by the report-specific values from getId through
                // getText.
                PktDeliver reportDeliver = this.mySMSPApp.recvSmgpSubmitRpt();
                if (reportDeliver != null) {
                    System.out.println("收到Deliver消息包(状态报告)!!!!!");
                    System.out.println("pktLen:" + reportDeliver.pktLen);
                    System.out.println("reqId:" + Integer.toHexString(reportDeliver.reqId));
                    System.out.println("seqId:" + reportDeliver.seqId);
                    System.out.println("msgId:" + Helper.bytes2String(reportDeliver.msgId, false));
                    System.out.println("isReport:" + reportDeliver.isReport);
                    System.out.println("msgFormat:" + reportDeliver.msgFormat);
                    System.out.println("recvTime:" + Helper.bytes2String(reportDeliver.recvTime));
                    System.out.println("srcTermId:" + Helper.bytes2String(reportDeliver.srcTermId));
                    System.out.println("destTermId:" + Helper.bytes2String(reportDeliver.destTermId));
                    System.out.println("msgLength:" + reportDeliver.msgLength);
                    System.out.println("msgContent:" + Helper.bytes2String(reportDeliver.msgContent, false));
                    System.out.println("reserve:" + Helper.bytes2String(reportDeliver.reserve));
                    System.out.println("getId():" + Helper.bytes2String(reportDeliver.getId(), false));
                    System.out.println("getsub():" + reportDeliver.getsub());
                    System.out.println("getDlvrd():" + reportDeliver.getDlvrd());
                    System.out.println("getSubmit_date():" + reportDeliver.getSubmit_date());
                    System.out.println("getdone_date():" + reportDeliver.getdone_date());
                    System.out.println("getStat():" + reportDeliver.getStat());
                    System.out.println("getErr():" + reportDeliver.getErr());
                    System.out.println("getText():" + reportDeliver.getText());
                }
                // Ordinary delivers are checked last in each pass, so one that arrives during the
                // sleep is printed up to 10 seconds later.
                PktDeliver deliver = this.mySMSPApp.recvSmgpDeliver();
                if (deliver != null) {
                    System.out.println("收到Deliver消息包!!!!!");
                    System.out.println("pktLen:" + deliver.pktLen);
                    System.out.println("reqId:" + Integer.toHexString(deliver.reqId));
                    System.out.println("seqId:" + deliver.seqId);
                    System.out.println("msgId:" + Helper.bytes2String(deliver.msgId, false));
                    System.out.println("isReport:" + deliver.isReport);
                    System.out.println("msgFormat:" + deliver.msgFormat);
                    System.out.println("recvTime:" + Helper.bytes2String(deliver.recvTime));
                    System.out.println("srcTermId:" + Helper.bytes2String(deliver.srcTermId));
                    System.out.println("destTermId:" + Helper.bytes2String(deliver.destTermId));
                    System.out.println("msgLength:" + deliver.msgLength);
                    // Format 0 expects the content as a hex string, two digits per byte. Each pair
                    // becomes one char from 0 to 255, so "4869" gives "Hi". A trailing odd digit
                    // is dropped. Each char is then turned back into its byte (ISO-8859-1) and the
                    // bytes are decoded as GBK.
                    if (deliver.msgFormat == 0) {
                        String hexContent = Helper.bytes2String(deliver.msgContent, false);
                        StringBuffer sbc = new StringBuffer();
                        for (int i = 0; i < hexContent.length() / 2; i++) {
                            sbc.append((char) Integer.parseInt(hexContent.substring(i * 2, (i + 1) * 2), 16));
                        }
                        try {
                            System.out.println("msgContent:" + new String(sbc.toString().getBytes("ISO-8859-1"), "GBK"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else if (deliver.msgFormat == 8) {
                        String hexContent = Helper.bytes2String(deliver.msgContent, false);
                        StringBuffer sbc = new StringBuffer();
                        for (int i = 0; i < hexContent.length() / 4; i++) {
                            sbc.append((char) Integer.parseInt(hexContent.substring(i * 4, (i + 1) * 4), 16));
                        }
                        try {
                            System.out.println("msgContent:" + new String(sbc.toString().getBytes("GBK"), "GBK"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else if (deliver.msgFormat == 15) {
                        System.out.println("msgContent:" + Helper.bytes2String(deliver.msgContent));
                    }
                }
                // The 10-second sleep follows all three checks, so each pass prints at most one
                // packet of each kind.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                // A NumberFormatException from content that is not valid hex, like any other
                // failure, is printed, and the next pass begins at once without the 10-second
                // wait.
                e.printStackTrace();
            }
        }
    }
}
