/*
 * Drives BandAdapter's equalizer rows and the bass panel's ArcSeekbar knobs with synthetic touches
 * and direct calls. The first test binds one row, gives it a real size, and drags its thumb to the
 * top. It then checks the listener's event order and the signed level label. The second test
 * inflates fragment_bass, checks the max values read from the layout, and checks how progress maps
 * to a reported value and a percentage.
 */
package com.fenvaro.equalizer18.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.equalizer18.view.ArcSeekbar;
import com.fenvaro.equalizer18.view.EqSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class BandAdapterTest {

    /**
     * Robolectric's application context is used to inflate the rows and the panel.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one MotionEvent whose down time and event time are both now, with meta state 0. It
     * sends the event through dispatchTouchEvent so that the view's own touch handling runs.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingABandReportsItsLevel() {
        // Two labels give the adapter two positions, and position 1 ("230Hz") is the one bound
        // below.
        BandAdapter adapter = new BandAdapter(new String[]{"60Hz", "230Hz"});
        List<String> events = new ArrayList<>();
        adapter.setListener(new BandAdapter.OnBandChangeListener() {
            @Override
            public void onSeekStart() {
                events.add("start");
            }

            @Override
            public void onSeekChanged(EqSeekbar eqSeekbar, int progress, boolean fromUser, int position) {
                events.add("changed " + position + " " + fromUser);
            }

            @Override
            public void onSeekStop(EqSeekbar eqSeekbar, int position) {
                events.add("stop " + position);
            }
        });
        // Bands are enabled before binding so that the bound bar accepts the drag; the end of the
        // test covers the disabled case.
        adapter.setBandsEnabled(true);
        // A bare FrameLayout serves as the parent, and 0 is passed as the view type.
        BandAdapter.BandViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        View item = holder.itemView;
        // The width is exactly 40 and the height is left unspecified so the row picks its own.
        // Without measure and layout the bar would have zero size, and touch coordinates could not
        // map to progress.
        item.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        EqSeekbar seekbar = item.findViewById(R.id.eqSeekbar);
        // eqMax="3000" in item_eqseekbar; level 0 sits at 1500, in the middle of the bar.
        assertEquals(3000, seekbar.getMax());
        assertEquals(1500, seekbar.getProgress());

        // The drag starts at the vertical middle, where level 0 sits, and moves to y = 0, the top
        // of the bar. The check against 2800 rather than 3000 leaves room for padding.
        float middle = seekbar.getHeight() / 2f;
        touch(seekbar, MotionEvent.ACTION_DOWN, seekbar.getWidth() / 2f, middle);
        touch(seekbar, MotionEvent.ACTION_MOVE, seekbar.getWidth() / 2f, 0);
        touch(seekbar, MotionEvent.ACTION_UP, seekbar.getWidth() / 2f, 0);

        assertTrue(seekbar.getProgress() > 2800);
        // Integer division turns progress into a level: 3000 gives (3000 - 1500) / 100 = 15, shown
        // as "+15", and 2850 gives 13.
        int level = (seekbar.getProgress() - 1500) / 100;
        assertEquals("+" + level, ((TextView) item.findViewById(R.id.tv_value)).getText().toString());
        // The event must carry the bound adapter position 1 and fromUser true.
        assertTrue(events.contains("changed 1 true"));
        // The stop event must be the last one recorded.
        assertEquals("stop 1", events.get(events.size() - 1));

        // A touch on a disabled bar asks for the "turn on" hint.
        seekbar.setEnabled(false);
        // The touch lands at (0, 0), and only the listener's start callback records anything.
        touch(seekbar, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("start", events.get(events.size() - 1));
    }

    @Test
    public void knobReadsItsScaleFromTheLayout() {
        // The layout is inflated with a null parent, so it is not attached to any window.
        View panel = LayoutInflater.from(context).inflate(R.layout.fragment_bass, null);
        ArcSeekbar knob = panel.findViewById(R.id.seekBar);
        ArcSeekbar preview = panel.findViewById(R.id.seekbar_close);
        // Both knobs take a max of 1000 from the layout, so progress runs from 0 to 1000.
        assertEquals(1000, knob.getMax());
        assertEquals(1000, preview.getMax());
        // arcTouchEnabled="false": the preview knob takes no touch.
        assertFalse(preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        List<Integer> reported = new ArrayList<>();
        knob.setOnProgressChangedListener(new ArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                reported.add(progress);
            }

            @Override
            public void onStartTrackingTouch(ArcSeekbar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ArcSeekbar seekBar) {
            }
        });
        // A programmatic setProgress still reaches the listener. The percentage works out as 600
        // of 1000, which is 60.
        knob.setProgress(600);
        assertEquals(600, (int) reported.get(reported.size() - 1));
        assertEquals(60, knob.getPercentage());
    }
}
