/*
 * Holds one GPUImage filter and maps a 0..100 percent onto that filter's parameter through range.
 * adjust checks the filter's type in a fixed order and calls only the matching setter, and a
 * filter of any other type is left untouched. Nothing here redraws the image.
 */
package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Turns a slider percent into the parameter of the filter it wraps. 50 gives each adjust
 * filter's neutral value; the blur size keeps growing past 100. Other filters ignore it.
 */
public class FilterAdjuster {
    /**
     * The filter object is changed in place, so anyone holding the same instance sees the new
     * value.
     */
    public GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int percent) {
        // Each branch picks one span, e.g. contrast and saturation 0..2 give 1.0 at 50, sharpness
        // -4..4 gives 0 at 50, and brightness -1..1 gives 0 at 50.
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1.0f, 1.0f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percent, 0.0f, 2.0f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4.0f, 4.0f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0.0f, 2.0f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0.0f, 1.0f));
        } else if (filter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percent, 0.0f, 1.0f));
        } else if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(range(percent, 0.0f, 1.0f));
        }
    }

    /**
     * Maps 0..100 onto start..end in a straight line, without clamping.
     */
    public float range(int percent, float start, float end) {
        // For example, percent 75 on -1..1 gives 2 * 75 / 100 - 1 = 0.5, and percent 120 gives
        // 1.4, which lies outside the span.
        return (end - start) * percent / 100.0f + start;
    }
}
