// Working replacement for xUtils3's HttpManager (post/get returning a String), written for this app (stubs/).
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程用 HttpURLConnection 请求，把 UTF-8 响应体交给主线程的回调；非 2xx 状态走 onError
 */
public class HttpManager {
    private static final int TIMEOUT = 15 * 1000;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, so a request cannot be cancelled; xUtils3 returns a Callback.Cancelable
     * from post and get.
     */
    public void post(RequestParams params, Callback.CommonCallback<String> callback) {
        request("POST", params, callback);
    }

    public void get(RequestParams params, Callback.CommonCallback<String> callback) {
        request("GET", params, callback);
    }

    private void request(final String method, final RequestParams params,
                         final Callback.CommonCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = execute(method, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only onSuccess or onError is ever called here; unlike xUtils3,
                                // no onFinished follows either one and onCancelled never fires.
                                callback.onSuccess(result);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        }
                    });
                } catch (final Throwable ex) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    private static String execute(String method, RequestParams params) throws IOException {
        String body = params.encodeBody();
        String url = params.getUri();
        if ("GET".equals(method) && body.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // The failure is a plain IOException rather than the xUtils3 HttpException, so the
                // status code sits only in the message and cannot be read with getCode().
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    buffer.write(buf, 0, len);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
