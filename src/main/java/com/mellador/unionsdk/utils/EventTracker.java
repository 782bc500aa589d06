package com.mellador.unionsdk.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A statistics event with its attributes and, when given, a duration, sent through Umeng.
 */
public class EventTracker {
    private final String event;
    private final Map<String, String> attributes = new HashMap<>();
    /**
     * -1 means no duration, so duration(0) is still sent as a value.
     */
    private long duration = -1;

    public EventTracker(String event) {
        this.event = event;
    }

    public EventTracker put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public EventTracker duration(long ms) {
        duration = ms;
        return this;
    }

    public EventTracker build() {
        return this;
    }

    public void send() {
        if (duration >= 0) {
            // The cast keeps only the low 32 bits, so a value above 2,147,483,647 ms (about 24.8
            // days) wraps.
            MobclickAgent.onEventValue(Utils.getContext(), event, attributes, (int) duration);
        } else {
            MobclickAgent.onEvent(Utils.getContext(), event, attributes);
        }
    }
}
