package net.fenvaro.android.xmlparser;

/**
 * One promoted app of the app list (an {@code <app>} element of MediaAppList.xml). The icon and
 * banner URLs are already resolved against the list's own URL.
 */
public class AdItem {
    /**
     * In parsed lists packageName is never empty. title, subtitle and detail are null when the
     * element lacks them.
     */
    private final String packageName;
    private final String title;
    private final String subtitle;
    private final String detail;
    private final String iconUrl;
    private final String bannerUrl;
    /**
     * Read with Boolean.parseBoolean, so anything but "true" in any case, including a missing
     * attribute, is false.
     */
    private final boolean exitBottom;

    public AdItem(String packageName, String title, String subtitle, String detail,
                  String iconUrl, String bannerUrl, boolean exitBottom) {
        this.packageName = packageName;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.exitBottom = exitBottom;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /** True for the apps the exit dialog may show in its bottom card. */
    public boolean isExitBottom() {
        return exitBottom;
    }
}
