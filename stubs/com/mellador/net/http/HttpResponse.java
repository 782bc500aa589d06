/*
 * Stand-in for the maker's own HTTP library (com.mellador.net.http), which is not published to any
 * public package registry. This small working substitute was written for this project from its
 * callers, AdController and GameConfigLoader.
 */
package com.mellador.net.http;

/** A successful answer: the server's envelope {code, msg, data} with data parsed into T. */
public class HttpResponse<T> {

    public int code;
    public String msg;
    public T data;

    public HttpResponse() {
    }

    public HttpResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
