/*
 * Stand-in for the Kunlun channel SDK's KunlunEntity: a signed-in account.
 */
package com.kunlun.platform.android;

public class KunlunEntity {
    private final String mUserId;
    private final String mUname;
    private final String mKLSSO;

    public KunlunEntity(String userId, String uname, String klsso) {
        mUserId = userId;
        mUname = uname;
        mKLSSO = klsso;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUname() {
        return mUname;
    }

    public String getKLSSO() {
        return mKLSSO;
    }

    public String getThirdPartyData() {
        return "";
    }
}
