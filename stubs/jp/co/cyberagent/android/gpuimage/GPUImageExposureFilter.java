// Stand-in for GPUImage's GPUImageExposureFilter: keeps the value it was given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
