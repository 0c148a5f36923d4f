/*
 * Builds and paints an arrow-shaped bubble whose sizes are dp values converted to pixels.
 * drawBubble rebuilds the shared bubblePath from the stored sizes and a zone. It traces the left
 * half with quadratic curves, mirrors it about the view's horizontal centre, then turns the shape
 * toward one of four sides. drawClipped paints through whatever path drawBubble last built, so
 * nothing shows before the first drawBubble call.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

public class BubbleEffect extends BaseEffect {

    private final Context context;

    public BubbleEffect(Context context) {
        this.context = context;
    }

    // Places both control offsets within the span starting at start; if they overlap they meet in the middle.
    private float[] placeControls(float start, float span, float[] arr) {
        // Mutates arr in place. With start 10, span 20 and offsets 8 and 6, they fit (14 ≤ 20) and
        // become 18 and 24. Offsets 15 and 15 overlap by 10 and both become 20.
        float v1 = arr[0];
        float v2 = arr[1];
        if (v1 + v2 <= span) {
            arr[0] = v1 + start;
            arr[1] = span + start - v2;
        } else {
            arr[0] = v1 + start - ((v1 + v2) - span) / 2;
            arr[1] = arr[0];
        }
        return arr;
    }

    private int dpToPx(float dp) {
        // The cast truncates, so 3dp at density 1.5 gives 4px, not 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    private float arrowSize, topPadding, rightPadding, bottomPadding;

    public void setDimensions(int arrowSize, int topPadding, int rightPadding, int bottomPadding) {
        this.arrowSize = dpToPx(arrowSize);
        this.topPadding = dpToPx(topPadding);
        this.rightPadding = dpToPx(rightPadding);
        this.bottomPadding = dpToPx(bottomPadding);
    }

    private final Path bubblePath = new Path();

    public void drawClipped(Canvas canvas, int width, int height, Paint paint) {
        canvas.save();
        canvas.clipPath(bubblePath);
        // The rectangle covers the whole view; only the part inside bubblePath is painted.
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }



    public void drawBubble(int zone, int width, int height, float y) {
        // Example: with density 1, arrowSize 8 and zero paddings, arrowWidth is 16 and each outer
        // padding is 8.
        float arrowWidth = this.arrowSize + dpToPx(8), outerPaddingTop = topPadding + dpToPx(8),
                outerPaddingRight = rightPadding + dpToPx(8), outerPaddingBottom = bottomPadding + dpToPx(8);

        float[] base = new float[2];
        // base starts arrowWidth left of the centre, so the arrow spans twice arrowWidth centred
        // on width/2; width 200 gives base x 84.
        base[0] = (width - arrowWidth * 2) / 2f;
        base[1] = y;

        float[] tip = new float[2];
        tip[0] = width / 2f;
        tip[1] = y + outerPaddingTop;

        float[] controls = new float[2];
        // Each control offset is capped at 80% of arrowWidth, so placeControls can reconcile them within
        // that span.
        controls[0] = Math.min(outerPaddingRight, arrowWidth * 4 / 5f);
        controls[1] = Math.min(outerPaddingBottom, arrowWidth * 4 / 5f);

        // The return value is unused because the placed offsets land in controls; in the example
        // both become 92, since 8 + 8 fits the span of 16.
        placeControls(base[0], arrowWidth, controls);

        float[] middle = new float[2];
        // middle lies halfway between the two placed control x values and halfway down from y to
        // the tip.
        middle[0] = (controls[1] - controls[0]) / 2 + controls[0];
        middle[1] = (tip[1] - base[1]) / 2 + base[1];

        // Left half of the outline, then mirrored around tip[0] for the right half.
        bubblePath.reset();
        bubblePath.moveTo(base[0], base[1]);
        bubblePath.quadTo(controls[0], base[1], middle[0], middle[1]);
        // The tip is at the centre of the width, outerPaddingTop below y.
        bubblePath.quadTo(controls[1], tip[1], tip[0], tip[1]);
        bubblePath.quadTo(tip[0] + (tip[0] - controls[1]), tip[1], tip[0] + (tip[0] - middle[0]), middle[1]);
        bubblePath.quadTo(tip[0] + (tip[0] - controls[0]), base[1], tip[0] + (tip[0] - base[0]), base[1]);
        bubblePath.close();

        Matrix matrix = new Matrix();
        // Each case rotates about (width/2, y) and then shifts. Zone 1 puts the base at x = y,
        // mid-height, with the tip pointing right. Zone 2 puts it at height - y, pointing up. Zone
        // 3 puts it at x = width - y, pointing left. Zone 0 and any other value keep the downward
        // arrow at y.
        switch (zone) {
            case 1:
                matrix.setRotate(-90, tip[0], base[1]);
                bubblePath.transform(matrix);
                bubblePath.offset(y - width / 2f, height / 2f - y);
                break;
            case 2:
                matrix.setRotate(180, tip[0], base[1]);
                bubblePath.transform(matrix);
                bubblePath.offset(0, height - 2 * y);
                break;
            case 3:
                matrix.setRotate(90, tip[0], base[1]);
                bubblePath.transform(matrix);
                bubblePath.offset(width / 2f - y, height / 2f - y);
                break;
        }
    }

    public void setBottomPadding(int padding) {
        this.bottomPadding = dpToPx(padding);
    }

    public void setTopPadding(int padding) {
        this.topPadding = dpToPx(padding);
    }

    public void setRightPadding(int padding) {
        this.rightPadding = dpToPx(padding);
    }

    public void setArrowSize(int size) {
        this.arrowSize = dpToPx(size);
    }
}
