/*
 * A dialog with a title, a message, a content area and two text buttons, using the layout id that
 * getLayoutId returns. onInitView finds the five views by id and wires both buttons to dismiss the
 * dialog. Only the negative button then passes the click on to the listener stored by
 * setClickListener.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.base.ViewIds;
import shared.core.ui.dialog.BaseDialog;

public class ActionDialog extends BaseDialog {

    protected ViewGroup contentContainer;

    protected TextView messageView;

    protected TextView titleView;

    protected TextView positiveButton;

    protected TextView negativeButton;

    /**
     * The listener is read when a click happens, so it may be set or replaced after the views are
     * wired. While it is null, nothing is passed on.
     */
    private View.OnClickListener clickListener;

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.actionDialogLayout;
    }

    @Override
    protected void onInitView(View view) {

        contentContainer = view.findViewById(ViewIds.contentContainer);
        titleView = view.findViewById(ViewIds.title);
        messageView = view.findViewById(ViewIds.message);
        positiveButton = view.findViewById(ViewIds.positiveButton);
        negativeButton = view.findViewById(ViewIds.negativeButton);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
            }
        });

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is called before the listener, so the listener runs after the dialog has
                // been asked to close.
                ActionDialog.this.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns this so calls can be chained. Passing null stops the click from being passed on.
     */
    public ActionDialog setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
