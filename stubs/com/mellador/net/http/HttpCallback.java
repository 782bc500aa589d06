/*
 * Stand-in for the maker's own HTTP library (com.mellador.net.http), which is not published to any
 * public package registry. This small working substitute was written for this project from its
 * callers, AdController and GameConfigLoader.
 */
package com.mellador.net.http;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The answer to HttpClient.enqueue, delivered on the main looper. T is the type the envelope's
 * {@code data} is parsed into; it is read from the subclass's generic superclass (an anonymous
 * {@code new HttpCallback<MultiConfig>() {...}}), and is plain Object for the raw type.
 */
public abstract class HttpCallback<T> {

    /** The raw body of any answer from the server ("" when empty), before onSuccess/onFail. */
    public void onResponse(String body) {
    }

    /** The envelope's code was 0; {@code response.data} holds its data parsed into T. */
    public abstract void onSuccess(HttpResponse<T> response);

    /** Non-zero envelope code, an empty or unparsable body, or no answer at all (code -1). */
    public abstract void onFail(HttpError<T> error);

    /** The type argument given to HttpCallback by this callback's class, or Object when none is. */
    Type dataType() {
        Class<?> c = getClass();
        while (c != null && c != HttpCallback.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == HttpCallback.class) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType
                        || arg instanceof GenericArrayType) {
                    return arg;
                }
                return Object.class;
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
