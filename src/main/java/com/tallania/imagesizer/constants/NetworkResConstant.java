/*
 * Base server address, resource paths appended to it, a request timeout, a list page size and
 * numeric server error codes.
 */
package com.tallania.imagesizer.constants;

public class NetworkResConstant {


    public static final String SERVER_URL = "https://api1.server.example/api";
    public static final String ACCOUNT_RES = "/account";
    public static final String USER_RES = "/users";
    public static final String MATCH_RES = "/match";
    public static final String ANONYMITIES_RES = "/anonymities";
    public static final String SHARE_SETTING = "/shareSetting";
    public static final String MEDIA_RES = "/media";
    public static final String ACCOUNT_AUTHCODE_RES = "/account/authcode";

    /**
     * 1000 * 60 evaluates to 60000, one minute when read as milliseconds.
     */
    public static final int NETWORK_REQUEST_TIMEOUT = 1000 * 60;
    public static final int LIST_PAGE_SIZE = 25;

    /*error*/
    public static final int ACCOUNT_EXIST = 2003;
    public static final int USERNAME_EXIST = 2004;
    public static final int ACCOUNTORPASSWORD_ERROR = 2009;

    public static final int ACCOUNT_NOT_EXIST = 2057;
    public static final int AUTHCODE_INCORRECT = 2058;

}
