package callalin;

import com.welravia.smsp.SMSPApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the heartbeat like LinkThread, but closes the connection however the loop ends, by flag or
 * by exception.
 */
class TestThread implements Runnable {

    private SMSPApp mySMSPApp;
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    boolean exitFlag = false;

    public TestThread(SMSPApp _mySMSPApp) {
        this.mySMSPApp = _mySMSPApp;
    }

    public void run() {

        try {
            while (!exitFlag) {
                this.mySMSPApp.pingGateway();
                this.mySMSPApp.receivePkt();
                Thread.sleep(10000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mySMSPApp != null) {
            this.mySMSPApp.exitSmgpConn();
        }

        System.out.println("程序退出");
    }
}
