/*
 * Static helpers that build a small image map and ask the PackageManager whether a package is
 * installed. The two checkX methods pass a fixed package name to checkAppInstalled, which does the
 * lookup.
 */
package com.android.volley.u;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Consts;
import com.tallania.imagesizer.constants.SystemConstant;

import java.util.HashMap;

public class AfraHelper {

    public static final String PACKAGE_NAME_INS = "com.instagram.android";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";

    public static String TEMP_IMAGE_PATH;

    /**
     * Returns a new map holding the path under the shared key, and the resource id under that same
     * key with SystemConstant.DEFAULT_TAG appended.
     */
    public static HashMap<String, Object> createImageMap(String path, int resId) {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put(Consts.MAP_KEY_IMAGE_PAHT, path);
        objectHashMap.put(Consts.MAP_KEY_IMAGE_PAHT + SystemConstant.DEFAULT_TAG, resId);
        return objectHashMap;
    }

    public static boolean checkInsAppInstalled(Context context) {
        return checkAppInstalled(context, PACKAGE_NAME_INS);
    }

    public static boolean checkFacebookAppInstalled(Context context) {
        return checkAppInstalled(context, PACKAGE_NAME_FACEBOOK);
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        // A null or empty name is reported as not installed, and no lookup is made.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so
            // packageInfo stays null and false is returned.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
