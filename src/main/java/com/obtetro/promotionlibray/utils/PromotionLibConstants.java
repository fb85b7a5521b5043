/*
 * Shared key and two value strings for a promotion style setting.
 */
package com.obtetro.promotionlibray.utils;

public class PromotionLibConstants {
    public static String PROMOTION_LIB_SYTLE_KEY = "stylekey";
    public static String PROMOTION_LIB_SYTLE_WHITE = "stylewhite";
    public static String PROMOTION_LIB_SYTLE_BLACK = "styleblack";
}
