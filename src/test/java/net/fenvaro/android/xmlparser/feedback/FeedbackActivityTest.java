/*
 * Checks under Robolectric that FeedbackActivity.start passes the night mode on to the activity it
 * starts. It also checks that sending typed text starts a mailto SENDTO intent carrying that text
 * and then finishes the feedback activity.
 */
package net.fenvaro.android.xmlparser.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import equalizer.bass.volume.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackGoesOutAsAnEmail() {
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedbackActivity.start(main, AppCompatDelegate.MODE_NIGHT_YES);
        // Robolectric does not launch started activities, so the intent that start sent is read
        // back from main's shadow and used to build the feedback activity by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, feedback.getDelegate().getLocalNightMode());

        ((EditText) feedback.findViewById(R.id.promo_feedback_text)).setText("More presets please");
        feedback.findViewById(R.id.promo_feedback_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        // startsWith rather than equals lets the test pass when the activity adds text after the
        // typed message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More presets please"));
        assertTrue(feedback.isFinishing());
    }
}
