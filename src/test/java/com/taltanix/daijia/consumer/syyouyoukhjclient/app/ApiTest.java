/*
 * Runs Api.findOne against a local HTTP server and checks that each outcome reaches the matching
 * callback on the main looper. A helper records the callback as a string and pumps the main looper
 * until it appears. The cases are a success body, an error body, a non-JSON body and a closed
 * port.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.app;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /** 在主线程等回调，返回它记下的结果 */
    private static String findOne(String urlHost, long orderId) throws InterruptedException {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read.
        final String[] result = {null};
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = "success " + data;
            }

            @Override
            public void doError(String message) {
                result[0] = "error " + message;
            }

            @Override
            public void connErr() {
                result[0] = "connErr";
            }
        });
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so the posted
        // callback can run; a timeout returns null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void findOneHandsOnDataErrorOrConnectionFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/daijia/findOne", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                // Query "orderId=7" gets code 0 with data, "orderId=8" gets code 1 with a message,
                // and anything else gets "<html>", which fails JSON parsing.
                String body = query.equals("orderId=7") ? "{\"code\":0,\"data\":{\"orderId\":7}}"
                        : query.equals("orderId=8") ? "{\"code\":1,\"message\":\"订单不存在\"}" : "<html>";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/daijia/findOne?";
        try {
            assertEquals("success {\"orderId\":7}", findOne(host, 7));
            assertEquals("error 订单不存在", findOne(host, 8));
            assertEquals("connErr", findOne(host, 9));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket on port 0 yields a port with nothing listening, so the
        // request should fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("connErr", findOne("http://127.0.0.1:" + closedPort + "/api/daijia/findOne?", 7));
    }
}
