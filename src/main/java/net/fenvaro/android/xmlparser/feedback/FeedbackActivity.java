/*
 * Builds a mailto intent from the trimmed text plus the package name, Android release and device
 * model, and hands it to a mail app. start passes the caller's AppCompatDelegate night mode as an
 * extra, and onCreate applies it before anything is inflated.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import equalizer.bass.volume.R;

import lib.common.utils.ui.ToastUtil;

/** The feedback screen: the user's text goes out as an e-mail to the feedback address. */
public class FeedbackActivity extends AppCompatActivity {
    private static final String EXTRA_NIGHT_MODE = "night_mode";

    /** nightMode is an AppCompatDelegate night mode, so the screen looks like the caller. */
    public static void start(Activity activity, int nightMode) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra(EXTRA_NIGHT_MODE, nightMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the first inflation already uses this
        // mode; with no extra the screen follows the system.
        getDelegate().setLocalNightMode(getIntent().getIntExtra(EXTRA_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity_feedback);
        EditText textView = findViewById(R.id.promo_feedback_text);
        findViewById(R.id.promo_feedback_send).setOnClickListener(v -> {
            // An empty field still sends, leaving a body that starts with the blank line and the
            // device line.
            String text = textView.getText().toString().trim();
            // The body comes out as the text, a blank line, then "<package> / Android <release> /
            // <model>".
            String body = text + "\n\n" + getPackageName() + " / Android " + Build.VERSION.RELEASE + " / " + Build.MODEL;
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.promotion_feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.promo_feedback_subject, getString(R.string.app_name)))
                    .putExtra(Intent.EXTRA_TEXT, body);
            try {
                startActivity(intent);
                // Runs only when startActivity returned. If no app takes mailto, the exception
                // skips it, so the screen keeps the typed text and only the toast appears.
                finish();
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(this, R.string.promo_feedback_no_mail);
            }
        });
    }
}
