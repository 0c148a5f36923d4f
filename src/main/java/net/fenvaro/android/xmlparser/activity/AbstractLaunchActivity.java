package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.bass.volume.R;

import java.util.List;

/**
 * The launch screen: shows the app's launch texts (such as its policies), then opens the target
 * activity. With the option enabled the user goes on with a button, else the screen goes on by
 * itself.
 */
public abstract class AbstractLaunchActivity extends AppCompatActivity {

    protected abstract Class getTargetActivityClass();

    protected abstract List<CharSequence> getLaunchTexts();

    protected abstract boolean isOptionEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity_launch);
        List<CharSequence> texts = getLaunchTexts();
        TextView textView = findViewById(R.id.promo_launch_text);
        textView.setText(TextUtils.join("\n\n", texts));
        View continueButton = findViewById(R.id.promo_launch_continue);
        // The button shows only when the option is on and there is text to read; with no texts the
        // screen goes on by itself even if the option is on.
        if (isOptionEnabled() && !texts.isEmpty()) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(v -> openTarget());
        } else {
            continueButton.setVisibility(View.GONE);
            // Posted rather than called directly, so the target starts only after onCreate has
            // returned.
            textView.post(this::openTarget);
        }
    }

    private void openTarget() {
        startActivity(new Intent(this, getTargetActivityClass()));
        // Finishing removes the launch screen, so Back from the target does not return to it.
        finish();
    }
}
