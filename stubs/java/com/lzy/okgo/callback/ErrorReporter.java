/*
 * Stand-in for OkGo's error reporter hook (com.lzy.okgo.callback.ErrorReporter, an outside library no registry
 * serves). Installed with OkGo.getInstance().setErrorReporter, read back with getErrorReporter(). The stand-in
 * calls it for every failed request, on the main thread, before the callback's onError, with requestType:
 *   10  an exception before any response (connect, send, timeout; e.g. ConnectException, UnknownHostException)
 *   11  an exception while reading or storing a response body (rawResult null)
 *   20  an HTTP status outside 200..299 (exception null, rawResult the raw body)
 * reqTime is the elapsed time in milliseconds.
 */
package com.lzy.okgo.callback;

public interface ErrorReporter {
    void report(String url, int requestType, Exception exception, String rawResult, long reqTime);
}
