/*
 * Builds and paints a speech-bubble arrow whose tip is cut to a short straight edge. drawBubble
 * rebuilds bubblePath from the stored dp-converted sizes and a zone, and drawClipped fills the
 * view through it. The outline runs from the base through a curved shoulder to the flat tip, then
 * repeats the shoulder mirrored about the view's horizontal centre. The whole shape is then turned
 * toward one of four sides.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

public class SpeechBubbleEffect extends BaseEffect {

    private final Context context;

    public SpeechBubbleEffect(Context context) {
        this.context = context;
    }

    // Places both control offsets within the span starting at start; if they overlap they meet in the middle.
    private float[] placeControls(float start, float span, float[] arr) {
        // With start 76, span 16 and offsets 8 and 8, both land at 84; offsets whose sum exceeds
        // the span are pulled to one shared point.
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
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Stored in pixels; drawBubble adds 8dp to each padding and 16dp to arrowSize.
     */
    private float arrowSize, rightPadding, topPadding, bottomPadding, leftPadding;

    public void setDimensions(int arrowSize, int rightPadding, int topPadding, int bottomPadding, int leftPadding) {
        this.arrowSize = dpToPx(arrowSize);
        this.rightPadding = dpToPx(rightPadding);
        this.topPadding = dpToPx(topPadding);
        this.bottomPadding = dpToPx(bottomPadding);
        this.leftPadding = dpToPx(leftPadding);
    }

    private final Path bubblePath = new Path();

    public void drawClipped(Canvas canvas, int width, int height, Paint paint) {
        // Only the area inside the last built bubblePath shows; before any drawBubble call the
        // path is empty.
        canvas.save();
        canvas.clipPath(bubblePath);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }

    public void setLeftPadding(int padding) {
        this.leftPadding = dpToPx(padding);
    }

    public void setTopPadding(int padding) {
        this.topPadding = dpToPx(padding);
    }

    public void setRightPadding(int padding) {
        this.rightPadding = dpToPx(padding);
    }

    public void setBottomPadding(int padding) {
        this.bottomPadding = dpToPx(padding);
    }

    public void setArrowSize(int size) {
        this.arrowSize = dpToPx(size);
    }

    public void drawBubble(int zone, int width, int height, float y) {
        // Example: with density 1, arrowSize 8 and zero paddings, arrowHeight and arrowWidth are
        // 24 and each outer padding is 8. innerPaddingLeft = min(8, 19.2) = 8, the half-width of
        // the flat tip.
        float arrowHeight = this.arrowSize + dpToPx(16), arrowWidth = this.arrowSize + dpToPx(16), outerPaddingTop = topPadding + dpToPx(8), outerPaddingRight = rightPadding + dpToPx(8), outerPaddingBottom = bottomPadding + dpToPx(8), outerPaddingLeft = leftPadding + dpToPx(8), innerPaddingLeft = Math.min(outerPaddingTop, 0.8f * arrowHeight);
        float[] base = new float[2];
        base[0] = (width - arrowWidth * 2) / 2;
        base[1] = y;

        float[] tip = new float[2];
        tip[0] = width / 2f;
        // The tip's depth below y comes from outerPaddingRight; outerPaddingTop instead sets the
        // flat tip's half-width.
        tip[1] = y + outerPaddingRight;

        float[] tipStart = new float[2];
        tipStart[0] = tip[0] - innerPaddingLeft;
        tipStart[1] = tip[1];

        float[] tipEnd = new float[2];
        tipEnd[0] = tip[0] + innerPaddingLeft;
        tipEnd[1] = tip[1];

        // base[0] + spanArr equals tipStart[0] because arrowHeight equals arrowWidth, so the
        // placed controls stay between the base and the flat tip; in the example spanArr is 16.
        float spanArr = arrowHeight - innerPaddingLeft;

        float[] controls = new float[2];
        // Each cap is 80% of spanArr, 12.8 in the example, so both controls stay 8.
        controls[0] = Math.min(outerPaddingBottom, 0.8f * spanArr);
        controls[1] = Math.min(outerPaddingLeft, 0.8f * spanArr);

        // Writes the placed control offsets back into controls, which the quads below rely on.
        placeControls(base[0], spanArr, controls);

        float[] middle = new float[2];
        // With width 200, the example gives base x 76, both controls 84, middle x 84 and tipStart
        // x 92.
        middle[0] = (controls[1] - controls[0]) / 2 + controls[0];
        middle[1] = (tip[1] - base[1]) / 2 + base[1];

        // Left half of the outline, then mirrored around tip[0] for the right half.
        bubblePath.reset();
        bubblePath.moveTo(base[0], base[1]);
        bubblePath.quadTo(controls[0], base[1], middle[0], middle[1]);
        bubblePath.quadTo(controls[1], tipStart[1], tipStart[0], tipStart[1]);
        // All three points share tip[1], so this curve is a straight edge from tipStart to tipEnd.
        bubblePath.quadTo(tip[0], tip[1], tipEnd[0], tipEnd[1]);
        bubblePath.quadTo(tip[0] + (tip[0] - controls[1]), tip[1], tip[0] + (tip[0] - middle[0]), middle[1]);
        bubblePath.quadTo(tip[0] + (tip[0] - controls[0]), base[1], tip[0] + (tip[0] - base[0]), base[1]);
        bubblePath.close();

        Matrix matrix = new Matrix();
        // Rotation is about (width/2, y). Zone 1 puts the base at x = y, mid-height, tip pointing
        // right. Zone 2 puts it at height - y, pointing up. Zone 3 puts it at x = width - y,
        // pointing left. Other zones keep the downward arrow at y.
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

}
