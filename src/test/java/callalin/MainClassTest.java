/*
 * Runs mainClass, LinkThread and SendThread against the gateway process that StubGateway starts,
 * and checks what each prints or sends.
 */
package callalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welravia.smsp.SMSPApp;

import org.junit.jupiter.api.Test;

/**
 * mainClass and its three threads against the stand-in gateway.
 */
class MainClassTest {

    @Test
    void mainClassSendsOnceReceiveThreadPrintsAllAndSendThreadExits() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            mainClass.main(new String[0]);
            gw.awaitGateway("accepted", 1);
            gw.phone("0 13900000000 10600000002 Hello 短信");
            gw.phone("8 13900000000 10600000002 你好");
            gw.phone("15 13900000000 10600000002 国标码");

            // mainClass reaches Exit without typeQuit being called, after sending its message.
            gw.awaitGateway("Exit", 1);
            assertTrue(gw.gatewayOut.toString().contains(
                    ": 10600000002 -> 13800000001, format 8, length 10, content 6d4b8bd56d4b8bd50031"), gw.gatewayOut.toString());
            String out = gw.awaitClient("msgContent:国标码\n", 1);
            assertTrue(out.contains("status:0\n"), out);
            assertTrue(out.contains("getStat():DELIVRD\n"), out);
            assertTrue(out.contains("msgContent:Hello 短信\n"), out);
            assertTrue(out.contains("msgContent:你好\n"), out);
            // Two pieces from splitting on "Submit " means exactly one Submit was logged.
            assertTrue(gw.gatewayOut.toString().split("Submit ", -1).length == 2, gw.gatewayOut.toString());
        }
    }

    @Test
    void linkThreadPingsEachPassAndTakesTheAnswer() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            SMSPApp app = new SMSPApp();
            // The login is done here so LinkThread starts on an open connection; two Active_Test
            // lines show it pinged on more than one pass before it is interrupted and joined.
            assertTrue(app.initSmgpConn());
            Thread link = new Thread(new LinkThread(app));
            link.start();
            gw.awaitGateway("Active_Test", 2);
            link.interrupt();
            link.join();
            app.exitSmgpConn();
            gw.awaitGateway("Exit", 1);
        }
    }

    @Test
    void sendThreadWaitsBeforeRetryingAFailedSend() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            gw.clientSecret("wrong");
            SMSPApp app = new SMSPApp();
            // The refused login leaves nothing to send on; in one second only one "msgLen:" line
            // may appear, so the thread waits rather than retrying at once.
            assertFalse(app.initSmgpConn());
            SendThread send = new SendThread(app);
            Thread thread = new Thread(send);
            thread.start();
            Thread.sleep(1000);
            send.exitFlag = true;
            thread.interrupt();
            thread.join();
            assertEquals(1, gw.client().split("msgLen:", -1).length - 1, gw.client());
        }
    }
}
