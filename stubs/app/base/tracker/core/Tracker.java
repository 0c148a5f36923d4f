package app.base.tracker.core;

import app.base.tracker.config.TrackerConfig;
import app.core.shared.Logger;

/**
 * Stand-in for the maker's analytics tracker: a flag is built with reset, setKey, setConfig and
 * setEnabled, and commit records it in the log instead of reporting it to a server.
 */
public class Tracker {

    public static final Tracker shared = new Tracker();

    private String key;
    private TrackerConfig config;
    private boolean enabled;

    public void reset() {
        key = null;
        config = null;
        enabled = false;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setConfig(TrackerConfig config) {
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void commit() {
        if (key == null) {
            return;
        }
        Logger.INSTANCE.info("tracker " + key + "=" + enabled + (config != null ? " level " + config.level : ""));
    }
}
