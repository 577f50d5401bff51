package com.chess.newchess;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Utils.DotUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Each test class gets the server stand-in with stubs/www, set as the JVM's proxy before the
 * Application starts (it already sends to the SDK's servers).
 */
public abstract class WithServer {
    protected static StubServer server;
    private static StubServer own;
    private static int seen;
    /**
     * This counter is never reset, so every flush event name in the JVM is unique.
     */
    private static int flushes = 0;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(StubServer.WWW).useAsProxy();
        seen = 0;
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Requests before this point, the Application's dots included, are left out of count(); the
     * placement config starts empty.
     */
    @Before
    public void markRequests() {
        flush();
        // Requests made before this point are skipped by count() against the class server.
        seen = server.requests().size();
        // Clears the placement config so each test starts with an empty one.
        Host.setStatic(TSAdStrategy.class, "s_ad_strategy", null);
    }

    /** For this test, a server with the given files, each a path then its content. */
    protected static void serve(String... pathsAndContents) throws IOException {
        File root = Files.createTempDirectory("www").toFile();
        // Arguments come in path-content pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the missing content.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(root, pathsAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        // This server is the proxy until the test ends; count() then reads only its requests.
        own = new StubServer(root).useAsProxy();
    }

    @After
    public void backToTheClassServer() {
        if (own != null) {
            own.close();
            own = null;
            // Restores the class server as the proxy for the next test.
            server.useAsProxy();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the server has received, during this test, a request containing part. */
    protected static boolean received(String part) {
        return Host.waitFor(() -> count(part) > 0);
    }

    /** Waits until every event sent so far has reached the server (they leave in order). */
    protected static void flush() {
        // The third flush sends "flush3". The trailing "&" in the match keeps it from matching
        // "flush30".
        String event = "flush" + ++flushes;
        DotUtil.sendEvent(event);
        assertTrue(received("event=" + event + "&"));
    }

    protected static long count(String part) {
        StubServer current = own != null ? own : server;
        // A per-test server is new, so all its requests count. The class server skips the ones
        // seen before the test.
        return current.requests().stream().skip(own != null ? 0 : seen).filter(r -> r.contains(part)).count();
    }
}
