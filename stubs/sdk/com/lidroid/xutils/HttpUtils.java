// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): a small working replacement over
// HttpURLConnection. Each request runs on a worker thread; its RequestCallBack is called on the
// main looper: onStart, onLoading(total, current, false) while a file comes down, then onSuccess
// (ResponseInfo.result: the body text, or the downloaded file) or onFailure (an HTTP status of 300
// or more, or an I/O error; msg says which). The app's downloads neither resume nor rename.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;
    /** Least time between two onLoading calls, in ms. */
    private static final long LOADING_INTERVAL = 200;

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        postStart(callBack);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        long length = params.getContentLength();
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", params.getContentType());
                        conn.setFixedLengthStreamingMode(length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            params.writeTo(out);
                        } finally {
                            out.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        postHttpFailure(callBack, code, conn.getResponseMessage());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try {
                        copy(in, body, -1, null);
                    } finally {
                        in.close();
                    }
                    postSuccess(callBack, body.toString(charset(conn.getContentType())));
                } catch (IOException | RuntimeException e) {
                    postFailure(callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public void download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        postStart(callBack);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        postHttpFailure(callBack, code, conn.getResponseMessage());
                        return;
                    }
                    long total = parseLong(conn.getHeaderField("Content-Length"));
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, total, callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    postSuccess(callBack, file);
                } catch (IOException | RuntimeException e) {
                    postFailure(callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /** Copies in to out; with a callback, reports the download's progress. */
    private static void copy(InputStream in, OutputStream out, long total,
            RequestCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        long last = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (callBack != null && now - last >= LOADING_INTERVAL) {
                last = now;
                postLoading(callBack, total, current);
            }
        }
        if (callBack != null) {
            postLoading(callBack, total < 0 ? current : total, current);
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                return m.group(1).trim();
            }
        }
        return "UTF-8";
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void postStart(final RequestCallBack<?> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private static void postHttpFailure(RequestCallBack<?> callBack, int code, String message) {
        String msg = "HTTP " + code + (message == null ? "" : " " + message);
        postFailure(callBack, new HttpException(msg), msg);
    }

    private static void postFailure(RequestCallBack<?> callBack, Exception e) {
        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
        postFailure(callBack, new HttpException(e), msg);
    }

    private static void postFailure(final RequestCallBack<?> callBack, final HttpException error,
            final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
