// Stand-in for GPUImage's GPUImageFilter (an OpenGL shader there): the identity filter, applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /** Filters ARGB pixels in place; the base filter leaves them as they are. */
    void filter(int[] pixels) {
    }

    public void destroy() {
    }
}
