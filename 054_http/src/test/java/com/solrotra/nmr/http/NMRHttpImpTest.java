/*
 * Exercises NMRHttpImp as a server that receives packages and as a client that posts queued
 * packages, and tests PkgDeque on its own. Sent packages are either recorded by a local HttpServer
 * peer or sent back into the same instance's server and read through getData, which gives null
 * while nothing is queued. Sending and receiving happen on other threads, so results are awaited
 * by polling for up to five seconds. tearDown stops the client, the server and any peer after
 * every test.
 */
package com.solrotra.nmr.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.PakageString;
import com.sun.net.httpserver.HttpServer;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The INMRHttp service as 126 UiExpCtrl drives it: startHttpServer on the [server] port,
 * startHttpClient to the [client] ip/port, sendData, and getData polled by the parse thread.
 */
class NMRHttpImpTest {

    private final NMRHttpImp http = new NMRHttpImp();
    /**
     * Set only by startPeer; it stays null in tests that use no peer.
     */
    private HttpServer peer;

    @AfterEach
    void tearDown() {
        http.stopHttpClient();
        http.stopHttpServer();
        if (peer != null) {
            // A delay of 0 stops the peer at once, without waiting for open exchanges.
            peer.stop(0);
        }
    }

    @Test
    void packagesSentByTheClientComeOutOfTheServer() throws Exception {
        int port = freePort();
        assertTrue(http.startHttpServer(port, 4));
        assertTrue(http.startHttpClient("127.0.0.1", port, 4));

        // false queues at normal priority; the deque test shows that true puts a package first.
        http.sendData("asksysstatus|1", false);
        http.sendData(spinRatePkg((short) 10000), false);

        // Packages come out in the order sent, the string before the binary one.
        PakageString str = (PakageString) await(http::getData);
        assertEquals("asksysstatus|1", str.getPkgString());
        // The server stamps every package with the sender's address.
        assertEquals("127.0.0.1", str.getIpAddress());
        DataPackage data = assertInstanceOf(DataPackage.class, await(http::getData));
        assertEquals(4, data.getPHMajor());
        assertEquals(10000, data.ParseSpinRateData());
        assertEquals("127.0.0.1", data.getIpAddress());
    }

    @Test
    void clientPostsEachPackageToTheConsoleWithItsContentType() throws Exception {
        List<String> seen = startPeer(freePort());
        http.startHttpClient("127.0.0.1", peer.getAddress().getPort(), 4);

        http.sendData("lock|on", false);
        http.sendData(spinRatePkg((short) 5), false);

        // The supplier returns null to keep polling until both posts are recorded.
        await(() -> seen.size() >= 2 ? seen : null);
        // A string package is posted as application/text/plain, its body being the text itself.
        assertEquals("POST / application/text/plain lock|on", seen.get(0));
        byte[] bytes = new byte[22];
        // read(0, bytes) fills the array from offset 0 with the serialized package; its hex must
        // equal the posted body.
        spinRatePkg((short) 5).read(0, bytes);
        assertEquals("POST / application/octet-stream " + hex(bytes), seen.get(1));
    }

    @Test
    void clientDropsAPackageTheConsoleDoesNotTakeAndGoesOn() throws Exception {
        int port = freePort();
        http.startHttpClient("127.0.0.1", port, 4);
        // Nothing listens on this port yet, so this post cannot be delivered.
        http.sendData("hi|lost", false);
        // Gives the client time to try this package and drop it before the peer starts.
        Thread.sleep(300);

        List<String> seen = startPeer(port);
        http.sendData("hi|again", false);

        await(() -> seen.isEmpty() ? null : seen);
        // The extra 100 ms gives a retry of the lost package time to show up before the exact list
        // is asserted.
        Thread.sleep(100);
        assertEquals(List.of("POST / application/text/plain hi|again"), seen);
    }

    @Test
    void packagesQueuedBeforeTheClientStartsAreSent() throws Exception {
        List<String> seen = startPeer(freePort());
        http.sendData("lock|on", false);
        // Stopping the client keeps the queue: after the restart the earlier package is still
        // sent.
        http.stopHttpClient();
        assertTrue(http.startHttpClient("127.0.0.1", peer.getAddress().getPort(), 4));

        await(() -> seen.isEmpty() ? null : seen);
        assertEquals(List.of("POST / application/text/plain lock|on"), seen);
    }

    @Test
    void serverStartFailsWhenThePortIsTaken() throws Exception {
        // The open socket holds the port for the whole block, so the server cannot bind it.
        try (ServerSocket taken = new ServerSocket(0)) {
            assertFalse(http.startHttpServer(taken.getLocalPort(), 4));
        }
    }

