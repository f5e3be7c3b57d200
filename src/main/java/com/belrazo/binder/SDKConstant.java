/*
 * String constants: the tag-name prefix for group board access tags, plus service URLs that stay
 * reassignable.
 */
package com.belrazo.binder;

public class SDKConstant {

    public static final String GROUP_BOARD_UNREAD_SUFFIX     = "Board_";
    public static final String BELRAZO_BINDER_EMAIL_DOMAIN    = "users.example";

    public static String BOARD_DOMAIN_URL = "https://www.app.example";
    public static String BOARD_DOMAIN_WSS = "wss://wss.app.example:443";

}
