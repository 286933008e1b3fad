/*
 * Stand-in SMGW: a small SMGP 3.0 short message gateway on 127.0.0.1, in place of the operator's
 * gateway that these machines can't reach. It is not part of the program.
 *
 *   java -Dfile.encoding=UTF-8 stubs/SmgwStub.java [settings file, default smsp.properties]
 *
 * Listens at the settings' smgwPort and accepts their smClientId and smSharedSecret. Answers
 * Login, Submit (with a status report where NeedReport is 1), Active_Test and Exit. A line typed
 * on its standard input, "FORMAT SRC DEST TEXT" (FORMAT 0 ASCII, 8 UCS-2, 15 GBK; 0 and 15 are
 * sent as GBK bytes), goes to the logged-in client as a Deliver from a phone.
 */

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for an SMGP 3.0 gateway on the loopback address: main reads the port and login
 * credentials from a properties file and runs a Client thread per accepted connection, while a
 * daemon thread sends typed lines as Delivers to the client that most recently logged in
 * successfully, which current holds until that connection ends.
 */
public class SmgwStub {

    static final String GATEWAY_CODE = "000001";

    static String clientId;
    static String secret;
    static final AtomicInteger seq = new AtomicInteger();
    static volatile Client current;

    public static void main(String[] args) throws Exception {
        Properties cfg = new Properties();
        try (InputStreamReader r = new InputStreamReader(
                new FileInputStream(args.length > 0 ? args[0] : "smsp.properties"), StandardCharsets.UTF_8)) {
            cfg.load(r);
        }
        clientId = cfg.getProperty("smClientId");
        secret = cfg.getProperty("smSharedSecret");
        int port = Integer.parseInt(cfg.getProperty("smgwPort"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("SMGW stand-in listening on 127.0.0.1:" + port);

        Thread phones = new Thread(SmgwStub::readPhones);
        phones.setDaemon(true);
        phones.start();
        while (true) {
            Client c = new Client(server.accept());
            new Thread(c).start();
        }
    }

    // "FORMAT SRC DEST TEXT" lines from standard input, sent as Delivers with IsReport 0
    static void readPhones() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split(" ", 4);
                if (f.length < 4) {
                    System.out.println("usage: FORMAT SRC DEST TEXT");
                    continue;
                }
                int format = Integer.parseInt(f[0]);
                String charset = format == 8 ? "UTF-16BE" : "GBK";
                Client c = current;
                if (c == null) {
                    System.out.println("no client logged in");
                } else {
                    c.deliver(newMsgId(), 0, format, f[1], f[2], f[3].getBytes(Charset.forName(charset)));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    // MsgID: gateway code 3 bytes, MMDDHHmm 4 bytes and sequence 3 bytes, all BCD
    static byte[] newMsgId() {
        String digits = GATEWAY_CODE + new SimpleDateFormat("MMddHHmm").format(new Date())
                + String.format("%06d", seq.incrementAndGet() % 1000000);
        byte[] id = new byte[10];
        for (int i = 0; i < 10; i++) {
            id[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
        return id;
    }

    static byte[] md5(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        for (byte[] p : parts) {
            md.update(p);
        }
        return md.digest();
    }

    static ByteBuffer head(int len, int reqId, int seqId) {
        return ByteBuffer.allocate(len).putInt(len).putInt(reqId).putInt(seqId);
    }

    static String text(ByteBuffer b, int len) {
        byte[] f = new byte[len];
        b.get(f);
        int n = 0;
        while (n < len && f[n] != 0) {
            n++;
        }
        return new String(f, 0, n, StandardCharsets.ISO_8859_1);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static class Client implements Runnable {
        final Socket socket;
        final OutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(ByteBuffer pkt) throws IOException {
            out.write(pkt.array());
            out.flush();
        }

        void deliver(byte[] msgId, int isReport, int format, String src, String dest, byte[] content)
                throws IOException {
            ByteBuffer d = head(89 + content.length, 0x00000003, seq.incrementAndGet());
            d.put(msgId).put((byte) isReport).put((byte) format);
            d.put(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes());
            d.put(Arrays.copyOf(src.getBytes(), 21)).put(Arrays.copyOf(dest.getBytes(), 21));
            d.put((byte) content.length).put(content).put(new byte[8]);
            send(d);
            System.out.println("Deliver sent: isReport " + isReport + ", format " + format + ", " + src + " -> "
                    + dest + ", msgId " + hex(msgId) + ", content " + hex(content));
        }

        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int len = in.readInt();
                    byte[] pkt = new byte[len];
                    ByteBuffer b = ByteBuffer.wrap(pkt).putInt(len);
                    in.readFully(pkt, 4, len - 4);
                    int reqId = b.getInt();
                    int seqId = b.getInt();
                    // Submit and Active_Test are answered on any connection, logged in or not,
                    // whereas an SMGP gateway expects a successful Login first.
                    if (reqId == 0x00000001) {
                        if (!login(b, seqId)) {
                            return;
                        }
                    } else if (reqId == 0x00000002) {
                        submit(b, seqId);
                    } else if (reqId == 0x00000004) {
                        System.out.println("Active_Test " + seqId);
                        send(head(12, 0x80000004, seqId));
                    } else if (reqId == 0x00000006) {
                        System.out.println("Exit " + seqId);
                        send(head(12, 0x80000006, seqId));
                        return;
                    } else if (reqId == 0x80000003) {
                        byte[] msgId = new byte[10];
                        b.get(msgId);
                        System.out.println("Deliver_Resp msgId " + hex(msgId) + " status " + b.getInt());
                    } else {
                        System.out.println("RequestID " + Integer.toHexString(reqId) + " not handled");
                    }
                }
            } catch (Exception e) {
                System.out.println("connection closed: " + e);
            } finally {
                if (current == this) {
                    current = null;
                }
            }
        }

        boolean login(ByteBuffer b, int seqId) throws Exception {
            byte[] id = new byte[8];
            byte[] auth = new byte[16];
            b.get(id).get(auth);
            b.get();
            int timeStamp = b.getInt();
            byte[] expected = md5(clientId.getBytes(), new byte[7], secret.getBytes(),
                    String.format("%010d", timeStamp).getBytes());
            int status = Arrays.equals(id, Arrays.copyOf(clientId.getBytes(), 8))
                    && Arrays.equals(auth, expected) ? 0 : 21;
            byte[] status4 = ByteBuffer.allocate(4).putInt(status).array();
            send(head(33, 0x80000001, seqId).putInt(status).put(md5(status4, auth, secret.getBytes()))
                    .put((byte) 0x30));
            System.out.println("Login " + text(ByteBuffer.wrap(id), 8) + (status == 0 ? ": accepted" : ": refused, status 21"));
            if (status == 0) {
                current = this;
            }
            return status == 0;
        }

        void submit(ByteBuffer b, int seqId) throws IOException {
            b.get();
            int needReport = b.get();
            b.position(39);
            int format = b.get();
            b.position(74);
            String src = text(b, 21);
            b.position(116);
            int destCount = b.get() & 0xFF;
            String dest = text(b, 21);
            b.position(117 + 21 * destCount);
            byte[] content = new byte[b.get() & 0xFF];
            b.get(content);
            System.out.println("Submit " + seqId + ": " + src + " -> " + dest + ", format " + format + ", length "
                    + content.length + ", content " + hex(content));

            byte[] msgId = newMsgId();
            // Every Submit is acknowledged with status 0 and no check of its fields, and a
            // requested report always reads DELIVRD at once, while a real gateway reports the
            // actual outcome of delivery to the phone.
            send(head(26, 0x80000002, seqId).put(msgId).putInt(0));
            if (needReport == 1) {
                String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
                ByteBuffer r = ByteBuffer.allocate(122);
                r.put("id:".getBytes()).put(msgId);
                r.put((" sub:001 dlvrd:001 Submit_date:" + now + " done_date:" + now
                        + " stat:DELIVRD err:000 Text:").getBytes());
                r.put(Arrays.copyOf(content, 20));
                deliver(newMsgId(), 1, 0, dest, src, r.array());
            }
        }
    }
}
