/*
 * Splash screen that, on its first resume, waits 300 ms and then makes sure of external storage
 * write permission on API 23 and later. It then scans the media store for image files, stores the
 * resulting list in the application object and opens MainActivity. If the permission is denied, it
 * shows a toast and closes. The scan runs synchronously before startActivity, so the list is
 * already set when MainActivity is launched.
 */
package com.tallania.imagesizer.ui.control;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.u.AfraHelper;
import com.tallania.imagesizer.BaseActivity;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.constants.SystemConstant;
import com.tallania.imagesizer.tools.LogUtils;
import com.tallania.imagesizer.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; an OK result with this code closes the splash.
     */
    private final int LOGIN_FINISHED       = 1001 ;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    private Handler handler;
    static String TAG =WelcomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.welcome);

        handler = new Handler();

        Utils.addEventAnalytics(SystemConstant.START_APP_EVENT, SystemConstant.START_APP_EVENT);
    }



    /**
     * isFirst makes the delayed permission check run once per instance, so later resumes, such as
     * returning from the permission prompt, start nothing new.
     */
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            // The handler was created on the main thread in onCreate, so requestPermis and the
            // media scan run there.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("postDelayed");
                    requestPermis();
                }
            }, 300);
        }
        isFirst = false;
    }
    /**
     * Cleared at the end of the first onResume.
     */
    private boolean isFirst = true;

    /**
     * Blocks the main thread until the query and every per-file check in getColumnData have
     * finished.
     */
    private void getPhoto() {
        LogUtils.e("run:+getPhoto 2");
        ContentResolver cr = this.getContentResolver();
        String[] cols = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Newest images first, by descending _ID. If the narrow query yields no rows, it is
        // retried with all columns. An empty result leaves the stored photo list unchanged and
        // is closed.
        Cursor rs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Images.Media._ID + " desc");
        if (rs != null && rs.moveToFirst()) {
            getColumnData(rs);
        } else {
            if (rs != null) rs.close();
            rs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID + " desc");
            if (rs != null && rs.moveToFirst()) {
                getColumnData(rs);
            } else if (rs != null) {
                rs.close();
            }
        }
        LogUtils.e("run:+getPhoto 2");
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 7;

    /**
     * Below API 23, permissions are granted at install, so the scan starts at once. From API 23
     * on, the scan starts only if write access is already held; otherwise a runtime request is
     * made and its answer arrives in onRequestPermissionsResult.
     */
    private void requestPermis(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[] {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            if (ContextCompat.checkSelfPermission(this, mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermissionList, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }else{
                getPhoto();
                startMainActivity();
            }
        }else{
            getPhoto();
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtils.e("onRequestPermissionsResult");
        // Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPhoto();
                    startMainActivity();
                } else {
                    Toast.makeText(WelcomeActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }


    /**
     * Expects a cursor already on its first row, since callers checked moveToFirst, hence the
     * do-while. A continue inside do-while still evaluates moveToNext, so skipped paths do not end
     * the loop. The resulting list, possibly empty, replaces the app's photo list, and then the
     * cursor is closed.
     */
    private void getColumnData(Cursor cur) {
        int image_column_index = cur.getColumnIndex(MediaStore.Images.Media.DATA);
        ArrayList<HashMap<String, Object>> photoListData = new ArrayList<HashMap<String, Object>>();
        do {
            String path = cur.getString(image_column_index);
            if (isImageFile(path) == false) {
                continue;
            }
            HashMap<String, Object> currentDataSelf = AfraHelper.createImageMap(path, R.drawable.default_image);
            photoListData.add(currentDataSelf);
        } while (cur.moveToNext());
        ImageSizerApp.getInstance().setPhotoListData(photoListData);
        cur.close();
    }
    /**
     * Decodes only the bounds, so no pixel memory is allocated. When the file cannot be decoded,
     * outWidth remains -1 and the method returns false; any exception also gives false.
     */
    public static boolean isImageFile(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return (options.outWidth != -1);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Starts MainActivity without finishing this activity.
     */
    private void startMainActivity()
    {
        Log.e(TAG,"run:+startMainActivity ");
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left with the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == LOGIN_FINISHED) {
            finish();
        }
    }

}
