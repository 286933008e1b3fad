/*
 * Runs APITest, LongAPITest and UdhUtil against the gateway process that StubGateway starts, and
 * checks what the program and the gateway print. Each gateway test opens a StubGateway in
 * try-with-resources, so System.out, System.in and smsp.cfg are restored after it.
 */
package callalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The client library's programs against the stand-in gateway.
 */
class ApiProgramsTest {

    @Test
    void apiTestSendsPrintsResponseAndReportAndQuitsWithExit() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            APITest.main(new String[0]);
            // Waits for one status report with stat DELIVRD, then checks that the gateway logged
            // the Submit as format 8 with six content bytes.
            String out = gw.awaitClient("getStat():DELIVRD", 1);
            gw.awaitGateway("Submit", 1);
            assertTrue(gw.gatewayOut.toString().contains(
                    ": 10659000 -> 18000000000, format 8, length 6, content 59275bb6597d"), gw.gatewayOut.toString());
            // The MsgID printed from the Submit_Resp must come back as the report's getId(), which
            // ties the report to that Submit.
            Matcher rsp = Pattern.compile("msgId:(\\w+)\nstatus:0\n").matcher(out);
            assertTrue(rsp.find(), out);
            assertTrue(out.contains("getId():" + rsp.group(1) + "\n"), out);

            // From here System.in reports the waiting "quit", so the program reads it, sends Exit
            // and prints its closing line.
            gw.typeQuit();
            gw.awaitClient("程序退出", 1);
            gw.awaitGateway("Exit", 1);
        }
    }

    @Test
    void wrongSecretRefusesLoginAndNothingIsSent() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            // A different secret gives a different authenticator, so the gateway refuses with
            // status 21 and initSmgpConn prints it.
            gw.clientSecret("wrong");
            APITest.main(new String[0]);
            assertTrue(gw.client().contains("login status:21"), gw.client());
            gw.awaitGateway("refused, status 21", 1);
            // The pause leaves time for a Submit to reach the gateway before asserting that none
            // did.
            Thread.sleep(500);
            assertFalse(gw.gatewayOut.toString().contains("Submit"), gw.gatewayOut.toString());
        }
    }

    @Test
    void longApiTestSendsThreeUdhSegments() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            LongAPITest.main(new String[0]);
            String out = gw.awaitClient("getStat():DELIVRD", 3);
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
            // Submit_Resp printouts: three.
            assertEquals(3, out.split("status:0\n", -1).length - 1, out);

            // Captures each Submit's length, the byte after 050003 as the reference and the byte
            // after 03 as the part number; three parts of 140, 140 and 62 bytes, numbered 01 to
            // 03, must share one reference.
            Matcher submit = Pattern.compile("length (\\d+), content 050003(\\w\\w)03(\\w\\w)").matcher(gw.gatewayOut);
            List<String> seen = new ArrayList<>();
            List<String> refs = new ArrayList<>();
            while (submit.find()) {
                seen.add(submit.group(1) + "/" + submit.group(3));
                refs.add(submit.group(2));
            }
            assertEquals(List.of("140/01", "140/02", "62/03"), seen, gw.gatewayOut.toString());
            assertEquals(1, refs.stream().distinct().count(), refs.toString());

            gw.typeQuit();
            gw.awaitClient("程序退出", 1);
        }
    }

    @Test
    void testThreadPrintsDeliversOfEachFormatAsText() throws Exception {
        try (StubGateway gw = new StubGateway()) {
            APITest.main(new String[0]);
            gw.awaitGateway("accepted", 1);
            // Lines on the gateway's input arrive as Delivers in formats 0, 8 and 15, and each
            // must print as readable text.
            gw.phone("0 13900000000 10659000 Hello SMGP 短信");
            gw.phone("8 13900000000 10659000 你好，世界");
            gw.phone("15 13900000000 10659000 国标码短信");
            gw.awaitClient("msgContent:国标码短信\n", 1);
            String out = gw.client();
            assertTrue(out.contains("msgContent:Hello SMGP 短信\n"), out);
            assertTrue(out.contains("msgContent:你好，世界\n"), out);
            // Four Deliver_Resp: the three phone messages plus the status report, since handlePkt
            // answers every Deliver.
            gw.awaitGateway("Deliver_Resp", 4);

            gw.typeQuit();
            gw.awaitClient("程序退出", 1);
        }
    }

    @Test
    void udhUtilPrintsHeader() throws Exception {
        PrintStream systemOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is captured for the run and put back in finally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            UdhUtil.main(new String[0]);
        } finally {
            System.setOut(systemOut);
        }
        assertEquals("05000310c8eb0201", out.toString().trim());
    }
}
