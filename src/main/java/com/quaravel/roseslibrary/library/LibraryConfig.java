package com.quaravel.roseslibrary.library;

/**
 * The library's settings as other modules read them: the session values of AppUtils, which sign-in
 * sets, plus the messaging service's address and the signed-in user.
 */
public class LibraryConfig extends AppUtils {

    public static int connectionConfig = requestTimeout;
    public static String serviceUrl;
    public static String servicePath;
    public static String currentUserId;
    public static String currentUserProfile;
}
