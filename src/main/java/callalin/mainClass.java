/*
 * initSmgpConn runs on one SMSPApp before any thread starts, and the three threads then share that
 * instance: a ping-and-read loop, a receive poller and a single-message sender. Exceptions raised
 * during this setup are only printed.
 */
package callalin;

import com.welravia.smsp.SMSPApp;

public class mainClass {

    public static void main(String[] args) {

        try {
            SMSPApp mySMSPApp = new SMSPApp();
            mySMSPApp.initSmgpConn();

            LinkThread link = new LinkThread(mySMSPApp);
            Thread linkThread = new Thread(link);
            linkThread.start();


            ReceiveThread receive = new ReceiveThread(mySMSPApp);
            Thread receiveThread = new Thread(receive);
            receiveThread.start();

            SendThread send = new SendThread(mySMSPApp);
            Thread sendThread = new Thread(send);
            sendThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
