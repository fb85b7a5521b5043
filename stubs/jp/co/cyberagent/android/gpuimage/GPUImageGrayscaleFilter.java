// Stand-in for GPUImage's GPUImageGrayscaleFilter: luminance into red, green and blue on the CPU, alpha kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    void filter(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int l = Math.round(0.2125f * ((c >> 16) & 0xff) + 0.7154f * ((c >> 8) & 0xff) + 0.0721f * (c & 0xff));
            pixels[i] = (c & 0xff000000) | (l << 16) | (l << 8) | l;
        }
    }
}
