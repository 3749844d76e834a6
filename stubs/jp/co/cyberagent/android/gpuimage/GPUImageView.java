package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for GPUImage's GPUImageView, an OpenGL renderer that is not rebuilt here: it shows
 * the picture unfiltered, keeps the filter it is given, and captures the picture it shows.
 */
public class GPUImageView extends ImageView {
    public Bitmap image;
    public GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * An unfiltered copy, unlike GPUImage, which captures the filtered render.
     */
    public Bitmap capture() throws InterruptedException {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
