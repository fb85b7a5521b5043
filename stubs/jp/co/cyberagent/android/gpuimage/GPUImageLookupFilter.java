// Stand-in for GPUImage's GPUImageLookupFilter: maps each pixel through a lookup table (8x8 tiles of 64 blue levels) on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap table;

    public void setBitmap(Bitmap bitmap) {
        table = bitmap;
    }

    @Override
    void filter(int[] pixels) {
        int tw = table.getWidth();
        int th = table.getHeight();
        int[] lut = new int[tw * th];
        table.getPixels(lut, 0, tw, 0, 0, tw, th);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = ((c >> 16) & 0xff) / 255f;
            float g = ((c >> 8) & 0xff) / 255f;
            float blue = (c & 0xff) / 255f * 63f;
            int low = (int) Math.floor(blue);
            int high = (int) Math.ceil(blue);
            int c1 = sample(lut, tw, th, low, r, g);
            int c2 = sample(lut, tw, th, high, r, g);
            float f = blue - low;
            pixels[i] = (c & 0xff000000) | (mix(c1, c2, f, 16) << 16) | (mix(c1, c2, f, 8) << 8) | mix(c1, c2, f, 0);
        }
    }

    /** The colour at red r and green g in tile number quad, read in normalised table coordinates. */
    private static int sample(int[] lut, int tw, int th, int quad, float r, float g) {
        float x = (quad % 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * r;
        float y = (quad / 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * g;
        int px = Math.min((int) (x * tw), tw - 1);
        int py = Math.min((int) (y * th), th - 1);
        return lut[py * tw + px];
    }

    private static int mix(int c1, int c2, float f, int shift) {
        int a = (c1 >> shift) & 0xff;
        int b = (c2 >> shift) & 0xff;
        return Math.round(a + (b - a) * f);
    }
}
