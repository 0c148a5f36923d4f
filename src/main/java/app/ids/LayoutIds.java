package app.ids;

import equalizer.bass.volume.R;

/**
 * Holds layout resource ids; keep the fixed one in step with resources.
 */
public final class LayoutIds {
    public static final int secondaryLayout = 2131492892;
    /**
     * The two-button layout of app.dialog.ActionDialog, its id pinned in public.xml.
     */
    public static final int actionDialogLayout = R.layout.dialog_action;
}
