/*
 * Builds the settings screen around a live MarqueeView preview. Each control writes straight into
 * the preview and then calls saveSettings, so the preview is both what is shown and what is
 * stored. Seek bars are wired through bindSeekBar, which also records them so that showSwitchState
 * can recolour them for the on/off state. showCutout rebuilds the size bars whenever the cut-out
 * type changes. The joystick and the position buttons move the circle or pill cut-out, and the
 * final joystick position is saved on release.
 */
package com.fenvaro.marquee.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.marquee.ColorTheme;
import com.fenvaro.marquee.util.DrawableTints;
import com.fenvaro.marquee.view.MarqueeView;
import com.fenvaro.marquee.view.SteeringWheelView;

import java.util.ArrayList;
import java.util.List;

import equalizer.bass.volume.R;
import lib.common.ui.util.DensityUtil;

/**
 * The marquee settings screen: on/off, speed, border width, corner radius, the three colours, the
 * cut-out with its sizes and position, over a live preview. Every change is saved at once.
 */
public class MarqueeSettings3Activity extends AppCompatActivity {

    /**
     * Indexed by cut-out type, so entry i must be the button for MarqueeView's type constant i
     * (none 0 through notch 4).
     */
    private static final int[] CUTOUT_BUTTONS = {R.id.rb_cutout_none, R.id.rb_cutout_circle,
            R.id.rb_cutout_pill, R.id.rb_cutout_drop, R.id.rb_cutout_notch};
    /**
     * Size label arrays per cut-out type, in the same order as CUTOUT_BUTTONS. The 0 marks the
     * type with no sizes, for which showCutout builds no bars.
     */
    private static final int[] SIZE_LABELS = {0, R.array.marquee_circle_sizes,
            R.array.marquee_pill_sizes, R.array.marquee_drop_sizes, R.array.marquee_notch_sizes};
    /**
     * Upper bound of every size bar, in the dp units the preview stores.
     */
    private static final int MAX_SIZE_DP = 40;

    private ColorTheme theme;
    private MarqueeView preview;
    private ImageView switchView;
    private final View[] swatches = new View[3];
    /**
     * Index of the swatch whose gradient colour the hue bar edits.
     */
    private int selectedColor;
    private LinearLayout sizeLayout;
    private View positionLayout;
    /**
     * The bars that showSwitchState recolours. showCutout unregisters its size bars here before it
     * removes them.
     */
    private final List<SeekBar> seekBars = new ArrayList<>();

    private interface ProgressListener {
        void onProgress(int progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marquee_settings);
        theme = ColorTheme.current();
        preview = findViewById(R.id.marquee_preview);
        switchView = findViewById(R.id.iv_marquee_switch);
        sizeLayout = findViewById(R.id.cutout_sizes);
        positionLayout = findViewById(R.id.position_layout);

        findViewById(R.id.tv_marquee_title).setBackgroundColor(theme.primaryColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(theme.primaryColor);
        }
        // Theme flags decide which of the speed, width and radius rows appear at all.
        findViewById(R.id.speed_layout).setVisibility(theme.speedEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.width_layout).setVisibility(theme.widthEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.radius_layout).setVisibility(theme.radiusEnabled ? View.VISIBLE : View.GONE);

        switchView.setOnClickListener(v -> {
            // Flips the preview's flag and stores it, then showSwitchState brings the icon, the
            // bar tints and the animation in line with it.
            preview.setMarqueeEnabled(!preview.isMarqueeEnabled());
            preview.saveSettings();
            showSwitchState();
        });
        // Speed 1..10 and width 1..20 dp sit on bars that start at 0.
        bindSeekBar(findViewById(R.id.sb_speed), preview.getSpeed() - 1, p -> preview.setSpeed(p + 1));
        bindSeekBar(findViewById(R.id.sb_width), preview.getBorderWidth() - 1, p -> preview.setBorderWidth(p + 1));
        bindSeekBar(findViewById(R.id.sb_radius), preview.getCornerRadius(), preview::setCornerRadius);

        swatches[0] = findViewById(R.id.color_first);
        swatches[1] = findViewById(R.id.color_second);
        swatches[2] = findViewById(R.id.color_third);
        for (int i = 0; i < swatches.length; i++) {
            final int slot = i;
            swatches[i].setOnClickListener(v -> {
                selectedColor = slot;
                showColors();
            });
        }
        // The hue bar's progress is used as a hue in degrees at full saturation and value. The bar
        // starts at 0 rather than at the current colour.
        bindSeekBar(findViewById(R.id.sb_hue), 0,
                hue -> preview.setColor(selectedColor, Color.HSVToColor(new float[]{hue, 1f, 1f})));
        showColors();

