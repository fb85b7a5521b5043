/*
 * Application object that acts as a process-wide holder of shared state and services. onCreate
 * records the singleton, measures the screen and sets up a Google Analytics tracker. Screens hand
 * data to each other through the holders for tempObj, photoListData and the lazily created
 * GPUImage. exitApp broadcasts the exit action that every BaseActivity listens for.
 */
package com.tallania.imagesizer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * attachBaseContext runs before onCreate, so MultiDex is installed before any other setup here.
 */
public class ImageSizerApp extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private Object tempObj;
    private GPUImage gpuImage;

    private ArrayList<HashMap<String, Object>> photoListData = new ArrayList<>();
    private File photoFile;

    private static ImageSizerApp _instance;

    private int screenWidth;
    private int screenHeight;

    /**
     * Returns null until onCreate has run.
     */
    public static ImageSizerApp getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Dimensions are stored portrait-oriented whatever the launch orientation, e.g. 1920x1080
        // landscape gives width 1080 and height 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // The tracker is kept in static fields so it can be reached without an instance; it
        // reports exceptions, collects the advertising id and tracks activities on its own.
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getString(R.string.google_track_id));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void exitApp() {
        // 发送退出广播
        sendBroadcast(new Intent(SystemConstant.EXIT_ACTION));
    }

    /**
     * Path is the cache folder string and the file name joined by plain concatenation, with no
     * separator added here.
     */
    public File getTempImageFile() {
        String picPath = Utils.getCacheFolder(this) + SystemConstant.TEMP_IMAGE_FILE_NAME;

        return new File(picPath);
    }

    public Object getTempObj() {
        return tempObj;
    }

    public void setTempObj(Object tempObj) {
        this.tempObj = tempObj;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public ArrayList<HashMap<String, Object>> getPhotoListData() {
        return photoListData;
    }

    public void setPhotoListData(ArrayList<HashMap<String, Object>> photoListData) {
        this.photoListData = photoListData;
    }

    /**
     * Created lazily on first use and then reused until replaced through setGpuImage.
     */
    public GPUImage getGpuImage() {
        if (gpuImage == null) {
            gpuImage = new GPUImage(this);
        }
        return gpuImage;
    }

    public void setGpuImage(GPUImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
