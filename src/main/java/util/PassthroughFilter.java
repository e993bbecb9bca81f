package util;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The filter that leaves the photo as it is, set when every adjustment is neutral and no effect
 * is picked.
 */
public class PassthroughFilter extends GPUImageFilter {
}
