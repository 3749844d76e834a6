package unnamed;

import java.util.List;

/**
 * Stand-in for GPUImage's filter group: holds its filters in order.
 */
public class FilterGroup extends ImageFilter {
    public List<ImageFilter> filters;

    public FilterGroup(List<ImageFilter> filters) {
        this.filters = filters;
    }
}
