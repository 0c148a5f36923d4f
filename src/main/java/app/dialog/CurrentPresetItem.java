/*
 * A RatingPrompt that takes its variant from the first entry of AdManager's ad list. Its legacy
 * dialog is shown only when the enabled flag given at construction is true.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.fenvaro.android.xmlparser.AdItem;
import net.fenvaro.android.xmlparser.AdManager;

public class CurrentPresetItem extends RatingPrompt {

    private boolean enabled;

    public CurrentPresetItem(Context context) {
        // Analytics position 1, the legacy title, and disabled, so shouldShowLegacyRatingDialog returns false by default.
        this(context, 1, true, false);
    }

    public CurrentPresetItem(Context context, int analyticsPosition, boolean legacyTitle, boolean enabled) {
        super(context, analyticsPosition, legacyTitle);
        this.enabled = enabled;
    }

    /**
     * Returns -3 for a null or empty ad list, -2 when the first item is null, -1 when that item's
     * package name is null or empty, and 1 otherwise. Only the first item is checked.
     */
    @Override
    public int getRatingDialogVariant() {
        List<AdItem> apps = AdManager.getAdList();
        if (apps != null && apps.size() > 0) {
            AdItem item = apps.get(0);
            if (item != null) {
                String packageName = item.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return -1;
                } else {
                    // The package name is stored only on the path that returns 1.
                    setPackageName(packageName);
                    return 1;
                }
            } else {
                return -2;
            }
        } else {
            return -3;
        }
    }

    @Override
    public boolean shouldShowLegacyRatingDialog() {
        return enabled;
    }
}
