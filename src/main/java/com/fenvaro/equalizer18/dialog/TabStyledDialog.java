/*
 * Restyles the inherited action dialog for the tab theme: a tab-coloured background, white title
 * and message text, and swapped accent and default colours on the two buttons.
 */
package com.fenvaro.equalizer18.dialog;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.dialog.ActionDialog;

import equalizer.bass.volume.R;

public class TabStyledDialog extends ActionDialog {

    public TabStyledDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInitView(View parent) {
        // The parent class must set up its views first, because the fields coloured below are
        // assigned there.
        super.onInitView(parent);
        contentContainer.setBackgroundResource(R.color.tabBackgroundColor);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDefault));
        negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }
}
