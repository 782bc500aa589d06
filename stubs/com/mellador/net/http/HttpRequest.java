/*
 * Stand-in for the maker's own HTTP library (com.mellador.net.http), which is not published to any
 * public package registry. This small working substitute was written for this project from its
 * callers, AdController and GameConfigLoader.
 */
package com.mellador.net.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: method, URL and form parameters. Built with {@link Builder}. */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    private final Method method;
    private final String url;
    private final Map<String, String> params;

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.params));
    }

    public Method getMethod() {
        return method;
    }

    /** The URL as written (HttpClient may redirect its scheme and host, see HttpClient). */
    public String getUrl() {
        return url;
    }

    /** The parameters in the order they were added; a key added twice keeps its last value. */
    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final Method method;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder(Method method) {
            this.method = method != null ? method : Method.GET;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** A null value is sent as an empty string. */
        public Builder addParam(String key, String value) {
            if (key != null) {
                params.put(key, value != null ? value : "");
            }
            return this;
        }

        /** Throws IllegalStateException when no URL was given. */
        public HttpRequest build() {
            if (url == null || url.trim().isEmpty()) {
                throw new IllegalStateException("HttpRequest needs a url");
            }
            return new HttpRequest(this);
        }
    }
}
