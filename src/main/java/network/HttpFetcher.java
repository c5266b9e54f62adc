/*
 * Runs a request on a background executor: it opens an instrumented HTTP connection, reads the
 * whole body as one string, hands it to the parser and posts onSuccess or onFailure through a
 * Handler. Each request gets a number from a static counter, used only to tag log lines. The
 * no-argument Handler is created with the fetcher, so callbacks run on the looper of the thread
 * that constructed it.
 */
package network;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import config.RequestConfig;
import model.AdResponse;
import executors.AppExecutors;
import common.AppContextProvider;
import parser.PostParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;

/**
 * Loads the request url on a background executor and posts the result to the main thread.
 */

public class HttpFetcher implements RequestRunner {

    /**
     * Shared by all instances and incremented in execute, so the first request is numbered 1.
     */
    public static int requestCounter = 0;

    public Handler mainHandler = new Handler();

    public ExecutorService executor = AppExecutors.background;

    @Override
    public void execute(
            final String url,
            final RequestConfig requestConfig,
            final PostParser parser,
            final LoadCallback callback
    ) {

        // Captured as final so the background task logs with the number assigned at submission.
        final int requestId = ++requestCounter;
        executor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        // An IOException from opening, reading or closing the connection is logged
                        // and reported as a failure on the handler thread.
                        try {
                            fetch(requestId, url, parser, callback);
                        } catch (IOException e) {
                            Log.d("AdLoader", "Request (" + requestId + ") failed.", e);
                            e.printStackTrace();
                            postFailure(callback);
                        }
                    }
                }
        );

    }

    public final void postFailure(final LoadCallback callback) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                }
        );
    }

    public final void postSuccess(final LoadCallback callback, final AdResponse data) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                }
        );
    }

    public final String readStream(InputStream stream) {
        // The \\A delimiter matches only the start of input, so the next token is the whole
        // stream; an empty stream has no token and yields an empty string.
        Scanner s = new Scanner(stream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public final void fetch(int requestId, String path, PostParser parser, LoadCallback callback) throws IOException {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(path).openConnection());

            // Connect timeout is 2 seconds and read timeout 8 seconds; exceeding either throws an
            // IOException that execute handles.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(8000);

            // The same fixed cookie header is sent with every request.
            connection.setRequestProperty(
                    "Cookie",
                    "source-platform=android; path=/android; domain=app.portal.example"
            );

            in = new BufferedInputStream(connection.getInputStream());

            String result = readStream(in);

            Log.d("AdLoader", "Request (" + requestId + ") path: " + path);
            Log.d("AdLoader", "Request (" + requestId + ") response headers: " + connection.getHeaderFields().toString());
            Log.d("AdLoader", "Request (" + requestId + ") response data: " + result);

            AppContextProvider<AdResponse> parse = parser.parse(result);

            // An empty parse result is reported through onFailure rather than onSuccess.
            if (parse.isPresent()) {
                postSuccess(callback, parse.get());
            } else {
                Log.d("AdLoader", "Request (" + requestId + ") failed: Can't parse response");
                postFailure(callback);
            }

        } finally {
            // Cleanup runs on success and on failure; the null checks cover an exception thrown
            // before the stream or connection was created.
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
