// Stand-in for GPUImage's GPUImageFilter: the library renders with OpenGL ES, which the host
// (Robolectric) lacks. A filter here only holds the values it was given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
