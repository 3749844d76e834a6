package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage's two-input filter: holds its second picture only.
 */
public class TwoInputFilter extends ImageFilter {
    public Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
