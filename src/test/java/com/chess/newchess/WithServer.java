package com.chess.newchess;

import android.app.Application;

import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;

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
    private static int seen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(StubServer.WWW).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Requests before this point are left out of count(); the placement config starts empty. */
    @Before
    public void markRequests() {
        seen = server.requests().size();
        Host.setStatic(TSAdStrategy.class, "s_ad_strategy", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the server has received, during this test, a request containing part. */
    protected static boolean received(String part) {
        return Host.waitFor(() -> count(part) > 0);
    }

    protected static long count(String part) {
        return server.requests().stream().skip(seen).filter(r -> r.contains(part)).count();
    }
}
