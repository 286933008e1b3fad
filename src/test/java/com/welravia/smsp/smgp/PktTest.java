/*
 * Checks the bytes PktSubmit lays out and that check() refuses a stale length, and reads each
 * status-report field from a hand-built Deliver. The settings are loaded once first because the
 * packet classes take their byte order from SMSPApp.smspcfg.
 */
package com.welravia.smsp.smgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.SMSPConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PktSubmit's layout and check(), and the status report read from a Deliver.
 */
class PktTest {

    @BeforeAll
    static void settings() throws Exception {
        SMSPApp.smspcfg = new SMSPConfig("smsp.properties");
    }

    @Test
    void submitLaysOutEveryFieldAndCheckRefusesAStalePktLen() {
        byte[] content = {0x59, 0x27, 0x5b, (byte) 0xb6, 0x59, 0x7d};
        PktSubmit pkt = new PktSubmit(7);
        assertTrue(pkt.reset() && pkt.setSrcTermId("10659000") && pkt.setDestTermId("18000000000")
                && pkt.setmsgFormat(8) && pkt.setneedReport(1) && pkt.setmsgLength(6)
                && pkt.setMsgContent(content, 6) && pkt.check());

        ByteBuffer b = ByteBuffer.wrap(pkt.toBytes());
        // 126 fixed bytes, 21 for the one destination and 6 of content make 153, the PktLen
        // written at offset 0.
        assertEquals(126 + 21 + 6, b.capacity());
        assertEquals(153, b.getInt(0));
        assertEquals(2, b.getInt(4));
        assertEquals(7, b.getInt(8));
        assertEquals(6, b.get(12));
        assertEquals(1, b.get(13));
        assertEquals("TEST", Helper.bytes2String(Arrays.copyOfRange(b.array(), 15, 25)));
        assertEquals(8, b.get(39));
        assertEquals("10659000", Helper.bytes2String(Arrays.copyOfRange(b.array(), 74, 95)));
        assertEquals(1, b.get(116));
        assertEquals("18000000000", Helper.bytes2String(Arrays.copyOfRange(b.array(), 117, 138)));
        assertEquals(6, b.get(138));
        assertArrayEquals(content, Arrays.copyOfRange(b.array(), 139, 145));
        assertArrayEquals(new byte[8], Arrays.copyOfRange(b.array(), 145, 153));

        // Setting the content again without a new length makes check() fail.
        pkt.setMsgContent(content, 6);
        assertFalse(pkt.check());
    }

    @Test
    void reportFieldsAreReadFromTheDeliverContent() {
        byte[] msgId = {0, 0, 1, 0x12, 0x17, 0x15, 0x08, 0, 0, 1};
        // Offsets line up with PktDeliver's getters: "id:" is 3 bytes, so the MsgID runs from 3 to
        // 13; " sub:" adds 5, giving 18; then dlvrd at 28, Submit_date at 44, done_date at 65,
        // stat at 81, err at 93 and Text at 102. The unused rest of the 122 bytes stays zero, so
        // getText's 20 bytes read back as "hello".
        ByteBuffer report = ByteBuffer.allocate(122).put("id:".getBytes()).put(msgId)
                .put(" sub:001 dlvrd:001 Submit_date:2612171508 done_date:2612171509 stat:UNDELIV err:012 Text:hello".getBytes());
        // The fixed part is 81 bytes: 12 header, 10 MsgID, 1 each for IsReport and MsgFormat, 14
        // RecvTime, 21 and 21 terminal ids and 1 MsgLength; the last 8 of the 89 are the reserve,
        // left zero by allocate after the content.
        ByteBuffer pkt = ByteBuffer.allocate(89 + 122).putInt(89 + 122).putInt(3).putInt(9)
                .put(new byte[10]).put((byte) 1).put((byte) 0).put("20261217150900".getBytes())
                .put(Arrays.copyOf("18000000000".getBytes(), 21)).put(Arrays.copyOf("10659000".getBytes(), 21))
                .put((byte) 122).put(report.array());

        PktDeliver d = new PktDeliver(pkt.array());
        assertEquals(1, d.isReport);
        assertEquals(122, d.msgLength);
        assertEquals("18000000000", Helper.bytes2String(d.srcTermId));
        assertArrayEquals(msgId, d.getId());
        assertEquals("001", d.getsub());
        assertEquals("001", d.getDlvrd());
        assertEquals("2612171508", d.getSubmit_date());
        assertEquals("2612171509", d.getdone_date());
        assertEquals("UNDELIV", d.getStat());
        assertEquals("012", d.getErr());
        assertEquals("hello", d.getText());
    }
}
