package com.mellador.unionsdk.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A named statistics event (id plus a readable name) with its tabs, sent through Umeng.
 */
public class EventBuilder {
    private final String event;
    private final Map<String, String> attributes = new HashMap<>();

    public EventBuilder(String event, String name) {
        this.event = event;
        // "name" is set here, so a later put("name", ...) replaces it.
        attributes.put("name", name);
    }

    public EventBuilder put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * Returns the same instance and freezes nothing, so later put calls still change what send
     * reports.
     */
    public EventBuilder build() {
        return this;
    }

    public void send() {
        MobclickAgent.onEvent(Utils.getContext(), event, attributes);
    }
}
