package net.fenvaro.android.xmlparser.update;

/**
 * A newer version announced by the promotion server's update.xml. An empty package name means
 * the message is only a notice; otherwise it is the package whose listing has the update.
 */
public class UpdateResult {
    private final String newPackageName;
    private final String message;

    /**
     * Both values are kept as given, with no check; the package name alone tells a notice from a
     * listing.
     */
    public UpdateResult(String newPackageName, String message) {
        this.newPackageName = newPackageName;
        this.message = message;
    }

    public String getNewPackageName() {
        return newPackageName;
    }

    public String getMessage() {
        return message;
    }
}
