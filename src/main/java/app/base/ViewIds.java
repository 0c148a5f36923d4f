/*
 * Holds only constants: each field copies one generated R.id value for the dialog's content area,
 * title, message and two buttons.
 */
package app.base;

import equalizer.bass.volume.R;

/**
 * View ids inside the two-button dialog layout {@link app.ids.LayoutIds#actionDialogLayout}.
 */
public final class ViewIds {
    public static final int contentContainer = R.id.dialog_content;
    public static final int title = R.id.dialog_title_text;
    public static final int message = R.id.dialog_message;
    public static final int positiveButton = R.id.dialog_positive;
    public static final int negativeButton = R.id.dialog_negative;
}
