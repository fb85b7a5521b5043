// Stand-in for com.meg7.widget.CustomShapeImageView: an ImageView that, with shape 3 (SVG), draws its image only inside an SVG raw resource.
package com.meg7.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class CustomShapeImageView extends ImageView {

    private static final int SHAPE_SVG = 3;

    private int shape;
    private int svgRawResourceId;
    private Bitmap mask;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomShapeImageView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The XML attributes are ignored here, so shape and SVG come only from the setters, unlike the
     * library's view, which reads them from the layout.
     */
    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShape(int shape) {
        this.shape = shape;
        mask = null;
    }

    public void setSvgRawResourceId(int resId) {
        svgRawResourceId = resId;
        mask = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every shape other than 3 draws the image unmasked in this stub, whereas the library also
        // clips circles and rectangles.
        if (shape != SHAPE_SVG || svgRawResourceId == 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        if (mask == null) {
            mask = createMask(getWidth(), getHeight());
        }
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(count);
    }

    /** The SVG drawn stretched over the whole view; its opaque parts are where the image shows. */
    private Bitmap createMask(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            SVG svg = SVG.getFromResource(getResources(), svgRawResourceId);
            if (svg.getDocumentViewBox() == null) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            }
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.STRETCH);
            svg.setDocumentWidth(w);
            svg.setDocumentHeight(h);
            svg.renderToCanvas(new Canvas(bitmap));
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
