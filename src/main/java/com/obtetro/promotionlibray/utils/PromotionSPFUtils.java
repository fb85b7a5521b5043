/*
 * Lazily created singleton over a private SharedPreferences file, storing the promotion content
 * string and its last update time.
 */
package com.obtetro.promotionlibray.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PromotionSPFUtils {
    private static final String SPF_NAME = "PromotionLibrary";

    private static final String SPF_PROMOTION_CONTENT = "key_promotion_content";
    private static final String SPF_PROMOTION_LAST_UPDATE_TIME = "key_last_update_time";

    private static PromotionSPFUtils _instance = null;

    private SharedPreferences sharePreferences = null;

    private PromotionSPFUtils(Context ctx) {
        sharePreferences = ctx.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the Context from the first call is used; later arguments are ignored.
     */
    public static PromotionSPFUtils getInstance(Context ctx) {
        if(_instance == null) {
            _instance = new PromotionSPFUtils(ctx);
        }

        return _instance;
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void setSpfPromotionContent(String promotionContent) {
        sharePreferences.edit().putString(SPF_PROMOTION_CONTENT, promotionContent).commit();
    }

    public String getSpfPromotionContent() {
        return sharePreferences.getString(SPF_PROMOTION_CONTENT, null);
    }

    public void setSpfPromotionLastUpdateTime(long time) {
        sharePreferences.edit().putLong(SPF_PROMOTION_LAST_UPDATE_TIME, time).commit();
    }

    /**
     * Returns 0 when no time has been stored yet.
     */
    public long getSpfPromotionLastUpdateTime() {
        return sharePreferences.getLong(SPF_PROMOTION_LAST_UPDATE_TIME, 0);
    }
}
