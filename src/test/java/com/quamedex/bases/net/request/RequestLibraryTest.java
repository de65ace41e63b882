/*
 * Exercises HttpUtils with CommonRequestManager against a local JDK HttpServer, started before and
 * stopped after each test. The first test checks that a 401 answer is handed once to the
 * authenticator and the request it returns is sent again. It also checks that a second failure
 * ends in LoginException. The second test checks that a custom parser's result reaches onSuccess
 * on the main thread and that results can also be delivered off it. It also checks that an option
 * from RequestOption.getDefault lacks headers added to an earlier one. send attaches a callback
 * that records value, error and thread, then pumps the main looper until it fires.
 */
package com.quamedex.bases.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.login.LoginException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLibraryTest {

    private HttpServer mServer;
    /**
     * Counts every exchange, retries included; JUnit makes a new test instance per test, so each
     * test's hit counts start at zero.
     */
    private final AtomicInteger mHits = new AtomicInteger();
    private String mUrl;

    /** Answers 401 unless the request carries "Authorization: fresh"; echoes the X-Mark header. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, read back into mUrl once the server runs.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", (HttpExchange exchange) -> {
            mHits.incrementAndGet();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String mark = exchange.getRequestHeaders().getFirst("X-Mark");
            // Paths under /open are answered 200 whatever the Authorization header says.
            boolean open = exchange.getRequestURI().getPath().startsWith("/open");
            // The body is "mark=" plus the X-Mark header for open or authorised requests, so a
            // missing header gives "mark=null", and the CD001005 JSON otherwise.
            byte[] body = (open || "fresh".equals(auth) ? "mark=" + mark : "{\"code\":\"CD001005\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The status follows the same test as the body: 200 with the mark, 401 with the error
            // code.
            exchange.sendResponseHeaders(open || "fresh".equals(auth) ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Each test starts HttpUtils on a new CommonRequestManager.
        HttpUtils.get().init(new CommonRequestManager());
    }

    @After
    public void stopServer() {
        // Clearing the authenticator keeps one test's setting from reaching the next through
        // HttpUtils.get().
        HttpUtils.get().setAuthenticator(null);
        mServer.stop(0);
    }

    @Test
    public void failedResponseIsRetriedOnceWithTheAuthenticatorsRequest() {
        AtomicInteger asked = new AtomicInteger();
        HttpUtils.get().setAuthenticator((request, response) -> {
            asked.incrementAndGet();
            // The authenticator is handed the failed response's body, which must hold the server's
            // CD001005 code.
            assertTrue(new String(response.data, StandardCharsets.UTF_8).contains("CD001005"));
            // Changes the failed request's options in place and returns that same request for the
            // library to send again.
            request.requestOption().addRequestHeader("Authorization", "fresh");
            return request;
        });
        Result ok = send(new Request.Builder().url(mUrl + "/user").method("GET"));
        assertEquals("mark=null", ok.value);
        // Two hits, the 401 and the authorised retry, with the authenticator asked once.
        assertEquals(2, mHits.get());
        assertEquals(1, asked.get());

        // A retry that fails again is not shown to the authenticator; the 401 stands.
        HttpUtils.get().setAuthenticator((request, response) -> {
            asked.incrementAndGet();
            return request;
        });
        Result refused = send(new Request.Builder().url(mUrl + "/user").method("GET"));
        assertTrue(refused.error instanceof LoginException);
        // Hits go from 2 to 4, the first try and one retry, both 401 without the header, while the
        // count of calls to the authenticator rises only by one.
        assertEquals(4, mHits.get());
        assertEquals(2, asked.get());
    }

    @Test
    public void parserResultReachesOnSuccessOnTheMainThreadAndDefaultOptionsAreFresh() {
        // The header goes on the option this getDefault call returns; the second test relies on a
        // later call not carrying it.
        RequestOption marked = RequestOption.getDefault();
        marked.addRequestHeader("X-Mark", "a");
        // Ignores headers and class and returns the body's length in characters: "mark=a" gives 6.
        IParser<Integer> parser = (Request request, byte[] data, Map<String, String> headers, Class<?> clazz) ->
                new String(data, StandardCharsets.UTF_8).length();
        Result parsed = send(new Request.Builder().url(mUrl + "/open").requestConfig(marked).parser(parser));
        assertEquals(6, parsed.value);
        assertTrue(parsed.onMainThread);

        // A new default option lacks X-Mark, so the body reads "mark=null"; with no parser the
        // value is that body as text, and callbackOnMainThread(false) moves the callback off the
        // main thread.
        Result unmarked = send(new Request.Builder().url(mUrl + "/open").requestConfig(RequestOption.getDefault())
                .callbackOnMainThread(false));
        assertEquals("mark=null", unmarked.value);
        assertTrue(!unmarked.onMainThread);
    }

    private static class Result {
        Object value;
        Exception error;
        boolean onMainThread;
    }

    /**
     * Blocks until the callback fires or 10 seconds of real time pass, idling the main looper
     * every 10 ms so callbacks posted to it can run.
     */
    private static Result send(Request.Builder builder) {
        AtomicReference<Result> done = new AtomicReference<>();
        builder.callback(new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                finish(value, null);
            }

            @Override
            public void onError(Exception e) {
                finish(null, e);
            }

            private void finish(Object value, Exception e) {
                Result result = new Result();
                result.value = value;
                result.error = e;
                // Taken inside the callback, since which thread it runs on is what the second test
                // checks.
                result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                done.set(result);
            }
        });
        HttpUtils.get().request(builder.build());
        long end = System.currentTimeMillis() + 10_000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout fails here rather than handing the caller a null Result.
        assertTrue("no answer", done.get() != null);
        return done.get();
    }
}
