/*
 * Builds two AlertDialogs and returns them without calling show(), so callers must show them. In
 * showUpdateDialog, OK opens the update listing and keeps the dialog up when a new package name is
 * set, and otherwise dismisses. showRateDialog inflates a custom prompt view: its close view
 * dismisses, and the confirm button calls the listener, then dismisses.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import base.ui.dialog.prompt.listener.callback.OnConfirmListener;

import net.fenvaro.android.xmlparser.update.UpdateResult;
import net.fenvaro.android.xmlparser.utils.AppStoreHelper;

import promo.res.values.Ids;
import promo.res.values.Layouts;
import promo.res.values.Strings;
import promo.res.values.Styles;

public class UpdateDialogHelper {

    public static AlertDialog showUpdateDialog(Activity context, UpdateResult updateResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancelable only when no new package name is given, so an update pointing at a package
        // cannot be closed by back or an outside tap.
        builder.setCancelable(TextUtils.isEmpty(updateResult.getNewPackageName()));
        builder.setTitle(Strings.updateTitle);
        builder.setMessage(updateResult.getMessage());
        // A placeholder listener so the positive button exists. Its click handling is replaced in
        // the show listener, which stops the builder's automatic dismiss.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {  });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            // getButton returns the button only once the dialog is shown, hence this is done in
            // the show listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (!TextUtils.isEmpty(updateResult.getNewPackageName())) {
                    AppStoreHelper.openUpdateListing(context, updateResult.getNewPackageName());
                } else {
                    dialog.dismiss();
                }
            });
        });
        return dialog;
    }

    public static AlertDialog showRateDialog(Context context, final OnConfirmListener listener) {
        View rateView = LayoutInflater.from(context).inflate(Layouts.promptDialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, Styles.promotionAlertDialog);
        builder.setView(rateView);
        builder.setCancelable(true);
        builder.setPositiveButton(Strings.promptConfirm, (dialog, which) -> {
            listener.onConfirm();
            dialog.dismiss();
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            // Applied on show because the positive button does not exist before then.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2C72FF"));
        });
        rateView.findViewById(Ids.dialogClose).setOnClickListener(v -> {
            dialog.dismiss();
        });

        return dialog;
    }

}
