/*
 * Holds the settings that RemoteDebugManager parses with Gson from the remote debugger's JSON
 * config, and the defaults used when no config arrives. In the shown code, only enableLogger is
 * read, by logRemote.
 */
package com.calvanix.photoeditor.event;

public class Configuration {

    /**
     * The scheme fields hold one of these codes. Album defaults to A and login defaults to B.
     */
    public static final int ALBUM_SCHEME_A = 1, ALBUM_SCHEME_B = 2, ALBUM_SCHEME_C = 3, ALBUM_SCHEME_D = 4;
    public static final int LOGIN_SCHEME_A = 1, LOGIN_SCHEME_B = 2, LOGIN_SCHEME_C = 3;

    public String apiUrl;
    public boolean enableCustomCertificate = true;
    public boolean enableLogger;

    public boolean enableSysLogger;

    public int albumScheme = ALBUM_SCHEME_A;
    public int loginScheme = LOGIN_SCHEME_B;

    public static final int GUEST_COLD_START_ORDINAL_ASSIST = 0;
    public static final int GUEST_COLD_START_ORDINAL_LOGIN = 1;

    public int guestColdStartScheme = GUEST_COLD_START_ORDINAL_ASSIST;

}
