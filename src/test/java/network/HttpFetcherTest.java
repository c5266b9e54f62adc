/*
 * Runs HttpFetcher against a local JDK HttpServer under Robolectric to check URL building, a
 * loaded ad body and two failure cases. Each test gets a fresh server on a free loopback port. url
 * builds a request for it through RequestUrlBuilder, and load runs the fetch and waits for a
 * callback. The handler records the Cookie header so a test can check what HttpFetcher sends.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import api.RequestParams;
import config.RequestConfig;
import model.AdResponse;
import parser.PostParserImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpFetcherTest {

    private HttpServer server;
    /**
     * Set on the server's handler thread and read on the test thread after load returns.
     */
    private final AtomicReference<String> cookie = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/get.php", exchange -> {
            cookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
            // A query containing type=empty gets an empty body, announced with length -1, which
            // tells the JDK server that no body follows. Any other query gets the ad HTML.
            byte[] body = exchange.getRequestURI().getQuery().contains("type=empty")
                    ? new byte[0] : "<div>ad</div>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String type) {
        return new RequestUrlBuilder().encode(new RequestParams("http://127.0.0.1:" + server.getAddress().getPort() + "/get.php",
                "7", type, Arrays.asList(new Pair<>("lang", "ru"))));
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main Looper each
     * time so any callback posted there runs. Returns null if neither callback fired.
     */
    private String load(String url) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        new HttpFetcher().execute(url, new RequestConfig(), new PostParserImpl(), new LoadCallback() {
            @Override
            public void onSuccess(AdResponse responseData) {
                result.set(responseData.getContent().getExtras());
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void buildsTheAdUrl() {
        assertEquals("http://ads.example/get.php?framesid=7&type=list&enc=utf8&lang=ru",
                new RequestUrlBuilder().encode(new RequestParams("http://ads.example/get.php", "7", "list", Arrays.asList(new Pair<>("lang", "ru")))));
        assertEquals("http://ads.example/get.php?framesid=1&type=top&enc=utf8",
                new RequestUrlBuilder().encode(new RequestParams("http://ads.example/get.php", "1", "top", null)));
    }

    @Test
    public void loadsTheAdHtml() throws Exception {
        assertEquals("<div>ad</div>", load(url("list")));
        assertEquals("source-platform=android; path=/android; domain=app.portal.example", cookie.get());
    }

    @Test
    public void emptyAnswerIsAFailure() throws Exception {
        assertEquals("failure", load(url("empty")));
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        String url = url("list");
        // Stopping the server after the URL is built leaves its port with no listener, so the
        // fetch cannot connect.
        server.stop(0);
        assertEquals("failure", load(url));
    }
}
