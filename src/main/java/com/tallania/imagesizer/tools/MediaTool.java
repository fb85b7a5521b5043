/*
 * Lazily created singleton that plays short sound resources through one SoundPool, caching the
 * sample id loaded for each resource id. A first request loads the resource and plays it from the
 * load-complete callback, while later requests play the cached sample at once. Only one stream id
 * is kept, so each play stops the stream started before it.
 */
package com.tallania.imagesizer.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tallania.imagesizer.ImageSizerApp;

import java.util.HashMap;

public class MediaTool {

    private static MediaTool _instance;
    private int ringVolumn = 12;
    private int currentStreamId = -1;
    private HashMap<Integer, Integer> mediaCache = new HashMap<Integer, Integer>();

    private SoundPool soundPool;

    private MediaTool() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    public static MediaTool getInstance() {
        if (_instance == null) {
            _instance = new MediaTool();
        }
        return _instance;
    }

    public void playAudio(final int resourceId) {
        try {
            // The sample id is cached as soon as load returns, before decoding finishes, so a
            // second call for the same resource during loading takes the else branch.
            if (!mediaCache.containsKey(resourceId)) {
                mediaCache.put(resourceId, soundPool.load(ImageSizerApp.getInstance(), resourceId, 1));
                // Each new load replaces the listener, which plays the resource whose sample has
                // loaded and ignores the status argument.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        for (Integer loaded : mediaCache.keySet()) {
                            if (mediaCache.get(loaded) == sampleId) play(loaded);
                        }
                    }
                });
            } else {
                play(resourceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void play(int resourceId) {
        if (currentStreamId != -1) {
            soundPool.stop(currentStreamId);
            currentStreamId = -1;
        }

        float volumn = getRingVolumn();
        // Plays at equal left and right volume with priority 1, no loop and normal rate; SoundPool
        // returns 0 when playback fails, and that value is stored as the current stream.
        currentStreamId = soundPool.play(mediaCache.get(resourceId), volumn, volumn, 1, 0, 1.0f);
    }

    private float getRingVolumn() {
        AudioManager mediaManager = (AudioManager) ImageSizerApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int maxVolumn = mediaManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Fixed level 12 as a fraction of the music stream maximum: with a maximum of 15 the
        // volume is 0.8.
        return ringVolumn / (float) maxVolumn;
    }


}
