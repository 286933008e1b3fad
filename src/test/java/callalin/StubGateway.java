/*
 * Starts stubs/SmgwStub.java as a separate Java process on a free port, hands it and the client
 * one settings file, and copies the gateway's output into gatewayOut on a daemon thread. The
 * constructor returns only after the gateway prints "listening", then sends System.out to
 * clientOut and replaces System.in. The await methods poll either output until a text appears
 * often enough, and close stops the process and restores the JVM-wide streams and property.
 */
package callalin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * Test helper: runs the stand-in gateway of stubs/ on a free port, points the client's settings
 * at it (-Dsmsp.cfg), and keeps what the gateway and the program print. System.in gives the
 * program "quit" once {@link #typeQuit()} is called.
 */
class StubGateway implements AutoCloseable {

    final StringBuffer gatewayOut = new StringBuffer();
    final ByteArrayOutputStream clientOut = new ByteArrayOutputStream();
    private final Properties settings = new Properties();
    private final Process process;
    private final Writer phones;
    private final PrintStream systemOut = System.out;
    private final InputStream systemIn = System.in;
    private volatile boolean quitTyped;

    StubGateway() throws Exception {
        // Read from the working directory, so tests must run from the project root.
        try (Reader r = Files.newBufferedReader(Path.of("smsp.properties"))) {
            settings.load(r);
        }
        // Port 0 makes the system pick a free port; the socket is closed at once so the gateway
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            settings.setProperty("smgwPort", String.valueOf(free.getLocalPort()));
        }
        // The java launcher runs the single source file directly; the settings path is its
        // argument, and stderr joins stdout so both land in gatewayOut.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "stubs/SmgwStub.java", writeSettings())
                .redirectErrorStream(true).start();
        phones = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    gatewayOut.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Waiting here keeps the client from connecting before the gateway listens.
        awaitGateway("listening", 1);

        // Auto-flushing and UTF-8, so client() decodes exactly what was printed so far.
        System.setOut(new PrintStream(clientOut, true, StandardCharsets.UTF_8));
        // "quit" is present from the start, but available() reports 0 until typeQuit, so a program
        // polling ready() or available() sees no input before then.
        System.setIn(new ByteArrayInputStream("quit\n".getBytes()) {
            public synchronized int available() {
                return quitTyped ? super.available() : 0;
            }
        });
    }

    /**
     * Each call writes a fresh temp file and points smsp.cfg at it, so only SMSPApp objects built
     * afterwards load it; the gateway keeps the file it started with.
     */
    private String writeSettings() throws Exception {
        Path file = Files.createTempFile("smsp", ".properties");
        try (Writer w = Files.newBufferedWriter(file)) {
            settings.store(w, null);
        }
        System.setProperty("smsp.cfg", file.toString());
        return file.toString();
    }

    /** The client's settings from now on carry another shared secret than the gateway's. */
    void clientSecret(String secret) throws Exception {
        settings.setProperty("smSharedSecret", secret);
        writeSettings();
    }

    /** A line on the gateway's standard input: FORMAT SRC DEST TEXT. */
    void phone(String line) throws Exception {
        phones.write(line + "\n");
        phones.flush();
    }

    void typeQuit() {
        quitTyped = true;
    }

    String client() {
        return clientOut.toString(StandardCharsets.UTF_8);
    }

    String awaitClient(String text, int times) throws Exception {
        return await(this::client, text, times);
    }

    String awaitGateway(String text, int times) throws Exception {
        return await(gatewayOut::toString, text, times);
    }

    private String await(Supplier<String> out, String text, int times) throws Exception {
        // 900 tries 100 ms apart give about 90 seconds before failing with both outputs. Splitting
        // on the quoted text with limit -1 counts occurrences: "a x a" split on "a" gives three
        // pieces, so two.
        for (int i = 0; i < 900; i++) {
            String s = out.get();
            if (s.split(java.util.regex.Pattern.quote(text), -1).length - 1 >= times) {
                return s;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + times + " x '" + text + "'\n-- program:\n" + client()
                + "\n-- gateway:\n" + gatewayOut);
    }

    /**
     * Stops the gateway and puts back System.out, System.in and smsp.cfg, which the constructor
     * changed for the whole JVM.
     */
    public void close() {
        process.destroy();
        System.setOut(systemOut);
        System.setIn(systemIn);
        System.clearProperty("smsp.cfg");
    }
}
