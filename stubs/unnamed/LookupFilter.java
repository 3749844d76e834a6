package unnamed;

/**
 * Stand-in for GPUImage's lookup (colour table) filter: holds its table and strength only.
 */
public class LookupFilter extends TwoInputFilter {
    public float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
