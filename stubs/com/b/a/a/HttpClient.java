// Stand-in for the outside HTTP client: a plain HttpURLConnection GET on a background thread,
// with the outcome delivered to the callback on the main looper.
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    private int connectTimeout;
    private int readTimeout;

    /** Prepares the client: 10-second connect and read timeouts. */
    public void prepare() {
        connectTimeout = 10000;
        readTimeout = 10000;
    }

    public void get(final String url, final ResponseHandler callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.setRequestMethod("GET");
                        int status = connection.getResponseCode();
                        if (status >= 200 && status < 300) {
                            deliver(callback, true, null);
                        }
                        else {
                            deliver(callback, false, readText(connection.getErrorStream()));
                        }
                    }
                    finally {
                        connection.disconnect();
                    }
                }
                catch (IOException ioe) {
                    deliver(callback, false, null);
                }
            }
        }).start();
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
        finally {
            in.close();
        }
    }

    private static void deliver(final ResponseHandler callback, final boolean succeeded, final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.onSuccess();
                }
                else {
                    callback.onFailure(content);
                }
            }
        });
    }
}
