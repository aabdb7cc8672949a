/*
 * Runs the server as a child process and gives tests ways to drive it: lines typed at its console,
 * every console line kept for matching, and HTTP and WebSocket requests to its port. Tests make a
 * folder with folder and start the server on it, which blocks until the console prints Done, then
 * wait with await, which polls for up to 40 seconds. close kills the process, while stop asks it
 * to end and waits.
 */
package com.zalratix.webmap;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * The stand-in server started as its README says, in a folder of its own, with the mod on the class
 * path: its console is written and read, its web server asked over a socket.
 */
final class TestServer implements AutoCloseable {

    private final Process process;
    private final PrintWriter console;
    /**
     * Filled by the reader thread while tests scan it, hence a list that can be read during
     * writes.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    TestServer(Path dir) throws IOException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // netty reports each buffer that is collected unreleased, as a line with LEAK
        process = new ProcessBuilder(java, "-Dio.netty.leakDetection.level=paranoid", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.MinecraftServer")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Autoflush makes each println reach the server's console at once.
        console = new PrintWriter(process.getOutputStream(), true);
        // Stdout and stderr, merged by redirectErrorStream, are read on a daemon thread so the
        // pipe never fills and the thread never keeps the test JVM alive.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        // The constructor returns only once the server has printed a line with Done, or fails
        // after 40 seconds.
        awaitLine("Done");
    }

    /** a new server folder, with its config file when one is given */
    static Path folder(String config) throws IOException {
        Path dir = Files.createTempDirectory("webmap");
        if (config != null) {
            Files.createDirectories(dir.resolve("world/serverconfig"));
            Files.writeString(config(dir), "[General]\n" + config);
        }
        return dir;
    }

    static Path config(Path dir) {
        return dir.resolve("world/serverconfig/webmap-server.toml");
    }

    void send(String line) {
        console.println(line);
    }

    void awaitLine(String part) {
        await(() -> printed(part), "a console line with " + part + " in " + lines);
    }

    static void await(BooleanSupplier condition, String what) {
        // Checks every 100 milliseconds until the condition holds, failing the test once 40
        // seconds have passed; an interrupt also ends the test, as an AssertionError.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
    }

    /** a full garbage collection in the server, with the JDK's jcmd */
    void collectGarbage() throws Exception {
        String jcmd = Paths.get(System.getProperty("java.home"), "bin", "jcmd").toString();
        assertTrue(new ProcessBuilder(jcmd, Long.toString(process.pid()), "GC.run").start().waitFor(40, TimeUnit.SECONDS));
    }

    boolean printed(String part) {
        // Any line printed since the start counts, so a match can come from an earlier event.
        return lines.stream().anyMatch(line -> line.contains(part));
    }

    /** sends stop and waits for the process to end */
    void stop() throws InterruptedException {
        send("stop");
        assertTrue(process.waitFor(40, TimeUnit.SECONDS), "the server stops");
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }

    record Response(int status, String contentType, byte[] body) {
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        BufferedImage image() throws IOException {
            return ImageIO.read(new ByteArrayInputStream(body));
        }
    }

    /** one GET on its own connection, the path sent as it is; the server closes after answering */
    static Response get(int port, String path) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost:" + port + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            // Reads to the end of the stream, so this returns only once the server closes the
            // connection.
            byte[] all = in.readAllBytes();
            // ISO-8859-1 maps each byte to one char, so index positions in head are byte positions
            // in all.
            String head = new String(all, StandardCharsets.ISO_8859_1);
            int end = head.indexOf("\r\n\r\n");
            String type = head.substring(0, end).lines().filter(line -> line.toLowerCase().startsWith("content-type:"))
                    .map(line -> line.substring(line.indexOf(':') + 1).trim()).findFirst().orElse(null);
            // The body is every byte after the blank line that ends the headers, so the answer
            // must have one.
            byte[] body = Arrays.copyOfRange(all, end + 4, all.length);
            // In a status line such as HTTP/1.1 200 OK the code sits at chars 9 to 11.
            return new Response(Integer.parseInt(head.substring(9, 12)), type, body);
        }
    }

    /** opens a WebSocket on the server's port and hands it each binary frame, whole */
    static void onFrames(int port, Consumer<ByteBuffer> frames) throws Exception {
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/ws"), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onBinary(WebSocket socket, ByteBuffer data, boolean last) {
                // Returning null lets the client reuse the buffer, so the consumer must read it
                // before accept returns; request(1) asks for the next message.
                frames.accept(data);
                socket.request(1);
                return null;
            }
        }).get(10, TimeUnit.SECONDS);
    }

    static boolean answers(int port) {
        // Any answer counts, whatever its status; only a failed connection or read gives false.
        try {
            get(port, "/dimensions");
            return true;
        } catch (IOException exception) {
            return false;
        }
    }
}
