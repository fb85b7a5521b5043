/*
 * Groups the app's enumerations as nested types of one holder: message kinds, user and chat
 * states, blocking, friend view, flash mode, gender filter, login type and message delivery state.
 */
package com.tallania.imagesizer.constants;

/**
 * This holder shares its simple name with java.util.EnumSet, so code that needs both must qualify
 * one.
 */
public class EnumSet {

    public enum MESSAGE_TYPE {
        PHOTO,
        VIDEO,
    }

    public enum USER_STATUS {
        OUT_APP,
        IN_APP,
        FRIEND,
    }

    public enum CHAT_STATE {
        ACTIVE,
        COMPOSING,
        PAUSED,
        INACTIVE,
        GONE,
        REQUEST,
        RECEIVED,
        TSMEDIA,
    }

    public enum BLOCK_TYPE {
        UNBLOCK,
        BLOCK,
    }

    public enum FRIEND_VIEW_TYPE {
        FRIEND,
        INVITE,
        SEARCH,
    }

    public enum FLASH_MODE {
        AUTO,
        OPEN,
        CLOSE,
    }

    public enum GENDER_TYPE {
        FEMALE,
        MALE,
        ALL,
    }


    public enum LOGIN_TYPE {
        SNAP_MATCH,
        FACEBOOK,

    }


    public enum MESSAGE_STATE {
        UNREAD,
        READED,
        SEND_FAILED,
        SEND_SUCCESS,
    }

}
