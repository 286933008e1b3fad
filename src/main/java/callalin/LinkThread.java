/*
 * Every 10 seconds, pings the gateway and reads one packet on the shared SMSPApp; the first
 * exception from either call is printed and ends the thread for good.
 */
package callalin;

import com.welravia.smsp.SMSPApp;

/**
 * 心跳包处理程序
 */
public class LinkThread implements Runnable {

    private SMSPApp mySMSPApp;

    public LinkThread(SMSPApp _mySMSPApp) {
        this.mySMSPApp = _mySMSPApp;
    }

    public void run() {
        try {
            while (true) {
                this.mySMSPApp.pingGateway();
                this.mySMSPApp.receivePkt();
                Thread.sleep(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
