/*
 * Fetches a URL in the background with OkHttp, expects an HTML page whose <body> holds one JSON
 * object, and turns that object into an instance of a caller-given class with Gson. fetchJson
 * builds a client and enqueues the request. On OkHttp's callback thread the whole body is read,
 * extractBody cuts out the JSON text and Gson parses it. Success and failure outcomes are then
 * posted to the main thread through mainHandler, which every call on an instance shares.
 */
package com.obrotro.ddoptics;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JsonFetcher {

    /**
     * Bound to the main looper, so Runnables posted from OkHttp's background callback run on the
     * UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Gson instance serves all fetchers, since it is static.
     */
    private static final Gson gson = new Gson();

    /**
     * onSuccess receives an instance of the Class passed to fetchJson, typed as Object, so callers
     * cast it back.
     */
    public interface FetchListener {
        void onSuccess(Object obj);
        void onFailure(int code);
    }

    /**
     * The listener is always called on the main thread. Every failure reports code -1. A non-2xx
     * response calls neither listener method; it is closed.
     */
    public void fetchJson(String url, final FetchListener listener, final Class type) {
        // A new client is built on every call: a 3-second connect timeout, with retries after
        // connection failures.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(-1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The whole body is held in memory and decoded with the platform default
                    // charset, because new String(byte[]) is used.
                    String html = new String(response.body().bytes());
                    String json = extractBody(html);

                    if (json == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(-1);
                            }
                        });
                        return;
                    }

                    Object parsed;
                    // A JsonParseException, which covers Gson's syntax errors, is turned into null
                    // so that it falls into the same failure path as a null result below.
                    try {
                        parsed = gson.fromJson(json, type);
                    } catch (JsonParseException e) {
                        parsed = null;
                    }
                    final Object obj = parsed;
                    if (obj == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(-1);
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(obj);
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns the trimmed text between the first "<body>" and the first "</body>", or null. The
     * match is case-sensitive, so "<BODY>" or "<body class=...>" gives null. Example:
     * "<html><body> {\"a\":1} </body></html>" starts at the index of "<body>" plus 6 and ends at
     * "</body>", and trims to "{\"a\":1}".
     */
    private String extractBody(String html) {
        int bodyStartTag = html.indexOf("<body>");
        int bodyEndTag = html.indexOf("</body>");

        if (bodyStartTag == -1 || bodyEndTag == -1) {
            return null;
        }

        bodyStartTag = bodyStartTag + "<body>".length();
        // The start is past or at the end when "</body>" comes first or follows at once, as in
        // "<body></body>", where both indexes are equal.
        if (bodyStartTag >= bodyEndTag) {
            return null;
        }

        String result = html.substring(bodyStartTag, bodyEndTag).trim();
        // substring never returns null, so the brace test is what decides. A JSON array or plain
        // text is rejected.
        if (result == null || !result.startsWith("{") || !result.endsWith("}")) {
            return null;
        }

        return result;
    }
}
