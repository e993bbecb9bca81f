// Stand-in for GPUImage's GPUImageHighlightShadowFilter: keeps the values it was given; nothing
// is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    private float highlights;
    private float shadows;

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public float getHighlights() {
        return highlights;
    }

    public float getShadows() {
        return shadows;
    }
}
