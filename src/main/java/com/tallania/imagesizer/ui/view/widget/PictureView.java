/*
 * Keeps one Matrix as the picture's placement: fitView and fillView rebuild it from the drawable's
 * size, while drags and pinches post translations and scales onto it and then run applyMatrix,
 * which pulls edges back inside the view on checked axes. The view should be laid out and hold a
 * drawable before fitView or fillView, since both read the current size. Touches are consumed only
 * when moveable, and a tap that never moved becomes a click on the parent.
 */
package com.tallania.imagesizer.ui.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be fitted or filled into the view, dragged with one finger
 * (when moveable) and pinched (when scaleable). With a check on an axis, a picture at least as
 * large as the view on that axis keeps its edges outside the view.
 */
public class PictureView extends ImageView {

    /**
     * Shared by place, the scale listener and dragging; setImageMatrix runs after each change so
     * the view redraws with it.
     */
    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private int mTouchSlop;

    private boolean moveable;
    private boolean scaleable;
    private boolean checkLeftAndRight;
    private boolean checkTopAndBottom;

    /**
     * downX and downY mark where the gesture began, for the slop test; lastX and lastY hold the
     * previous drag point, for the step to translate.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Set once the finger passes the touch slop or a second finger lands; it stops the lift from
     * counting as a click.
     */
    private boolean moved;

    public PictureView(Context context) {
        super(context);
        init(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling around the pinch focus keeps the point between the fingers still;
                // applyMatrix then pulls the edges back.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }

    public void setIsCheckLeftAndRight(boolean check) {
        checkLeftAndRight = check;
    }

    public void setIsCheckTopAndBottom(boolean check) {
        checkTopAndBottom = check;
    }

    /** The whole picture inside the view, centred. */
    public void fitView() {
        place(false);
    }

    /** The picture covers the view, centred. */
    public void fillView() {
        place(true);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Example: a 2000x2000 picture in a 1000x500 content area gives sx 0.5 and sy 0.25; fit takes
     * 0.25 (500x500, shifted 250 right), fill takes 0.5 (1000x1000, shifted 250 up).
     */
    private void place(boolean fill) {
        Drawable d = getDrawable();
        // Leaves the matrix unchanged when there is no drawable or it has no intrinsic size, as
        // with a plain colour drawable.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float sx = contentWidth() / dw;
        float sy = contentHeight() / dh;
        float scale = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((contentWidth() - dw * scale) / 2, (contentHeight() - dh * scale) / 2);
        setImageMatrix(mMatrix);
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable's bounds through the matrix to find where the picture now sits in
            // content coordinates.
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            int w = contentWidth();
            int h = contentHeight();
            float dx = 0, dy = 0;
            // Example with content width 1000 and a 1200 wide picture: left at 50 gives dx -50;
            // left at -300 puts right at 900, giving dx 100. A picture narrower than the view on
            // an axis is not moved on that axis.
            if (checkLeftAndRight && r.width() >= w) {
                dx = r.left > 0 ? -r.left : (r.right < w ? w - r.right : 0);
            }
            if (checkTopAndBottom && r.height() >= h) {
                dy = r.top > 0 ? -r.top : (r.bottom < h ? h - r.bottom : 0);
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the parent when dragging is off; pinching is off
        // then as well, since the detector is only fed below.
        if (!moveable) {
            return false;
        }
        if (scaleable) {
            // Fed each event before the switch so it can follow all pointers of a pinch.
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch, so the later lift is not taken
                // as a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // keep dragging with the finger that stays down
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // After this event the remaining finger is pointer index 0, so the next MOVE reads
                // it through getX(); resetting lastX and lastY to it avoids a jump.
                lastX = event.getX(index);
                lastY = event.getY(index);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                // No translation while two fingers are down or a pinch is still in progress, so
                // pinches only scale.
                if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                // Movement within the system touch slop, for example 5 px when the slop is 8 px,
                // keeps the gesture a tap.
                if (!moved && Math.hypot(x - downX, y - downY) > mTouchSlop) {
                    moved = true;
                }
                if (moved) {
                    mMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The click goes to the parent, which must be a View for the cast to succeed.
                if (!moved) {
                    ((View) getParent()).performClick();
                }
                break;
        }
        return true;
    }
}
