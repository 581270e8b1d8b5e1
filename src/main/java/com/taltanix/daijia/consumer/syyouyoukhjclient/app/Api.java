/*
 * Fetches one order as JSON on a new background thread and reports the outcome through
 * ApiCallbackJson1 on the main thread. The worker builds the request URL, parses the reply and
 * picks a success, error or connection-failure Runnable. It then posts that Runnable to a Handler
 * bound to the main looper.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * 接口请求：子线程请求，主线程回调
 */
public class Api {
    private static final Api instance = new Api();

    public static Api getInstance() {
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try (Reader reader = new InputStreamReader(new URL(urlHost + "orderId=" + orderId).openStream(), "UTF-8")) {
                    final JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
                    final int code = body.get("code").getAsInt();
                    final JsonElement data = body.get("data");
                    // A nonzero code without a message field makes getAsString fail on null, which
                    // lands in connErr rather than doError.
                    final String message = code == 0 ? null : body.get("message").getAsString();
                    result = new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                callback.doSuccess(data);
                            } else {
                                callback.doError(message);
                            }
                        }
                    };
                } catch (Exception e) {
                    //无连接或返回内容无法解析
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    };
                }
                // Posting happens after the reader is closed, and exactly one of the three
                // callback methods is posted per call.
                handler.post(result);
            }
        }).start();
    }
}
