/*
 * Holds the names used for local storage: shared-preference keys, the database file name and
 * version, table and column names, and the SQL that creates the message and chat-user tables. Both
 * create statements are built by concatenating the column constants. Renaming a column constant
 * therefore changes the created schema as well as every query that uses the constant.
 */
package com.tallania.imagesizer.constants;

public class DBConstant {
    /*sp file*/
    public static final String SHARE_STORE_INFO = "share_store_info";
    public static final String KEY_FLASH_MODE = "key_flash_mode";
    public static final String KEY_DEVICEID = "key_device_id";
    public static final String KEY_UPLOAD_CONTACT_TIME = "key_upload_contact_time";

    /*select match object*/
    public static final String KEY_MATCH_GENDER = "key_match_gender";
    public static final String KEY_MATCH_AGE_MIN = "key_match_age_min";
    public static final String KEY_MATCH_AGE_MAX = "key_match_age_max";


    /*database*/
    public static final String DATABASE_NAME = "snap_match.db";
    public static final int DATABASE_VERSION = 1;

    /*table*/
    public static final String MESSAGE_TABLE_NAME = "user_message_table";
    public static final String CHAT_USER_TABLE_NAME = "chat_user_info_table";

    /*message table column name*/
    public static final String MESSAGE_ROW_ID = "row_id";
    /**
     * Text identifier of a message, separate from the integer row_id key; the create statement
     * does not declare it unique, so rows with the same message id can coexist.
     */
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_TYPE = "message_type";
    /**
     * The login-user and other-user ids are stored next to the sender and receiver ids, and all
     * four are declared long not null.
     */
    public static final String MESSAGE_LOGIN_USER_ID = "login_user_id";
    public static final String MESSAGE_OTHER_USER_ID = "other_user_id";
    public static final String MESSAGE_SENDER_ID = "sender_id";
    public static final String MESSAGE_RECEIVER_ID = "receiver_id";
    public static final String MESSAGE_DATETIME = "message_time";
    public static final String MESSAGE_TITLE = "message_title";
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String MESSAGE_STATE_FLAG = "state_flag";
    public static final String MESSAGE_MEDIA_DURATION = "media_duration";
    /**
     * This media image URL is declared not null, while the media URL below may be null, so every
     * inserted message row needs an image URL value.
     */
    public static final String MESSAGE_MEDIA_IMAGE_URL = "media_image_url";
    public static final String MESSAGE_MEDIA_URL = "media_url";


    /*User table column name*/
    public static final String CHAT_USER_ID = "chat_user_id";
    /**
     * CHAT_USER_ID alone is the primary key, so the table holds one row per chat user id no matter
     * which login user it was stored for.
     */
    public static final String CHAT_LOGIN_USER_ID = "chat_login_user_id";
    public static final String CHAT_DATETIME = "chat_datetime";
    public static final String CHAT_USER_NICKNAME = "chat_user_nickname";
    public static final String CHAT_USER_GENDER = "chat_user_gender";
    public static final String CHAT_USER_HEADICON = "chat_user_headicon";
    /*userinfo*/
    public static final String SHARE_SETTING = "share_setting";
    public static final String KEY_SETTING = "key_setting";

    public static final String SYSTEM_SETTING = "system_settings";
    public static final String CURRENT_PROFILE_INFO = "current_profile_info";
    public static final String LOGIN_TYPE = "login_type";

    public static final String LOGIN_ACCOUNT = "account";
    public static final String LOGIN_PASSWORD = "password";

    /*databases create*/
    public static final String MESSAGE_TABLE_CREATE = "create table " + MESSAGE_TABLE_NAME + "( "
            + MESSAGE_ROW_ID + " integer primary key autoincrement,"
            + MESSAGE_ID + " text not null,"
            + MESSAGE_TYPE + " integer not null,"
            + MESSAGE_LOGIN_USER_ID + " long not null,"
            + MESSAGE_OTHER_USER_ID + " long not null,"
            + MESSAGE_SENDER_ID + " long not null,"
            + MESSAGE_RECEIVER_ID + " long not null,"
            + MESSAGE_DATETIME + " long not null,"
            + MESSAGE_TITLE + " text,"
            + MESSAGE_CONTENT + " text,"
            + MESSAGE_STATE_FLAG + " integer not null,"
            + MESSAGE_MEDIA_DURATION + " long,"
            + MESSAGE_MEDIA_IMAGE_URL + " text not null,"
            + MESSAGE_MEDIA_URL + " text"
            + ")";

    /**
     * The key is declared "long primary key", not INTEGER PRIMARY KEY, so in SQLite it is an
     * ordinary unique key rather than an alias of the rowid, and "long" columns get NUMERIC
     * affinity.
     */
    public static final String USER_TABLE_CREATE = "create table " + CHAT_USER_TABLE_NAME + "( "
            + CHAT_USER_ID + " long primary key,"
            + CHAT_LOGIN_USER_ID + " long not null,"
            + CHAT_DATETIME + " long not null,"
            + CHAT_USER_NICKNAME + " text not null,"
            + CHAT_USER_GENDER + " integer not null,"
            + CHAT_USER_HEADICON + " text"
            + ")";
}