        RadioGroup cutoutGroup = findViewById(R.id.rg_cutout);
        // The button is checked before the listener is attached, so restoring the saved type
        // neither saves nor rebuilds. showCutout then builds the bars once by hand.
        cutoutGroup.check(CUTOUT_BUTTONS[preview.getCutoutType()]);
        showCutout();
        cutoutGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked button id back to its type index. An id that matches no entry
            // leaves the type unchanged, but the settings are still saved.
            for (int type = 0; type < CUTOUT_BUTTONS.length; type++) {
                if (CUTOUT_BUTTONS[type] == checkedId) {
                    preview.setCutoutType(type);
                }
            }
            preview.saveSettings();
            showCutout();
        });

        findViewById(R.id.btn_position_start).setOnClickListener(v -> moveToZone(0));
        findViewById(R.id.btn_position_center).setOnClickListener(v -> moveToZone(1));
        findViewById(R.id.btn_position_end).setOnClickListener(v -> moveToZone(2));
        SteeringWheelView wheel = findViewById(R.id.steering_wheel);
        // Press, move and release map to startMove, setMoveSpeed and stopMove. On release,
        // stopMove must run before saveSettings, because it copies the effect's position into the
        // offsets that saveSettings writes.
        wheel.setOnPositionChangeListener(new SteeringWheelView.OnPositionChangeListener() {
            @Override
            public void onPress() {
                preview.startMove();
            }

            @Override
            public void onPositionChanged(double x, double y) {
                preview.setMoveSpeed(x, y);
            }

            @Override
            public void onRelease() {
                preview.stopMove();
                preview.saveSettings();
            }
        });

        // Runs last, so the bars bound above get tinted and the preview starts or stops to match
        // the saved switch.
        showSwitchState();
    }

    /**
     * Zone 0, 1 or 2 is the start, centre or end third of the top edge. Only circle and pill
     * cut-outs move.
     */
    private void moveToZone(int zone) {
        preview.moveCutoutToZone(zone);
        preview.saveSettings();
    }

    /**
     * Progress is set before the listener is attached, so the initial value does not trigger a
     * save. Every later change, whether from the user or from code, goes through the listener and
     * is saved at once, and the hue bar also refreshes the swatches.
     */
    private void bindSeekBar(SeekBar bar, int progress, final ProgressListener listener) {
        bar.setProgress(progress);
        seekBars.add(bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                listener.onProgress(value);
                preview.saveSettings();
                if (seekBar.getId() == R.id.sb_hue) {
                    showColors();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showSwitchState() {
        boolean on = preview.isMarqueeEnabled();
        switchView.setImageResource(on ? theme.switchOnResource : theme.switchOffResource);
        // Covers every registered bar, including the size bars currently shown.
        for (SeekBar bar : seekBars) {
            tint(bar, on);
        }
        if (on) {
            preview.start();
        } else {
            preview.stop();
        }
    }

    private void tint(SeekBar bar, boolean on) {
        // mutate gives this bar its own drawable state, so tinting it does not recolour other bars
        // built from the same resource.
        Drawable track = bar.getProgressDrawable().mutate();
        if (track instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) track;
            // Only a layered progress drawable is split into background and progress tints, and
            // missing layers are skipped.
            Drawable background = layers.findDrawableByLayerId(android.R.id.background);
            Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
            if (background != null) DrawableTints.applyTint(background, theme.progressBackgroundColor);
            if (progress != null) DrawableTints.applyTint(progress, on ? theme.progressOnColor : theme.progressOffColor);
        }
        DrawableTints.applyTint(bar.getThumb().mutate(), on ? theme.thumbOnColor : theme.thumbOffColor);
    }

    private void showColors() {
        int[] colors = preview.getColors();
        // Every swatch gets a 3 dp stroke, transparent on the unselected ones, so all keep the
        // same size and only the selected one shows a ring.
        int stroke = DensityUtil.dpToPx(this, 3);
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(colors[i]);
            swatch.setStroke(stroke, i == selectedColor ? theme.selectedColor : Color.TRANSPARENT);
            swatches[i].setBackground(swatch);
        }
    }

    private void showCutout() {
        int type = preview.getCutoutType();
        // The position buttons are shown only for the two cut-outs that can move.
        positionLayout.setVisibility(type == MarqueeView.CUTOUT_CIRCLE || type == MarqueeView.CUTOUT_PILL
                ? View.VISIBLE : View.GONE);
        // Walks the children backwards and unregisters the size bars before the views are removed,
        // so seekBars does not keep detached bars.
        for (int i = sizeLayout.getChildCount() - 1; i >= 0; i--) {
            if (sizeLayout.getChildAt(i) instanceof SeekBar) {
                seekBars.remove(sizeLayout.getChildAt(i));
            }
        }
        sizeLayout.removeAllViews();
        if (SIZE_LABELS[type] == 0) {
            return;
        }
        // The label array's length decides how many bars are built, so it must not exceed that
        // type's size count (1 for circle, 2 for pill, 4 for drop, 5 for notch).
        String[] labels = getResources().getStringArray(SIZE_LABELS[type]);
        int[] sizes = preview.getCutoutSizes();
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(this);
            label.setText(labels[i]);
            label.setTextColor(Color.WHITE);
            sizeLayout.addView(label);
            SeekBar bar = new SeekBar(this);
            // The max is set before binding, so the starting progress is held within 0..40.
            bar.setMax(MAX_SIZE_DP);
            final int index = i;
            bindSeekBar(bar, sizes[i], p -> preview.setCutoutSize(index, p));
            // New bars take the current on/off tint right away, because showSwitchState only tints
            // when the switch changes.
            tint(bar, preview.isMarqueeEnabled());
            sizeLayout.addView(bar);
        }
    }
}
