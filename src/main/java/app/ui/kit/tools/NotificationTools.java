package app.ui.kit.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class NotificationTools {

    /** The text colour that the layout's TextView gets from the notification text appearance. */
    public static int getTextColor(Context context, @LayoutRes int layoutId, @IdRes int textViewId) {
        // The unattached FrameLayout parent lets the layout params resolve; the view is dropped
        // after the colour is read.
        View view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        return ((TextView) view.findViewById(textViewId)).getCurrentTextColor();
    }
}
