package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.LocationConfig;

/**
 * Holds the option that the service last loaded; a default one until then.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * volatile so a reader on another thread sees the latest option.
     */
    private volatile LocationConfig option = new LocationConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null option is ignored, so getOption never returns null.
     */
    public void setOption(LocationConfig option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationConfig getOption() {
        return option;
    }
}
