/*
 * Lazily created singleton that loads the HealthMonitorMessages resource bundle once and looks up
 * message text by key. When the bundle failed to load or a key is absent, lookups log the problem
 * and hand back the key itself in place of the text. The varargs overload passes the looked-up
 * text to MessageFormat as its pattern.
 */
package com.ge.dspmicro.machineadapter.healthmonitor.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthMonitorResources {

    private static final String BUNDLE = "HealthMonitorMessages";
    private static Logger _logger = LoggerFactory.getLogger(HealthMonitorResources.class);
    private static HealthMonitorResources _resource;

    private ResourceBundle resources = null;

    /**
     * A missing bundle is logged and leaves resources null rather than throwing.
     */
    protected HealthMonitorResources() {
        try {
            resources = ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException ee) {
            _logger.error("Missing Resource Bundle " + BUNDLE, ee);
        }
    }

    /**
     * The first call creates the instance; later calls return that same object.
     */
    static public HealthMonitorResources getInstance() {
        if (_resource == null) {
            _resource = new HealthMonitorResources();
        }
        return _resource;
    }

    /**
     * Null when the bundle failed to load.
     */
    public ResourceBundle getResourceBundle() {
        return resources;
    }

    public String getString(String key) {
        if (resources == null) {
            _logger.error("Missing Resource Bundle " + BUNDLE);
            return key;
        }
        try {
            return resources.getString(key);
        } catch (MissingResourceException ee) {
            _logger.warn("Missing resource key=" + key);
            return key;
        }
    }

    public String getString(String key, Object... args) {
        // Text "Disk {0} at {1}%" with args "C:" and 80 gives "Disk C: at 80%".
        MessageFormat formatter = new MessageFormat(getString(key));
        return formatter.format(args);
    }

}