    @Test
    void requestOtherThanPostIsAnswered() throws Exception {
        int port = freePort();
        http.startHttpServer(port, 4);
        // No method is set, so this request is a GET.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        try {
            // 405 is Method Not Allowed; the assertion after it shows the request queued nothing.
            assertEquals(405, conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
        assertNull(http.getData());
    }

    @Test
    void malformedBinaryPackagesAreAnsweredAndDropped() throws Exception {
        int port = freePort();
        http.startHttpServer(port, 4);
        byte[] tooShort = new byte[8];
        byte[] longerThanBody = new byte[20];
        longerThanBody[0] = 100;
        byte[] unknownType = new byte[20];
        unknownType[0] = 8;
        unknownType[8] = 7;

        // each request is answered (200) at once; the length faults end it with an empty body
        assertEquals("", post(port, "/", "application/octet-stream", tooShort));
        assertEquals("", post(port, "/", "application/octet-stream", longerThanBody));
        // Answered with "ack" like a valid package, yet the getData calls below show it was not
        // queued.
        assertEquals("ack", post(port, "/", "application/octet-stream", unknownType));
        assertEquals("ack", post(port, "/", "application/octet-stream", bytesOf(spinRatePkg((short) 1))));
        DataPackage next = assertInstanceOf(DataPackage.class, await(http::getData));
        assertEquals(1, next.ParseSpinRateData());
        // Only the valid spin-rate package reached the queue.
        assertNull(http.getData());
    }

    @Test
    void errorReportOfTheAcquisitionSideGoesToTheAcquErrorLog() throws Exception {
        // The cast works only when logback backs SLF4J; it is needed to attach a ListAppender.
        Logger acquError = (Logger) org.slf4j.LoggerFactory.getLogger("acquerror");
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        // A logback appender that has not been started does not record events.
        log.start();
        acquError.addAppender(log);
        try {
            int port = freePort();
            http.startHttpServer(port, 4);
            String report = "2024-01-01 00:00:00.000 ERROR main Foo 1 bar - lock lost";
            assertEquals("ack", post(port, "/errorlog", "text/plain; charset=UTF-8",
                    report.getBytes(StandardCharsets.UTF_8)));

            // Checked right after post returns, so the report has to be logged before the server
            // answers.
            assertEquals(1, log.list.size());
            assertEquals("[ACQU] " + report, log.list.get(0).getFormattedMessage());
            assertNull(http.getData());
        } finally {
            // The logger is shared, so the appender is detached to keep later tests from feeding
            // it.
            acquError.detachAppender(log);
        }
    }

    @Test
    void dequeKeepsOnlyTheLatestStatusOfATypeAndPutsPriorityFirst() throws Exception {
        PkgDeque deque = new PkgDeque();
        deque.appendPkg(new PakageString("lock|1"), false);
        deque.appendPkg(spinRatePkg((short) 1), false);
        deque.appendPkg(new PakageString("go|1"), false);
        deque.appendPkg(new PakageString("lock|2"), false);
        deque.appendPkg(spinRatePkg((short) 2), false);
        deque.appendPkg(new PakageString("halt"), true);

        // Trace: halt was appended with priority true and comes out first. lock|1 and the first
        // spin rate are dropped when lock|2 and the second spin rate arrive, and the survivors
        // keep their later places, so go|1 now leads them.
        assertEquals("halt", ((PakageString) deque.getPkg()).getPkgString());
        assertEquals("go|1", ((PakageString) deque.getPkg()).getPkgString());
        assertEquals("lock|2", ((PakageString) deque.getPkg()).getPkgString());
        assertEquals(2, ((DataPackage) deque.getPkg()).ParseSpinRateData());
        assertNull(deque.getPkg());
    }

    private static DataPackage spinRatePkg(short rate) {
        DataPackage pkg = new DataPackage();
        // FillSpinRatePkg reports failure by returning false.
        assertTrue(pkg.FillSpinRatePkg(rate, 1));
        return pkg;
    }

    private static byte[] bytesOf(DataPackage pkg) throws Exception {
        // Sized to getCHLength() plus 12, the full serialized package that read copies out.
        byte[] bytes = new byte[pkg.getCHLength() + 12];
        pkg.read(0, bytes);
        return bytes;
    }

    /** A console stand-in that records "METHOD path content-type body" of each POST and acks it. */
    private List<String> startPeer(int port) throws IOException {
        // Copy-on-write because the handler adds on server threads while the test thread reads.
        List<String> seen = new CopyOnWriteArrayList<>();
        // A backlog of 0 lets the system pick the default.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        peer.createContext("/", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            // Binary bodies are turned into hex, so each record is one comparable string.
            String text = type.equals("application/octet-stream") ? hex(body)
                    : new String(body, StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + type + " " + text);
            byte[] ack = "ack".getBytes(StandardCharsets.US_ASCII);
            // Headers with the exact body length must go out before the body is written.
            exchange.sendResponseHeaders(200, ack.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ack);
            }
        });
        peer.start();
        return seen;
    }

    private static String post(int port, String path, String type, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode sends the request and reads the status line; anything but 200 fails the
        // test.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            // Trimmed so that trailing whitespace in the answer does not matter.
            return new String(readAll(in), StandardCharsets.UTF_8).trim();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Polls every 10 ms until the source gives a non-null value or 5 s pass, then asserts on the
     * last value read.
     */
    private static Object await(Supplier<Object> source) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Object value;
        while ((value = source.get()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(value, "nothing arrived within 5 s");
        return value;
    }

    private static int freePort() throws IOException {
        // Port 0 binds a free ephemeral port, which is released again when the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Each byte becomes two lowercase hex digits, a negative one as its unsigned value; -1 gives
     * "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
