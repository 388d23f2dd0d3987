/*
 * Tests VastErrorTracker: sendError must issue a GET to the error URL with [ERRORCODE] replaced by
 * the error's numeric code, checked against a local HTTP server, and setErrorCode must ignore
 * codes after the first.
 */
package net.nend.android.internal.utilities.vast;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastErrorTrackerTest {

    @Test
    public void sendError_requestsErrorUrlWithCodeFilledIn() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler records method and URI; a queue of capacity one holds the single
            // expected request.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/e?c=[ERRORCODE]";
            VastErrorTracker.sendError(RuntimeEnvironment.getApplication(), url,
                    VastErrorCode.CANNOT_FIND_MEDIAFILE);
            // The request is handled on the server's thread, so poll waits up to ten seconds and a
            // timeout returns null, failing the check; CANNOT_FIND_MEDIAFILE must fill in 403.
            assertEquals("GET /e?c=403", requests.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void setErrorCode_keepsTheFirstCode() {
        VastErrorTracker tracker = new VastErrorTracker();
        tracker.setErrorCode(VastErrorCode.FILE_NOT_FOUND);
        tracker.setErrorCode(VastErrorCode.UNDEFINED_ERROR);
        assertEquals(VastErrorCode.FILE_NOT_FOUND, tracker.getErrorCode());
    }
}
