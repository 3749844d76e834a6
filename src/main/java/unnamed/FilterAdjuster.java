package unnamed;

/**
 * Turns a slider percent into the parameter of the filter it wraps. 50 gives each adjust
 * filter's neutral value; the blur size keeps growing past 100. Other filters ignore it.
 */
public class FilterAdjuster {
    public ImageFilter filter;

    public FilterAdjuster(ImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int percent) {
        if (filter instanceof BrightnessFilter) {
            ((BrightnessFilter) filter).setBrightness(range(percent, -1.0f, 1.0f));
        } else if (filter instanceof ContrastFilter) {
            ((ContrastFilter) filter).setContrast(range(percent, 0.0f, 2.0f));
        } else if (filter instanceof SharpenFilter) {
            ((SharpenFilter) filter).setSharpness(range(percent, -4.0f, 4.0f));
        } else if (filter instanceof SaturationFilter) {
            ((SaturationFilter) filter).setSaturation(range(percent, 0.0f, 2.0f));
        } else if (filter instanceof VignetteFilter) {
            ((VignetteFilter) filter).setVignetteStart(range(percent, 0.0f, 1.0f));
        } else if (filter instanceof BlurFilter) {
            ((BlurFilter) filter).setBlurSize(range(percent, 0.0f, 1.0f));
        } else if (filter instanceof LookupFilter) {
            ((LookupFilter) filter).setIntensity(range(percent, 0.0f, 1.0f));
        }
    }

    /**
     * Maps 0..100 onto start..end in a straight line, without clamping.
     */
    public float range(int percent, float start, float end) {
        return (end - start) * percent / 100.0f + start;
    }
}
