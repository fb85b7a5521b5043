/*
 * Application-wide constants: broadcast and event names, activity request codes, cache paths
 * relative to a storage root, temporary image file names, image effect codes, and grid and seek
 * bar sizes. GRID_SEP is computed at class initialisation and SINGLE is a mutable flag; all other
 * fields are compile-time constants.
 */
package com.tallania.imagesizer.constants;

import com.tallania.imagesizer.tools.Utils;

public class SystemConstant {

    public static final String ACTION_TYPE_CLICK = "action click";
	public static final String DEFAULT_TAG = "_default";
	public static final String CLIENT_UPGRADE_URL = "";
	public static final int MOOD_NOTIFICATIONS=993400;

	public static final String  EXIT_ACTION= "APP_EXIT_BROADCAST";
	public static final int REQUEST_TAKE_PICTURE = 2000;
	public static final String ANDROID_DIR = "/Android/";
	public static final String ANDROID_DATA_DIR = ANDROID_DIR +"data/";
	/**
	 * Resolves to /Android/data/com.tallania.imagesizer/ and must be appended to a storage root.
	 */
	public static final String CACHE_ROOT = ANDROID_DATA_DIR + "com.tallania.imagesizer/";
	/**
	 * Like CACHE_ROOT, a path fragment that must be appended to a storage root; it is the parent
	 * of CACHE_ROOT_IMG_DIR.
	 */
	public static final String CACHE_ROOT_DIR = CACHE_ROOT + "cache/";
	/**
	 * Full value: /Android/data/com.tallania.imagesizer/cache/image/.
	 */
	public static final String CACHE_ROOT_IMG_DIR = CACHE_ROOT + "cache/image/";

	public static final String TEMP_IMAGE_FILE_NAME="TEMP.jpg";
	public static final String TEMP_IMAGE_CROP_FILE_NAME="TEMP_CROP.jpg";

	public static final int REQUEST_SELECT_PHOTO = 2001;

	/**
	 * The effect codes are distinct integers from 1 to 7, so one switch can tell them apart; the
	 * width codes are 1 and 2 and the height codes 3 and 4.
	 */
	public static final int IMAGE_EFFECT_BROADEN_WIDTH = 1;
	public static final int IMAGE_EFFECT_BROADEN_HEIGHT = 3;
	public static final int IMAGE_EFFECT_SHRINK_WIDTH = 2;
	public static final int IMAGE_EFFECT_SHRINK_HEIGHT = 4;
	public static final int IMAGE_EFFECT_ROTATE = 5;
	public static final int IMAGE_EFFECT_MIRROR_HORIZONTAL = 6;
	public static final int IMAGE_EFFECT_MIRROR_VERTICAL = 7;

    public static final int GRID_COLUMN_COUNT = 4;

    public static final int SEEK_BAR_LENGTH = 13;


    /**
     * Utils.dip2px runs once, when the class is initialised, and reading this field triggers that
     * initialisation.
     */
    public static final int GRID_SEP = Utils.dip2px(5);

    public static boolean SINGLE = false;


    /*click title menu*/
    public static final String CLICK_TITLE_MENU_EVENT = "click title menu";

    /*take photo or select from album*/
    public static final String TAKE_PHOTO_EVENT = "take photo";
    public static final String SELECT_FROM_ALBUM_EVENT = "select from album";


    public static final String START_APP_EVENT = "start app";
    /*save result*/
    public static final String SAVE_RESULT_EVENT = "save result";


}
