/*
 * Contract for applying image edits: an integer effect code with a scale flag, a GPU filter, a
 * frame index or a shape index.
 */
package com.tallania.imagesizer.appInterface;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface EffectViewInterface {
    void doEffect(int effect, boolean scaleable);

    void doFilterEffect(GPUImageFilter filter, boolean isBlackAndwhite);

    void doFrameEffect(int frameIndex);

    void doShapeEffect(int shapeIndex);

    enum Effect_Type {
        Effect_Broaden, Effect_Shrink;
    }
}
