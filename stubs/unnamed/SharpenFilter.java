package unnamed;

/**
 * Stand-in for GPUImage's sharpen filter: holds its parameter only.
 */
public class SharpenFilter extends ImageFilter {
    public float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
