package unnamed;

/**
 * Stand-in for GPUImage's brightness filter: holds its parameter only.
 */
public class BrightnessFilter extends ImageFilter {
    public float brightness;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
