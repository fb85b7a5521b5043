/*
 * Picks which promotion apps to show, or fetches the list they come from. doAppDataLoad starts an
 * asynchronous GET whose response reaches the caller's OkHttp Callback. The caller then passes the
 * JSON text to getUninstalledPromotionApps, which parses it with Jackson and keeps only items
 * whose package is absent from the device. getDefaultAppItems supplies a fixed one-item list that
 * needs no network or parsing.
 */
package com.obtetro.promotionlibray.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtetro.promotionlibray.api.IAppItem;
import com.obtetro.promotionlibray.api.IAppItemWrapper;
import com.obtetro.promotionlibray.http.GServerOkhttpRequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Callback;

public class PromotionLibraryManager {
    /**
     * Returns null when the JSON fails to parse or has no items, and otherwise returns a new list,
     * which may be empty. Null entries are skipped, and items with a null or empty product id are
     * kept, because isAppInstalled reports those as not installed. Example: [A installed, null, B
     * not installed] gives [B].
     */
    public List<IAppItem> getUninstalledPromotionApps(Context context, String jsonStr) {
        IAppItemWrapper appItemWrapper = getAppListWrapper(jsonStr);

        if(appItemWrapper != null
                && appItemWrapper.getAppItemList() != null
                && appItemWrapper.getAppItemList().size() > 0) {

            List<IAppItem> list = new ArrayList<>();

            IAppItem appItemTmp = null;
            for(int i = 0; i < appItemWrapper.getAppItemList().size(); i ++) {
                appItemTmp = appItemWrapper.getAppItemList().get(i);

                if(appItemTmp != null && !isAppInstalled(context, appItemTmp.getProductId())) {
                    list.add(appItemTmp);
                }
            }

            return list;
        }

        return null;
    }

    /**
     * The clientLang query parameter is added only for a non-null, non-empty lang; the response is
     * handled entirely by cb.
     */
    public void doAppDataLoad(Callback cb, String lang) {
        String reqUrl = null;

        if(lang != null && !lang.equals("")) {
            reqUrl = "http://sdk.promo.example/api/systems/products?session=SESSION_PLACEHOLDER&platform=android&clientLang="
                    + lang;
        } else {
            reqUrl = "http://sdk.promo.example/api/systems/products?session=SESSION_PLACEHOLDER&platform=android";
        }

        GServerOkhttpRequestUtils.doGPGetRequestAsync(cb, reqUrl, false);
    }

    /**
     * Unknown JSON fields are ignored, so extra server fields do not break parsing; a Jackson
     * IOException is printed and turned into null.
     */
    private IAppItemWrapper getAppListWrapper(String jsonStr) {
        Log.v("hahaha", "" + jsonStr);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            return mapper.readValue(jsonStr, IAppItemWrapper.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one hard-coded item each call, with no product id set.
     */
    public List<IAppItem> getDefaultAppItems() {

        List<IAppItem> list = new ArrayList<>();

        IAppItem appItem = new IAppItem();
        appItem.setAppName("ImageSizer");
        appItem.setAppDes("The best way to post entire photos to Instagram and other social medias.");
        appItem.setAppIconUrl("http://media.promo.example/icon956441499.png");
        appItem.setAppPromotionUrl("http://media.promo.example/PromotionAds/promotion_imagesizer.jpg");
        appItem.setAppStoreUrl("https://play.google.com/store/apps/details?id=com.tallania.imagesizer");

        list.add(appItem);

        return list;
    }

    /**
     * The product id is used as a package name. A lookup miss throws NameNotFoundException, which
     * maps to false.
     */
    public boolean isAppInstalled(Context context, String appId) {

        if(appId == null || "".equals(appId)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(appId, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

}
