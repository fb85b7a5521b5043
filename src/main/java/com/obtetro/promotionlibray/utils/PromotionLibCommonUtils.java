package com.obtetro.promotionlibray.utils;

import android.content.Context;

public class PromotionLibCommonUtils {

    /**
     * The language code of the context's current locale, e.g. "en".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
