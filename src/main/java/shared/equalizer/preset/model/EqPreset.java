/*
 * Holds one equalizer preset as a mutable bean (id, name, band levels in dB and icon index) and
 * turns band levels to and from the comma-separated text they are stored as. For well-formed
 * input, levelsToString and parseLevels undo each other.
 */
package shared.equalizer.preset.model;

/**
 * An equalizer preset: its name, its band levels in dB and the index of its icon.
 */
public class EqPreset {

    private int id;
    private String name;
    /**
     * The array is kept and returned as given, not copied, so a caller that changes it changes
     * this preset.
     */
    private int[] bandLevels;
    private int iconIndex;

    public EqPreset() {
    }

    public EqPreset(int id, String name, int[] bandLevels, int iconIndex) {
        this.id = id;
        this.name = name;
        this.bandLevels = bandLevels;
        this.iconIndex = iconIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(int[] bandLevels) {
        this.bandLevels = bandLevels;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    /** Band levels as stored: comma-separated dB values. */
    public static String levelsToString(int[] levels) {
        // The values are joined with commas only, no spaces: {3, -2, 0} gives "3,-2,0".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) builder.append(',');
            builder.append(levels[i]);
        }
        return builder.toString();
    }

    public static int[] parseLevels(String text) {
        // Each part is trimmed, so "3, -2,0" parses to {3, -2, 0}; a part that is not an integer
        // throws NumberFormatException.
        String[] parts = text.split(",");
        int[] levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = Integer.parseInt(parts[i].trim());
        }
        return levels;
    }
}
