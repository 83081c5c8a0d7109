/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo, an outside HTTP library no registry serves).
 * It hands the HTTP work to OkHttp 3.12:
 *  - OkGo.get(url) makes a GetRequest, OkGo.post(url) a PostRequest; execute(callback) on a request runs it
 *    on OkHttp's worker threads and calls the callback on the main Looper.
 *  - common headers (addCommonHeaders; a later put replaces a name) go on every request, then the request's
 *    own; a null value sends no header.
 *  - timeouts in ms: setReadTimeOut, setWriteTimeOut, setConnectTimeout. setRetryCount(n): a request that
 *    fails with an exception before any response is tried n more times. setCacheMode: NO_CACHE, nothing is cached.
 *  - init(app): the stand-in needs no application context.
 *  - setResponseInterceptor installs the response interceptor: every successful response goes through it
 *    (with the System.nanoTime() the request started at) instead of straight to the callback.
 *  - setErrorReporter installs the error reporter (read back with getErrorReporter()); every failure is
 *    reported to it before the callback's onError, with the request types listed in ErrorReporter.
 *  - cancelTag(tag) cancels the requests tagged with an equal tag; they call back nothing.
 *  - debug(tag, level, logExceptions) logs each request and its outcome to java.util.logging at that level.
 * The one setting: when the JVM system properties http.proxyHost and http.proxyPort are set, every request
 * is sent as plain http through that proxy (an https URL is sent as http); the URLs in the code stay as
 * written.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.ErrorReporter;
