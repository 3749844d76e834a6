/*
 * Shows one bitmap centred in an Android view, with two draggable handles that mark a vertical
 * band to stretch sideways. init or setStretchImage stores the bitmap and loads the handle images,
 * then places the handles on the band's edges 300 ms later. Each draw scales the image once to
 * fit, centres it, cuts it into left, middle and right strips on its first layout, and paints the
 * band and handles. Dragging moves the handles sideways within the image; on release, updateRects
 * and cropSegments cut the strips again at the handle centres from the bitmap then shown.
 * setStretchProgress widens the middle strip by a percentage, and rebuildBitmap joins the strips
 * into a new bitmap and moves the handles onto its seams.
 */
package com.Bridaren.Lab.PIPCamera.Pip_View;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.Bridaren.Lab.PIPCamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

/**
 * All state lives in public fields shared by the drawing, touch and bitmap methods. init or
 * setStretchImage must run before the first draw, since the lists, paints and bitmap are set only
 * there.
 */
public class Pip_StretchVerticalImageView extends View {

    public Context context;
    public CustomEventListener listener;
    public Bitmap bitmap;
    public Paint backgroundPaint;
    public Paint fillPaint;
    public Paint textPaint;

    public int height;
    public int width;
    /**
     * Half the side of a square handle in pixels. Each handle spans twice this, and its centre
     * (right minus this value) marks a seam; init replaces the 50 with 20dp.
     */
    public int stretchWidth = 50;

    /**
     * The two handles in view coordinates. Which one is on the left is found each time by
     * comparing left edges, because dragging can make them cross.
     */
    public ArrayList<Rect> stretchRects;

    // Touch Points, and the id of the pointer behind each
    public ArrayList<Point> touchPoints;
    /**
     * Kept parallel to touchPoints and selectedRects: entry n of all three lists belongs to the
     * same grabbed handle, so entries are added and removed together.
     */
    public ArrayList<Integer> pointerIds;
    /**
     * Holds the very Rect objects of stretchRects, so moving one moves the handle that is drawn.
     */
    public ArrayList<Rect> selectedRects;

    // Bitmap
    public Bitmap leftImage;
    /**
     * Handle icons from assets. The next four are the strips in bitmap pixels; the scaled middle
     * lives only from setStretch until rebuildBitmap has drawn it.
     */
    public Bitmap rightImage;
    public Bitmap leftBitmap;
    public Bitmap middleBitmap;
    public Bitmap rightBitmap;
    public Bitmap scaledMiddleBitmap;

    // Rects
    public Rect rightRect = new Rect();
    /**
     * These three are crop rects in bitmap pixels set by updateRects. The three areas below are
     * set by initRects, and an all-zero stretchArea tells drawContent to lay out again.
     */
    public Rect leftRect = new Rect();
    public Rect middleRect = new Rect();
    public Rect rightArea = new Rect();
    public Rect leftArea = new Rect();
    public Rect stretchArea = new Rect();

    // Measures
    public int extraWidth = 0;
    /**
     * centerX and centerY are the view centre. offsetX and offsetY place the bitmap's top-left
     * corner in the view and turn view x and y into bitmap x and y.
     */
    public int centerX;
    public int centerY;
    public int offsetX;
    public int offsetY;

    /**
     * Degrees; drawContent rotates the canvas about the view centre only when this is positive.
     */
    public float rotation;
    /**
     * firstLayout lets initRects cut the strips once per image, needsScale lets scaleToFit resize
     * once per image, dragging turns on the band overlay, and drawRect is reused by every frame.
     */
    public boolean firstLayout = true;
    public boolean needsScale = true;
    public boolean dragging = false;
    public Rect drawRect = new Rect();

    public String label = "Stretchable Area";

    /**
     * Last percent given to setStretch.
     */
    public int progress = 0;

    /**
     * Each constructor only keeps the context; init must still be called.
     */
    public Pip_StretchVerticalImageView(Context context) {
        super(context);

        this.context = context;
    }

