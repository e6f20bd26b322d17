package com.mellelia.eng.alwayshome.client.user;

import com.mellelia.eng.alwayshome.client.model.user.UserDetail;

/**
 * The session: whether a user is logged in, and that user's data from the server.
 */
public class UserManager {
    public static boolean isLogin = false;
    private static UserDetail mUserData;

    public static UserDetail getUserData() {
        return mUserData;
    }

    public static void setUserData(UserDetail userData) {
        mUserData = userData;
    }
}
