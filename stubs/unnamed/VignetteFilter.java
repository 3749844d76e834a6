package unnamed;

import android.graphics.PointF;

/**
 * Stand-in for GPUImage's vignette filter: holds its parameters only.
 */
public class VignetteFilter extends ImageFilter {
    public PointF center;
    public float[] color;
    public float start;
    public float end;

    public VignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void setVignetteStart(float start) {
        this.start = start;
    }
}
