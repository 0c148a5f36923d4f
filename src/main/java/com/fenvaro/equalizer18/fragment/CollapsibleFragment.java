/*
 * Base for panels whose title row toggles between a full layout and a compact preview. Both
 * subclasses here call super.initViews first, which finds the shared views such as subtitleText,
 * picks the expanded height from the fragment tag, shows the current state and listens to the
 * title row; they also call super.onViewClick so the toggle keeps working. An accepted title tap
 * runs a 300 ms animation that cross-fades both layouts and grows or shrinks openLayout's height,
 * after which applyVisibility fixes the final visibility. expanded holds the target state and is
 * flipped right after the animation is started.
 */
package com.fenvaro.equalizer18.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.fragment.BaseFragment;
import lib.common.ui.util.DensityUtil;
import equalizer.bass.volume.R;

public abstract class CollapsibleFragment extends BaseFragment {
    protected ViewGroup openLayout;
    protected LinearLayout titleLayout;
    protected TextView titleText, subtitleText;
    protected ViewGroup previewLayout;
    protected ImageView arrowView;
    /**
     * Starts false, so a newly created panel shows the preview.
     */
    private boolean expanded;
    private AnimatorSet toggleAnimator;
    /**
     * Pixel height openLayout animates to when expanding and from when collapsing.
     */
    private int expandedHeight;

    private long lastToggleTime = 0;

    private boolean isClickAllowed() {
        // Accepts at most one tap per 300 ms; rejected taps do not move the window. Example: taps
        // at 1000 and 1200 ms give true then false, and a tap at 1300 ms gives true.
        long now = System.currentTimeMillis();
        if (now - lastToggleTime >= 300) {
            lastToggleTime = now;
            return true;
        }
        return false;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toggleAnimator != null && toggleAnimator.isRunning()) {
            // end() jumps the animation to its final values and runs onAnimationEnd, so the final
            // visibility is still applied.
            toggleAnimator.end();
        }
    }

    @Override
    public void initViews(View view) {
        openLayout = view.findViewById(R.id.open_layout);
        titleLayout = view.findViewById(R.id.title_layout);
        titleText = view.findViewById(R.id.tv_title);
        subtitleText = view.findViewById(R.id.tv_subtitle);
        previewLayout = view.findViewById(R.id.preview);
        arrowView = view.findViewById(R.id.iv_down);

        titleText.setSelected(true);
        subtitleText.setSelected(true);

        // The expanded panel height depends on which fragment this is, identified by its tag
        expandedHeight = DensityUtil.dpToPx(getContext(), 450f);
        if (TextUtils.equals(getTag(), "equalizerFragment")) {
            expandedHeight = DensityUtil.dpToPx(getContext(), 450f);
        } else if (TextUtils.equals(getTag(), "bassFragment")) {
            expandedHeight = DensityUtil.dpToPx(getContext(), 180f);
        } else if (TextUtils.equals(getTag(), "virtualizerFragment")) {
            expandedHeight = DensityUtil.dpToPx(getContext(), 180f);
        } else if (TextUtils.equals(getTag(), "boosterFragment")) {
            expandedHeight = DensityUtil.dpToPx(getContext(), 285f);
        }

        // Applies the current flag without animation: the preview on first creation.
        refreshVisibility();

        setClickListenerOn(titleLayout);
    }

    @Override
    public void onViewClick(View v, int viewId) {
        if (viewId == R.id.title_layout) {
            if (isClickAllowed()) {
                // The target is passed as an argument because the field is flipped only after the
                // call.
                animateToggle(!expanded);
                setExpanded(!expanded);
            }
        }
    }

    protected void refreshVisibility() {
        applyVisibility(expanded);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void animateToggle(boolean expand) {
        // Does nothing before the fragment is attached or before initViews has found both layouts.
        if (getContext() == null || openLayout == null || previewLayout == null) return;

        ObjectAnimator animOpen, animPreview;
        ValueAnimator heightAnimator;

        if (expand) {
            animOpen = ObjectAnimator.ofFloat(openLayout, "alpha", 0f, 1f);
            animPreview = ObjectAnimator.ofFloat(previewLayout, "alpha", 1f, 0f);
            heightAnimator = ValueAnimator.ofInt(0, expandedHeight);
        } else {
            animOpen = ObjectAnimator.ofFloat(openLayout, "alpha", 1f, 0f);
            animPreview = ObjectAnimator.ofFloat(previewLayout, "alpha", 0f, 1f);
            heightAnimator = ValueAnimator.ofInt(expandedHeight, 0);
        }

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Each frame writes the animated height into openLayout's layout params; setting
                // them again triggers the relayout.
                ViewGroup.LayoutParams lp = openLayout.getLayoutParams();
                lp.height = val;
                openLayout.setLayoutParams(lp);
            }
        });

        if (toggleAnimator != null && toggleAnimator.isRunning()) {
            // A toggle during a running one first finishes the old set, applying its end
            // visibility, then the new one starts from its own start values, such as height 0 when
            // expanding.
            toggleAnimator.end();
        }

        toggleAnimator = new AnimatorSet();
        toggleAnimator.playTogether(animOpen, animPreview, heightAnimator);

        toggleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The incoming layout is shown at start so its fade-in is visible; the outgoing
                // one is hidden only when applyVisibility runs at the end.
                if (expand) {
                    openLayout.setVisibility(View.VISIBLE);
                } else {
                    previewLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyVisibility(expand);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        toggleAnimator.setDuration(300).start();
    }

    protected void applyVisibility(boolean expand) {
        // Each view is null-checked because this runs from refreshVisibility as well as at the end
        // of an animation.
        if (expand) {
            if (openLayout != null) {
                openLayout.setVisibility(View.VISIBLE);
            }
            if (previewLayout != null) {
                previewLayout.setVisibility(View.GONE);
            }
            if (arrowView != null) {
                arrowView.setSelected(true);
            }
        } else {
            if (openLayout != null) {
                openLayout.setVisibility(View.GONE);
            }
            if (previewLayout != null) {
                previewLayout.setVisibility(View.VISIBLE);
            }
            if (arrowView != null) {
                arrowView.setSelected(false);
            }
        }
    }
}
