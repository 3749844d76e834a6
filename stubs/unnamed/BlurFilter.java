package unnamed;

/**
 * Stand-in for GPUImage's Gaussian blur filter: holds its parameter only.
 */
public class BlurFilter extends ImageFilter {
    public float blurSize = 1.0f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
