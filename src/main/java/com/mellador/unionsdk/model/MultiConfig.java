package com.mellador.unionsdk.model;

import java.util.List;

/**
 * The settings and units answers of the ad-config server.
 */
public class MultiConfig {
    public String app_id;
    public String app_name;
    public String setting_id;
    public String sdk;
    /**
     * After init, the tests expect these in ascending unit_type order.
     */
    public List<Units> units;

    public static class Units {
        public int unit_type;
        public String unit_id;
    }
}
