/*
 * An ImageView that keeps a layer bitmap the size of the view and draws it over the picture in
 * onDraw. Each touch-down rebuilds the paint from color and erase, and every move and the up
 * extend one path, which is drawn onto the layer each time. The layer is created in onSizeChanged,
 * so strokes and resetDrawing can only work after layout, and any size change replaces the layer
 * and loses what was painted.
 */
package com.Bridaren.Lab.PIPCamera.Pip_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The mosaic tool: the picture, with the strokes painted over it by finger. The brush "BLUR"
 * paints pixelated blocks of the picture itself, an "assets://pip_Pattern/..." brush paints that
 * pattern tiled, and erase mode clears what was painted.
 */
public class Pip_DrawingView extends ImageView {
    /**
     * Holds only the strokes; the picture stays in the drawable and is never changed.
     */
    public Bitmap layer;
    public Canvas layerCanvas;
    public Path path = new Path();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Either "BLUR" or an image URI that the image loader can load synchronously.
     */
    public String color = "BLUR";
    public boolean erase;
    /**
     * Width of a mosaic block in view pixels.
     */
    public int blockSize = 12;

    public Pip_DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY makes the picture fill the view exactly, so it lines up with the block bitmap
        // that preparePaint builds at the view's size.
        setScaleType(ScaleType.FIT_XY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBrushSize(float size) {
        paint.setStrokeWidth(size);
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void resetDrawing() {
        layer.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
    }

    /**
     * Sets the paint for the stroke that starts now, from the brush and the erase mode.
     */
    public void preparePaint() {
        if (erase) {
            paint.setShader(null);
            // CLEAR turns covered layer pixels transparent so the picture shows through again; the
            // source colour and shader play no part in it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            return;
        }
        paint.setXfermode(null);
        if ("BLUR".equals(color)) {
            Bitmap picture = ((BitmapDrawable) getDrawable()).getBitmap();
            // Shrinks the picture without filtering to one pixel per block, e.g. a 720x960 view
            // with block 12 gives 60x80, then scales it back up unfiltered so each pixel becomes a
            // 12x12 square. max(1, ...) keeps a view smaller than one block from asking for a
            // zero-size bitmap.
            Bitmap blocks = Bitmap.createScaledBitmap(picture, Math.max(1, getWidth() / blockSize),
                    Math.max(1, getHeight() / blockSize), false);
            // CLAMP is enough here because the shader bitmap is exactly the view's size, the same
            // coordinates the path is drawn in.
            paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(blocks, getWidth(), getHeight(), false),
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // REPEAT tiles the pattern over the whole layer; the pattern is loaded synchronously
            // on every touch-down.
            paint.setShader(new BitmapShader(ImageLoader.getInstance().loadImageSync(color),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                preparePaint();
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The path keeps every point since the down, so each move draws the whole stroke
                // again, and the up adds the last point.
                path.lineTo(event.getX(), event.getY());
                layerCanvas.drawPath(path, paint);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the strokes appear above the picture.
        canvas.drawBitmap(layer, 0, 0, null);
    }
}
