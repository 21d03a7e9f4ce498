/*
 * Tests the REST manager against a real local HTTP server. startServer echoes each request's
 * method, Authorization header and body. send runs one request through RestManagerFactory with a
 * listener and a callback that both append to events, waits for three events (init, finish,
 * result) and returns them. The tests check delivery on the main thread, that GET sends no body,
 * that non-2xx statuses still call back, and that being offline throws.
 */
package app.daldeto.httpService.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Pair;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.exceptions.NoInternetConnectionException;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because request-side code may append from another thread while send reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String baseUrl;

    /** Replies "method Authorization-header request-body" with status 418 on /teapot, else 200. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into baseUrl once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // An empty body leaves the echo ending with the space after the header, which is the
            // trailing space the GET test expects.
            for (int b = in.read(); b != -1; b = in.read()) {
                body.write(b);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + body).getBytes("UTF-8");
            // Only the path picks the status; method, header and body are echoed either way.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/teapot") ? 418 : 200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private final OnHttpEventListener listener = new OnHttpEventListener() {
        @Override
        public void onRequestInit() {
            events.add("init");
        }

        @Override
        public void onRequestFinish() {
            events.add("finish");
        }
    };

    private final OnRESTResultCallback callback = new OnRESTResultCallback() {
        @Override
        public void onRESTResult(int requestCode, int httpStatus, String body) {
            // idle() runs the main looper's queued tasks on the test thread, so this assertion
            // fails the test if the result is delivered any other way.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(requestCode + " " + httpStatus + " " + body);
        }
    };

    /**
     * Every request carries the same bearer header and request code 7, so each result starts with
     * "7" and then the status.
     */
    private List<String> send(HttpConnection connection) throws Exception {
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(Pair.create("Authorization", "Bearer token"));
        connection.setHeaders(headers);
        RestManagerFactory.createRestManagerWithHttpEventListener(context, listener).sendRequestWithReturn(7, connection);
        // Polls for up to 10 s, sleeping 10 ms and then running queued main-looper tasks, until
        // three events arrive. On timeout the shorter list makes the assertion fail or get(2)
        // throw.
        for (long end = System.currentTimeMillis() + 10000; events.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void getDeliversStatusAndBodyOnTheMainThreadWithoutSendingItsBody() throws Exception {
        // The whole list is compared, so the order init, finish, result is checked as well. The
        // empty echoed body shows the JSONObject is not sent with GET.
        assertEquals("[init, finish, 7 200 GET Bearer token ]",
                send(new HttpConnection(baseUrl + "/orders", 1, new JSONObject(), callback)).toString());
    }

    @Test
    public void postSendsItsBody() throws Exception {
        // Method code 2 goes out as POST with its string body.
        assertEquals("7 200 POST Bearer token {\"id\":1}",
                send(new HttpConnection(baseUrl + "/orders", 2, "{\"id\":1}", callback)).get(2));
    }

    @Test
    public void errorStatusStillCallsBackWithItsBody() throws Exception {
        // The 418 reaches the callback with its body; it is not raised as an error.
        assertEquals("7 418 PUT Bearer token x", send(new HttpConnection(baseUrl + "/teapot", 3, "x", callback)).get(2));
    }

    @Test(expected = NoInternetConnectionException.class)
    public void offlineThrowsNoInternetConnectionException() throws Exception {
        // With no active network the expected exception must come out of send, before any result
        // is recorded.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(new HttpConnection(baseUrl + "/orders", 1, "", callback));
    }
}
