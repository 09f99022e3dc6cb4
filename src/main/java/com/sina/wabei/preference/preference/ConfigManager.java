package com.sina.wabei.preference.preference;

import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.preference.reader.NetConfigReader;

import java.util.HashMap;

/**
 * The named request configs of assets config/net_config.xml, read once on first use.
 */
public class ConfigManager {

    /**
     * The instance is made eagerly, but the file is read only on the first getNetInfo call.
     */
    private static final ConfigManager INSTANCE = new ConfigManager();

    private HashMap<String, PrefConfig> netConfigs;

    private ConfigManager() {
    }

    public static ConfigManager get() {
        return INSTANCE;
    }

    /**
     * The config whose name attribute is name, or null when there is none.
     */
    public synchronized PrefConfig getNetInfo(String name) {
        // Synchronized, so two first callers never read the file twice; later calls use the cached
        // map.
        if (netConfigs == null) {
            netConfigs = new NetConfigReader().load();
        }
        return netConfigs.get(name);
    }
}
