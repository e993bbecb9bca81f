// Stand-in for GPUImage's GPUImageWhiteBalanceFilter: keeps the value it was given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }
}
