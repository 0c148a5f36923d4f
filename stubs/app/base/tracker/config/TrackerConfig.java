package app.base.tracker.config;

/**
 * The config of a tracked flag (stand-in side of the maker's analytics, see Tracker).
 */
public class TrackerConfig {

    public final int level;

    public TrackerConfig(int level) {
        this.level = level;
    }
}
