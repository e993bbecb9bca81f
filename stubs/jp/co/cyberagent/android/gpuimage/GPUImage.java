// Stand-in for GPUImage's GPUImage: holds the image and the filter. With no OpenGL ES on the host
// nothing is rendered, so the "filtered" bitmap is the image as it was given.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Returns the given object, not a copy.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
