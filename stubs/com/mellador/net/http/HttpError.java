/*
 * Stand-in for the maker's own HTTP library (com.mellador.net.http), which is not published to any
 * public package registry. This small working substitute was written for this project from its
 * callers, AdController and GameConfigLoader.
 */
package com.mellador.net.http;

/**
 * A failure: the envelope's own non-zero code and msg, the HTTP status when the body was empty or not
 * an envelope, or -1 when the server could not be reached at all.
 */
public class HttpError<T> {

    /** The code given when no answer came back (connection refused, timeout, any I/O error). */
    public static final int NO_RESPONSE = -1;

    public int code;
    public String msg;

    public HttpError() {
    }

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", msg=" + msg + "}";
    }
}
