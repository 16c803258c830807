// Stand-in for the StoryView library class StoryView.
// It draws a ring around its bounds with one arc per story, green while unseen and grey
// once seen; a tap marks all stories seen. It downloads and shows no images and opens no
// story viewer.
package xute.storyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class StoryView extends View {

    private static final int UNSEEN_COLOR = 0xFF25D366;
    private static final int SEEN_COLOR = 0xFF9E9E9E;
    private static final float STROKE_DP = 2.5f;
    private static final float GAP_DEGREES = 8f;

    private final ArrayList<StoryModel> stories = new ArrayList<StoryModel>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    // Stories are only ever marked seen or unseen all together, so one flag covers them.
    private boolean seen;

    public StoryView(Context context) {
        this(context, null);
    }

    public StoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setImageUris(ArrayList<StoryModel> imageUris) {
        stories.clear();
        if (imageUris != null) {
            stories.addAll(imageUris);
        }
        invalidate();
    }

    public void resetStoryVisits() {
        seen = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        seen = true;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = stories.size();
        if (count == 0) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        float size = Math.min(right - left, bottom - top);
        if (size <= 0) {
            return;
        }
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        ring.set(centerX - size / 2f, centerY - size / 2f,
                centerX + size / 2f, centerY + size / 2f);

        paint.setColor(seen ? SEEN_COLOR : UNSEEN_COLOR);
        float segment = 360f / count;
        float gap = count > 1 ? Math.min(GAP_DEGREES, segment / 2f) : 0f;
        for (int i = 0; i < count; i++) {
            float startAngle = -90f + i * segment + gap / 2f;
            canvas.drawArc(ring, startAngle, segment - gap, false, paint);
        }
    }
}
