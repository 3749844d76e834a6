package unnamed;

/**
 * Stand-in for GPUImage's saturation filter: holds its parameter only.
 */
public class SaturationFilter extends ImageFilter {
    public float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
