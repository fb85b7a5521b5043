/*
 * Holds the map key that AfraHelper.createImageMap stores image paths under.
 */
package com.android.volley;

public class Consts {
    public static String MAP_KEY_IMAGE_PAHT = "Key_Image";
}
