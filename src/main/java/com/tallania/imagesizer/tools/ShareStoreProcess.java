/*
 * Lazily created singleton over the private "share_cache" preferences file, storing three boolean
 * flags with a setter and getter each. Setters write through commit, so the value is on disk when
 * they return. When nothing is stored, the getters return true for the two lock flags and false
 * for the restart flag.
 */
package com.tallania.imagesizer.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallania.imagesizer.ImageSizerApp;

public class ShareStoreProcess {


    private final String LOCK_FILTER_STATUS = "filter_status";
    private final String LOCK_PATTERN_STATUS = "pattern_status";
    private final String RESTART_OVER = "restart_over";

    private SharedPreferences sharePreferences = null;
    /**
     * Public and non-final, so code outside this class can read or replace the cached instance.
     */
    public static ShareStoreProcess _instance;

    private ShareStoreProcess() {
        // The application instance must already exist when getInstance is first called.
        sharePreferences = ImageSizerApp.getInstance().getSharedPreferences("share_cache", Context.MODE_PRIVATE);
    }

    public static ShareStoreProcess getInstance() {
        if (_instance == null)
            _instance = new ShareStoreProcess();
        return _instance;
    }

    public void setLockPatternStatus(boolean status){
        sharePreferences.edit().putBoolean(LOCK_PATTERN_STATUS,status).commit();
    }

    public boolean getLockPatternStatus(){
        return  sharePreferences.getBoolean(LOCK_PATTERN_STATUS,true);
    }

    public void setLockFilterStatus(boolean status){
        sharePreferences.edit().putBoolean(LOCK_FILTER_STATUS,status).commit();
    }

    public boolean getLockFilterStatus(){
        return sharePreferences.getBoolean(LOCK_FILTER_STATUS,true);
    }

    public void setRestartOver(boolean status){
        sharePreferences.edit().putBoolean(RESTART_OVER,status).commit();
    }

    public boolean getRestartOver(){
        return sharePreferences.getBoolean(RESTART_OVER,false);
    }
}