import com.lzy.okgo.callback.ResponseInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<String, String> commonHeaders = new LinkedHashMap<>();
    private long readTimeout = 10000L;
    private long writeTimeout = 10000L;
    private long connectTimeout = 10000L;
    private int retryCount;
    private ErrorReporter reporter;
    private ResponseInterceptor interceptor;
    private Logger logger;
    private Level logLevel = Level.INFO;
    private boolean logExceptions;
    private OkHttpClient client;
    /** daemon worker threads: a finished program does not wait for idle ones */
    private final Dispatcher dispatcher = new Dispatcher(Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OkGo worker");
            t.setDaemon(true);
            return t;
        }
    }));
    private final List<Exchange> running = new ArrayList<>();

    public static void init(Application app) {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** A GET request. */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** A POST request. */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public synchronized OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers.asMap());
        return this;
    }

    public OkGo debug(String tag, Level level, boolean logExceptions) {
        this.logger = Logger.getLogger(tag);
        this.logLevel = level;
        this.logExceptions = logExceptions;
        return this;
    }

    /** Read timeout in milliseconds. */
    public synchronized OkGo setReadTimeOut(long millis) {
        readTimeout = millis;
        client = null;
        return this;
    }

    /** Write timeout in milliseconds. */
    public synchronized OkGo setWriteTimeOut(long millis) {
        writeTimeout = millis;
        client = null;
        return this;
    }

    /** Connect timeout in milliseconds. */
    public synchronized OkGo setConnectTimeout(long millis) {
        connectTimeout = millis;
        client = null;
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    public OkGo setRetryCount(int count) {
        this.retryCount = Math.max(0, count);
        return this;
    }

    /** Installs the error reporter. */
    public OkGo setErrorReporter(ErrorReporter reporter) {
        this.reporter = reporter;
        return this;
    }

    /** Installs the response interceptor. */
    public OkGo setResponseInterceptor(ResponseInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** The installed error reporter, or null. */
    public ErrorReporter getErrorReporter() {
        return reporter;
    }

    public void cancelTag(Object tag) {
        List<Exchange> hit = new ArrayList<>();
        synchronized (running) {
            for (Iterator<Exchange> it = running.iterator(); it.hasNext(); ) {
                Exchange x = it.next();
                if (tag != null && tag.equals(x.request.getTag())) {
                    it.remove();
                    hit.add(x);
                }
            }
        }
        for (Exchange x : hit) x.cancel();
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /** Runs a request (called by BaseRequest.execute(callback)). */
    public void execute(BaseRequest<?> request, AbsCallback<?> callback) {
        Exchange x = new Exchange(request, callback);
        synchronized (running) {
            running.add(x);
        }
        x.attempt();
    }

    // ---- one request in flight ----

    private final class Exchange implements Callback {
        final BaseRequest<?> request;
        final AbsCallback<Object> callback;
        final long startNanos = System.nanoTime();
        int triesLeft = retryCount;
        volatile boolean canceled;
        volatile Call call;

        @SuppressWarnings("unchecked")
        Exchange(BaseRequest<?> request, AbsCallback<?> callback) {
            this.request = request;
            this.callback = (AbsCallback<Object>) callback;
        }

        void cancel() {
            canceled = true;
            Call c = call;
            if (c != null) c.cancel();
        }

        void attempt() {
            OkHttpClient http = client();
            Request built;
            try {
                HttpUrl target = HttpUrl.get(request.getUrl());
                Proxy proxy = localProxy();
                if (proxy != null) {
                    if (target.isHttps()) {
                        target = target.newBuilder().scheme("http").build();
                    }
                    http = http.newBuilder().proxy(proxy).build();
                }
                Request.Builder builder = request.build(target);
                Map<String, String> all = new LinkedHashMap<>();
                synchronized (OkGo.this) {
                    all.putAll(commonHeaders);
                }
                all.putAll(request.getHeaders());
                for (Map.Entry<String, String> h : all.entrySet()) {
                    if (h.getValue() != null) builder.header(h.getKey(), h.getValue());
                }
                built = builder.tag(request.getTag()).build();
            } catch (Exception e) {
                fail(10, e, null, null);
                return;
            }
            log("--> " + built.method() + " " + request.getUrl(), null);
            Call c = http.newCall(built);
            call = c;
            if (canceled) {
                c.cancel();
                return;
            }
            c.enqueue(this);
        }

        @Override
        public void onFailure(Call c, IOException e) {
            if (canceled) return;
            if (triesLeft > 0) {
                triesLeft--;
                log("<-- retry " + request.getUrl(), e);
                attempt();
                return;
            }
            fail(10, e, null, null);
        }

        @Override
        public void onResponse(Call c, Response response) {
            if (canceled) {
                response.close();
                return;
            }
            try {
                if (!response.isSuccessful()) {
                    String raw;
                    try {
                        ResponseBody body = response.body();
                        raw = body == null ? "" : body.string();
                    } catch (IOException e) {
                        raw = "";
                    }
                    fail(20, new IOException("HTTP " + response.code() + " " + response.message()),
                            String.valueOf(response.code()), raw);
                    return;
                }
                final Object result;
                try {
                    result = callback.convertResponse(response);
                } catch (Exception e) {
                    fail(11, e, null, null);
                    return;
                }
                log("<-- " + response.code() + " " + request.getUrl() + " (" + elapsedMillis() + " ms)", null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finish()) return;
                        ResponseInterceptor hook = interceptor;
                        if (hook != null) {
                            hook.intercept(callback, result, request.getUrl(), startNanos);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            } finally {
                response.close();
            }
        }

        /** Reports a failure and calls onError, both on the main thread. */
        void fail(final int type, final Exception e, final String code, final String raw) {
            log("<-- failed (" + type + ") " + request.getUrl(), e);
            final long millis = elapsedMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finish()) return;
                    ErrorReporter hook = reporter;
                    if (hook != null) {
                        hook.report(request.getUrl(), type, type == 20 ? null : e, raw, millis);
                    }
                    callback.onError(e, code, e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                }
            });
        }

        /** Leaves the running list; false when the request was canceled meanwhile. */
        boolean finish() {
            synchronized (running) {
                running.remove(this);
            }
            return !canceled;
        }

        long elapsedMillis() {
            return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        }

        void log(String line, Exception e) {
            Logger l = logger;
            if (l == null) return;
            if (e != null && logExceptions) l.log(logLevel, line, e);
            else l.log(logLevel, e == null ? line : line + ": " + e);
        }
    }

    /** The proxy that http.proxyHost/http.proxyPort name, or null when they are not set. */
    private static Proxy localProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host == null || host.isEmpty() || port == null || port.isEmpty()) return null;
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port)));
    }
}