    public Pip_StretchVerticalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public Pip_StretchVerticalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    public void init(Context context, Bitmap currItem) {

        Log.e("StretchVerticalImageView", "into Init");

        // 20dp via dpToPx. The lists are made anew, so a second call drops old handles and
        // selections.
        stretchWidth = dpToPx(context, 20);
        selectedRects = new ArrayList<Rect>(2);
        touchPoints = new ArrayList<Point>(2);
        pointerIds = new ArrayList<Integer>(2);
        stretchRects = new ArrayList<Rect>();

        backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG
                | Paint.HINTING_ON
                | Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.background));

        fillPaint = new Paint();
        fillPaint.setColor(ContextCompat.getColor(context, R.color.blue_trans));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        AssetManager assets = context.getAssets();

        // Both streams close on leaving the block. The new bitmap is set inside it, so if either
        // asset fails to open, the exception is dropped and the view keeps its previous bitmap and
        // handle images.
        try (InputStream leftStream = assets.open("left.png");
             InputStream rightStream = assets.open("right.png")) {

            this.bitmap = currItem;
            this.rightImage = BitmapFactory.decodeStream(rightStream);
            this.leftImage = BitmapFactory.decodeStream(leftStream);
        } catch (IOException e) {
        }

        // new Handler() binds to the calling thread's looper. After 300 ms the two handles are
        // appended from stretchArea, leftArea and offsetY as they stand then, so a draw is
        // expected to have laid out the areas in between.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // First handle: a square centred on stretchArea.left whose bottom is
                        // leftArea.bottom plus offsetY, the bitmap's bottom edge in view
                        // coordinates. With stretchWidth 50, stretchArea.left 300, leftArea.bottom
                        // 600 and offsetY 100, it is (250, 600, 350, 700).
                        stretchRects.add(new Rect(stretchArea.left - stretchWidth, leftArea.bottom + offsetY - (stretchWidth + stretchWidth), stretchArea.left + stretchWidth, leftArea.bottom + offsetY));
                        // Second handle: the same square, centred on stretchArea.right.
                        stretchRects.add(new Rect(stretchArea.right - stretchWidth, stretchArea.bottom + offsetY - (stretchWidth + stretchWidth), stretchArea.right + stretchWidth, stretchArea.bottom + offsetY));
                        invalidate();
                    }
                },
                300);
    }

    public final void drawStretchArea(Canvas canvas) {
        // Drawn only while a handle is held. The band runs between the two handle centres, from
        // the top of stretchArea down to the handle bottoms, whichever handle lies left.
        if (dragging) {
            Rect rectA = stretchRects.get(0);
            Rect rectB = stretchRects.get(1);

            if (rectA.left < rectB.left) {
                drawRect.set(rectA.right - stretchWidth, stretchArea.top, rectB.right - stretchWidth, rectB.bottom);
            } else {
                drawRect.set(rectB.right - stretchWidth, stretchArea.top, rectA.right - stretchWidth, rectA.bottom);
            }

            canvas.drawRect(drawRect, fillPaint);

            // draw label if it fits
            if (drawRect.right - drawRect.left > (int) textPaint.measureText(label)) {
                // The label is drawn only when the band is wider than its text. It is centred
                // horizontally, with its baseline at the band's mid height.
                canvas.drawText(label, (drawRect.right - drawRect.left) / 2 + drawRect.left, (drawRect.bottom - drawRect.top) / 2 + drawRect.top, textPaint);
            }
        }
    }

    public final void drawHandles(Canvas canvas) {
        // The band goes first so the handles and lines are painted over it.
        drawStretchArea(canvas);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(4.0f);

        // Pairs handle 0 with 1 and 1 with 0, so it expects exactly two. Before the delayed post
        // adds them, the list is empty and nothing is drawn.
        for (int i = 0; i < stretchRects.size(); i++) {
            Rect tempRect = stretchRects.get(i);
            Rect theOtherRect;
            if (i == 0) {
                theOtherRect = stretchRects.get(i + 1);
            } else {
                theOtherRect = stretchRects.get(i - 1);
            }

            // Both branches draw a black line at the handle centre, from the handle bottom up to
            // stretchArea.top. The handle further left gets rightImage and the other gets
            // leftImage.
            if (tempRect.left < theOtherRect.left) {
                canvas.drawLine(tempRect.right - stretchWidth, tempRect.bottom, tempRect.right - stretchWidth, stretchArea.top, linePaint);
                canvas.drawBitmap(rightImage, null, tempRect, null);
            } else {
                canvas.drawLine(tempRect.right - stretchWidth, tempRect.bottom, tempRect.right - stretchWidth, stretchArea.top, linePaint);
                canvas.drawBitmap(leftImage, null, tempRect, null);

            }
        }
    }

    /**
     * After rebuildBitmap this is the composed, stretched bitmap.
     */
    public Bitmap getStretchedBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawContent(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes whatever their mode, so wrap_content fills the space the parent
        // offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        Point point;
        int index;
        switch (action) {
            // A first finger; addTouchPoint keeps it only if it presses inside a handle.
            case MotionEvent.ACTION_DOWN:
                point = new Point((int) event.getX(), (int) event.getY());
                addTouchPoint(point, event.getPointerId(0));
                break;
            // Further fingers are read at actionIndex, not at index 0.
            case MotionEvent.ACTION_POINTER_DOWN:
                point = new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex));
                addTouchPoint(point, event.getPointerId(actionIndex));
                break;
            // The n-th selected handle follows the pointer whose id was stored with it, wherever
            // that pointer now stands in the event. A failed lookup is logged and that handle is
            // skipped.
            case MotionEvent.ACTION_MOVE:
                int count = 0;
                for (Rect originRect : selectedRects) {
                    try {
                        int pointerIndex = event.findPointerIndex(pointerIds.get(count));
                        Point newPoint = new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                        Point oldPoint = touchPoints.get(count);

                        // moveRect stores newPoint in place of oldPoint, so the next move is
                        // measured from here.
                        moveRect(newPoint, oldPoint, originRect);
                        count++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                invalidate();
                break;
            // A lifted extra finger frees the handle under the spot where it lifts, found by
            // position rather than by pointer id. If it lifts over no handle, nothing is removed.
            case MotionEvent.ACTION_POINTER_UP:
                point = new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex));
                index = findRectIndex(point);

                if (index != -1) {
                    Rect targetRect = stretchRects.get(index);
                    int selectedIndex = selectedRects.indexOf(targetRect);
                    if (selectedIndex != -1) {
                        // Removing by the same index keeps the three lists aligned.
                        touchPoints.remove(selectedIndex);
                        pointerIds.remove(selectedIndex);
                        selectedRects.remove(targetRect);
                    }
                }
                break;
            // The gesture ends: the overlay turns off, the strips are cut again at the handle
            // centres from the bitmap now shown, and all selections are cleared. The listener
            // hears onStretchEnabled even when no handle was held.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                updateRects(centerX, centerY, bitmap.getWidth(), bitmap.getHeight());
                // removeAll with the list itself empties it.
                touchPoints.removeAll(touchPoints);
                pointerIds.clear();
                selectedRects.removeAll(selectedRects);

                if (listener != null) {
                    listener.onStretchEnabled();
                }
                break;
            default:
                break;
        }

        // Every event is consumed, so the view keeps getting the moves and the release of the
        // gesture.
        return true;
    }

    public void setCustomEventListener(CustomEventListener l) {
        // One listener: a new one replaces the old, and null silences callbacks.
        listener = l;
    }

    public void setStretchImage(Bitmap bitmap) {
        // A new image is fitted, measured and cut again on its next draw.
        needsScale = true;
        firstLayout = true;
        // An empty stretchArea makes drawContent call initRects again for the new image.
        stretchArea.setEmpty();
        this.init(context, bitmap);
    }

    public void setStretchProgress(int percent) {
        // setStretch must come first, since it makes the scaled middle that rebuildBitmap draws
        // and recycles. Both scale the same middleBitmap until a release cuts the strips again, so
        // 50 then 20 yields 20 percent, not 70.
        setStretch(percent);
        rebuildBitmap();
        invalidate();
    }

    /**
     * onStretchDisabled fires on every press inside a handle; onStretchEnabled fires on every
     * release or cancel.
     */
    public interface CustomEventListener {
        void onStretchDisabled();

        void onStretchEnabled();
    }

    /**
     * Splits the bitmap into a left quarter, a middle half that can be stretched, and a right
     * quarter. For example, width 800 and cX 500 give left 100..300, stretch 300..700 and right
     * 700..(900 - offsetX).
     */
    public final void initRects(int cX, int cY, int width, int height) {

        // Integer halves already drop the fraction, so floor changes nothing. For a centred
        // bitmap, bottomY equals its height: height 600 at cY 400 gives topY 100, offsetY 100 and
        // bottomY 600.
        int topY = (int) (cY - Math.floor(height / 2));
        int rightX = (int) (cX + Math.floor(width / 2) - offsetX);
        int bottomY = (int) (cY + Math.floor(height / 2) - offsetY);

        // The left area runs from the bitmap's left edge to its first quarter, the stretch area to
        // its third quarter, and the right area on from there.
        leftArea.set((cX - (int) Math.floor(width / 2)), topY, cX - (int) Math.floor(width / 4), bottomY);
        stretchArea.set((cX - (int) Math.floor(width / 4)), topY, cX + (int) Math.floor(width / 4), bottomY);
        rightArea.set((cX + (int) Math.floor(width / 4)), topY, rightX, bottomY);

        // The segment bitmaps are cut only on the first layout of each image, from that image alone.
        if (firstLayout) {
            // Nulled first so that layoutSegments takes no correction from the strips of an
            // earlier image.
            leftBitmap = null;
            rightBitmap = null;
            layoutSegments();
            firstLayout = false;
        }
    }

    public final void layoutSegments() {

        // Both corrections stay 0 when called from initRects, since both strips were just nulled;
        // the cuts then follow the areas exactly.
        int removePX = 0;
        int addPX = 0;

        if (leftBitmap != null) {
            removePX = leftArea.right - offsetX - leftBitmap.getWidth();
        }

        if (rightBitmap != null) {
            addPX = leftArea.right - offsetX - leftBitmap.getWidth();
        }

        // Area x minus offsetX gives bitmap x. A centred 800 by 600 bitmap in a 1000 by 800 view
        // gives strips 0..200, 200..600 and 600..800, each full height. Bitmap.createBitmap throws
        // if a cut leaves the source bounds.
        leftBitmap = Bitmap.createBitmap(bitmap, leftArea.left - offsetX, 0, leftArea.right - offsetX - removePX, leftArea.bottom);
        middleBitmap = Bitmap.createBitmap(bitmap, stretchArea.left - offsetX - removePX, stretchArea.top - offsetY, stretchArea.right - offsetX - (stretchArea.left - offsetX) - removePX + addPX, stretchArea.bottom);
        rightBitmap = Bitmap.createBitmap(bitmap, rightArea.left - offsetX + addPX, rightArea.top - offsetY, rightArea.right - (rightArea.left - offsetX + addPX), rightArea.bottom);
    }

    public final void setStretch(int percent) {
        progress = percent;
        // Integer percent of the current middle width: 400 pixels at 25 gives extraWidth 100 and a
        // strip 500 pixels wide with the same height.
        extraWidth = middleBitmap.getWidth() * percent / 100;
        scaledMiddleBitmap = scaleBitmap(middleBitmap, middleBitmap.getWidth() + extraWidth, middleBitmap.getHeight());
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        Bitmap outputBitmap;

        // Separate x and y factors, so 400 to 500 is 1.25. createBitmap applies the matrix to the
        // whole source, with no filtering since filter is false.
        m.postScale((float) wantedWidth / (float) width, (float) wantedHeight / (float) height);
        outputBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);

        return outputBitmap;
    }

    public final void rebuildBitmap() {
        // Width is the sum of the strips and height is the tallest of them, so 200 + 500 + 200
        // gives 900.
        int newWidth = leftBitmap.getWidth() + scaledMiddleBitmap.getWidth() + rightBitmap.getWidth();
        int newHeight = leftBitmap.getHeight() > scaledMiddleBitmap.getHeight() ? leftBitmap.getHeight() : scaledMiddleBitmap.getHeight();

        newHeight = rightBitmap.getHeight() > newHeight ? rightBitmap.getHeight() : newHeight;

        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(newBitmap);

        // White fills any part that a shorter strip leaves uncovered. The strips are placed side
        // by side from x 0, all aligned at the top.
        tempCanvas.drawColor(Color.WHITE);

        tempCanvas.drawBitmap(leftBitmap, 0, 0, null);
        tempCanvas.drawBitmap(scaledMiddleBitmap, leftBitmap.getWidth(), 0, null);
        tempCanvas.drawBitmap(rightBitmap, leftBitmap.getWidth() + scaledMiddleBitmap.getWidth(), 0, null);

        // Moves each handle onto its new seam: the left one to the end of the left segment, the
        // right one to the end of the scaled middle. offsetX, as drawContent centres the new
        // width, is added back to return to view coordinates.
        offsetX = centerX - newWidth / 2;
        // In a 1000-wide view with strips of 200, 500 and 200, offsetX is 500 - 450 = 50, which
        // puts the handle centres at 250 and 750.
        for (int i = 0; i < stretchRects.size(); i++) {
            Rect tempRect = stretchRects.get(i);
            Rect theOtherRect;
            if (i == 0) {
                theOtherRect = stretchRects.get(i + 1);
            } else {
                theOtherRect = stretchRects.get(i - 1);
            }

            if (tempRect.left < theOtherRect.left) {
                tempRect.left = leftBitmap.getWidth() - stretchWidth + offsetX;
                tempRect.right = leftBitmap.getWidth() + stretchWidth + offsetX;
            } else {
                tempRect.left = leftBitmap.getWidth() + scaledMiddleBitmap.getWidth() - stretchWidth + offsetX;
                tempRect.right = leftBitmap.getWidth() + scaledMiddleBitmap.getWidth() + stretchWidth + offsetX;
            }
        }

        // The scaled middle is recycled only after it has been drawn into newBitmap. It must not
        // be drawn again until setStretch makes a new one. At 0% it is the middle strip itself,
        // which the next stretch still needs.
        if (scaledMiddleBitmap != middleBitmap) {
            scaledMiddleBitmap.recycle();
        }

        // After an image's first draw needsScale is false, so scaleToFit keeps this wider bitmap
        // as it is.
        bitmap = newBitmap;
    }

    /**
     * Takes height before width, and drawContent passes them in that order. Only the first call
     * per image can resize; later calls return the bitmap unchanged.
     */
    public final Bitmap scaleToFit(Bitmap bitmap, int newH, int newW) {
        int oldW = bitmap.getWidth();
        int oldH = bitmap.getHeight();

        if (needsScale) {
            // A bitmap within 90 percent of the view in both sizes is kept as it is.
            int margin = (newW * 10) / 100;
            if ((oldH <= newH - (newH * 10 / 100)) && (oldW <= newW - margin)) {
                needsScale = false;
                return bitmap;
            }

            // Compares width-to-height ratios to see whether height or width limits the fit.
            float rootRatio = (newW * 1f) / newH;
            float imgRatio = (oldW * 1f) / oldH;

            Log.e("Ratio","rootRatio : "+rootRatio+"  imgRatio :"+imgRatio);

            int setHeight;
            int setWidth = newW;

            if (rootRatio > imgRatio) {
                // An image narrower than the view in ratio is fitted to the view height, then both
                // sizes lose 20 percent. A 600 by 1200 image in a 1000 by 800 view gives fitWidth
                // 400, then 320 by 640.
                int fitWidth = (oldW * newH) / oldH;
                setHeight = newH-(newH * 20/100);
                setWidth = fitWidth-(fitWidth * 20 / 100);
            } else {
                // Otherwise the width fills the view and the height keeps the ratio, so 2000 by
                // 1000 in a 1000-wide view becomes 1000 by 500.
                setHeight = (oldH * newW) / oldW;
            }

            needsScale = false;
            // filter false scales without bilinear smoothing.
            return Bitmap.createScaledBitmap(bitmap, setWidth, setHeight, false);
        }

        needsScale = false;
        return bitmap;
    }

    public final void drawContent(Canvas canvas) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // Scale bitmap to view size
        bitmap = scaleToFit(bitmap, height, width);

        // GET BITMAP MEASURES
        if (bitmap != null) {
            // Floor comes first; the ceil step below then makes each offset equal the centre minus
            // half the bitmap size.
            offsetX = (int) Math.floor((width - bitmap.getWidth()) / 2f);
            offsetY = (int) Math.floor((height - bitmap.getHeight()) / 2f);
        }

        // GET VIEW MEASURES
        centerX = width >> 1;
        centerY = height >> 1;

        int leftX = centerX - (bitmap.getWidth() / 2);
        int leftY = centerY - (bitmap.getHeight() / 2);

        // ADJUST BITMAP OFFSETS
        if (leftX != offsetX) {
            // These differ only when the view size is even and the bitmap size is odd. For
            // example, 1000 and 801 give floor 99 but leftX 500 - 400 = 100, and ceil gives 100.
            offsetX = (int) Math.ceil((width - bitmap.getWidth()) / 2f);
        }
        if (leftY != offsetY) {
            offsetY = (int) Math.ceil((height - bitmap.getHeight()) / 2f);
        }

        // INIT RECT MEASURES
        if (stretchArea.left == 0 && stretchArea.top == 0 && stretchArea.right == 0 && stretchArea.bottom == 0) {
            // An all-zero stretchArea means no layout yet, on the first draw or after
            // setStretchImage.
            initRects(centerX, centerY, bitmap.getWidth(), bitmap.getHeight());
        }

        // rotate canvas
        if (rotation > 0) {
            // Rotates about the view centre before anything is drawn, so the bitmap and handles
            // turn together.
            canvas.rotate(rotation, width >> 1, height >> 1);
        }

        // draw bitmap
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);

        // draw handles
        drawHandles(canvas);
    }

    /**
     * Only a press inside a handle counts. Each such press signals the listener and starts
     * dragging, but a handle already held is not added again, so it follows the first pointer that
     * took it.
     */
    public final void addTouchPoint(Point point, int pointerId) {
        int index = findRectIndex(point);

        if (index != -1) {
            if (listener != null) {
                listener.onStretchDisabled();
            }
            dragging = true;
            if (selectedRects.indexOf(stretchRects.get(index)) == -1) {
                touchPoints.add(point);
                pointerIds.add(pointerId);
                selectedRects.add(stretchRects.get(index));
            }
        }
    }

    /**
     * Returns the first handle containing the point, with Rect.contains treating the right and
     * bottom edges as outside; returns -1 when none does.
     */
    public final int findRectIndex(Point point) {
        for (Rect rect : stretchRects) {
            if (rect.contains(point.x, point.y)) {
                return stretchRects.indexOf(rect);
            }
        }

        return -1;
    }

    /**
     * Moves only sideways. A step is refused if it would push the handle square past the bitmap's
     * left edge (offsetX) or right edge (offsetX plus its width), so a seam stays at least
     * stretchWidth inside the bitmap. When a step is refused, the stored point is kept, so the
     * next move is measured from the last accepted one.
     */
    public final void moveRect(Point newPoint, Point oldPoint, Rect originRect) {
        int dx = newPoint.x - oldPoint.x;

        // With offsetX 100 and a square at 120..220, dx -30 is refused because 90 is below 100.
        if (!(originRect.left + dx < offsetX || originRect.right + dx > offsetX + bitmap.getWidth())) {
            originRect.set(originRect.left + dx, originRect.top, originRect.right + dx, originRect.bottom);
            touchPoints.set(touchPoints.indexOf(oldPoint), newPoint);
        }
    }

    public final void updateRects(int cX, int cY, int width, int height) {

        // rightX and bottomY are the bitmap's width and height when it is centred, as in
        // initRects.
        int rightX = (int) (cX + Math.floor(width / 2) - offsetX);
        int bottomY = (int) (cY + Math.floor(height / 2) - offsetY);

        if (stretchRects.size() > 0) {
            Rect rect1 = stretchRects.get(0);
            Rect rect2 = stretchRects.get(1);

            // Equal centres would give a middle strip of width 0, which createBitmap rejects;
            // taking one pixel off the second handle leaves width 1.
            if (rect1.right == rect2.right) {
                rect2.right -= 1;
            }

            // Handle centre minus offsetX gives the seam in bitmap pixels. With offsetX 100,
            // stretchWidth 50 and handle rights of 400 and 800, the strips split at 150 and 550.
            if (rect1.left < rect2.left) {
                leftRect.set(0, 0, rect1.right - stretchWidth - offsetX, rect1.bottom - offsetY);
                middleRect.set(rect1.right - stretchWidth - offsetX, 0, rect2.right - stretchWidth - offsetX, rect2.bottom - offsetY);
                rightRect.set(rect2.right - stretchWidth - offsetX, 0, rightX, bottomY);
            } else {
                leftRect.set(0, 0, rect2.right - stretchWidth - offsetX, rect2.bottom - offsetY);
                middleRect.set(rect2.right - stretchWidth - offsetX, 0, rect1.right - stretchWidth - offsetX, rect1.bottom - offsetY);
                rightRect.set(rect1.right - stretchWidth - offsetX, 0, rightX, bottomY);
            }

            cropSegments();
        }
    }

    public final void cropSegments() {
        // left and top are 0 here, so leftRect.right and each bottom serve as width and height.
        // The cuts come from the bitmap now shown, which after a stretch is the composed one.
        leftBitmap = Bitmap.createBitmap(bitmap, leftRect.left, leftRect.top, leftRect.right, leftRect.bottom);
        middleBitmap = Bitmap.createBitmap(bitmap, middleRect.left, middleRect.top, middleRect.right - middleRect.left, middleRect.bottom);
        rightBitmap = Bitmap.createBitmap(bitmap, rightRect.left, rightRect.top, rightRect.right - rightRect.left, rightRect.bottom);
    }


    public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the horizontal physical density xdpi over the 160 baseline, so at xdpi 320, 20dp is
        // 40 pixels.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
