/*
 * Tests the network client and its callbacks against an in-process HTTP server that logs each
 * request and answers with a status and body chosen by the test. Before each test, the client is
 * pointed at that server and its callbacks are routed to the main looper, so a listener sees a
 * result only once the looper runs. Each test enqueues calls, waits through the Result helper and
 * checks either the logged request line or what the listener received. The last test uses the
 * app's REST server instead.
 */
package app.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ObjectListener;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    HttpServer server;
    /**
     * One entry per request: the method, the path, then the userId and uniqueDeviceId headers,
     * separated by spaces.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * The handler reads this field and body on every request, so a test can change the reply
     * between calls.
     */
    int status = 200;
    String body = "{\"verified\":1}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("userId") + " "
                    + exchange.getRequestHeaders().getFirst("uniqueDeviceId"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, since the whole body is already known.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The client is built with this server's address as its base URL; the retrofit field it
        // sets is rebuilt on the next line.
        new ApiClient("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // on a device Retrofit calls back on the main thread; the JVM needs to be told so
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        // The rebuilt instance posts every callback to the main looper, which Result.await then
        // runs.
        ApiClient.retrofit = ApiClient.retrofit.newBuilder().callbackExecutor(main::post).build();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs a call and waits for its callback, which Retrofit posts to the main looper. */
    static class Result implements ObjectListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Starts as "none" so a test can tell a listener that was never called from one that was
         * given null.
         */
        Object updated = "none";
        Object failure;
        @Override public void onObjectUpdated(Object o) { updated = o; done.countDown(); }
        @Override public void onObject(Object o) { failure = o; done.countDown(); }
        void await() throws InterruptedException {
            // At most 40 rounds of running the main looper and waiting 50 ms, about two seconds in
            // all; the final idle runs a callback posted after the last wait.
            for (int i = 0; i < 40 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callsCarryMethodPathAndHeadersAndJsonReachesTheListener() throws Exception {
        ApiService api = ApiClient.create(ApiService.class);
        Result result = new Result();
        // The arguments are the userId header, the device id header and then the id in the path,
        // as the logged line shows.
        api.getUserStatus("u1", "dev1", "u1").enqueue(new JsonResponseCallback(result));
        result.await();
        assertEquals("GET /status/u1 u1 dev1", seen.get(0));
        assertEquals(1, ((JSONObject) result.updated).getInt("verified"));

        Result deleted = new Result();
        // The third argument names the user in the path, here u2, while the headers still carry
        // the caller.
        api.deleteUser("u1", "dev1", "u2").enqueue(new NullResultCallback(deleted));
        deleted.await();
        assertEquals("DELETE /users/u2 u1 dev1", seen.get(1));
        // NullResultCallback reports success as null, unlike the untouched "none".
        assertNull(deleted.updated);
    }

    @Test
    public void unsuccessfulResponsesAndFailuresAreReportedAsTheCallbacksSay() throws Exception {
        status = 500;
        Result dropped = new Result();
        ApiClient.create(ApiService.class).getUserStatus("u1", "d", "u1").enqueue(new JsonResponseCallback(dropped));
        dropped.await();
        // With JsonResponseCallback, a 500 reply never reaches onObjectUpdated.
        assertEquals("none", dropped.updated);

        // 250 is a 2xx status: the callback shows the body's message as a toast and calls neither
        // listener method.
        status = 250;
        body = "{\"message\":\"blocked\"}";
        Result toast = new Result();
        ApiClient.create(ApiService.class).deleteCrush("u1", "d", "u1").enqueue(new ToastResultCallback(toast, org.robolectric.RuntimeEnvironment.getApplication()));
        toast.await();
        assertNull(toast.failure);
        assertEquals("none", toast.updated);
        assertEquals("blocked", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // an error status has no body, and a body that is no JSON cannot be read
        status = 500;
        Result noBody = new Result();
        ApiClient.create(ApiService.class).getUserStatus("u1", "d", "u1").enqueue(new StringJsonCallback(noBody));
        noBody.await();
        assertNotNull(noBody.failure);
        status = 200;
        body = "busy";
        Result notJson = new Result();
        ApiClient.create(ApiService.class).getUserStatus("u1", "d", "u1").enqueue(new StringJsonCallback(notJson));
        notJson.await();
        assertNotNull(notJson.failure);

        server.stop(0);
        Result failed = new Result();
        ApiClient.create(ApiService.class).getUserStatus("u1", "d", "u1").enqueue(new JsonParsingCallback(failed));
        failed.await();
        // With the server stopped, the connection fails and the listener receives the IOException.
        assertTrue(failed.failure instanceof java.io.IOException);
    }

    @Test
    public void aStatusFetchFromTheRestStandInReturnsWhatWasStoredForThatUser() throws Exception {
        // The record given to putUser comes back through getUserStatus as JSON fields.
        restserver.ApiServer rest = com.welvivia.findmylove.AppTestSupport.startServer();
        try {
            com.welvivia.findmylove.DataTypes.UserDataSERVER user = new com.welvivia.findmylove.DataTypes.UserDataSERVER();
            user.userId = "u9";
            user.uniqueDeviceId = "dev9";
            user.verified = 1;
            user.crushName = "Ria";
            rest.putUser(user);
            Result result = new Result();
            ApiClient.create(ApiService.class).getUserStatus("u9", "dev9", "u9").enqueue(new JsonResponseCallback(result));
            result.await();
            JSONObject status = (JSONObject) result.updated;
            assertEquals(1, status.getInt("verified"));
            assertEquals("Ria", status.getString("crushName"));
        } finally {
            rest.stop();
        }
    }
}
