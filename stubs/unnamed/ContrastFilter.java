package unnamed;

/**
 * Stand-in for GPUImage's contrast filter: holds its parameter only.
 */
public class ContrastFilter extends ImageFilter {
    public float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
