/*
 * Plain user record with bean accessors, many aliases over the same fields, two constructors (one
 * for stored rows, one for login replies) and a copy. Several alias pairs do not round-trip:
 * getToken reads the account while setToken writes the session. setToken and setRefreshToken also
 * ignore null or empty input, where the plain setters store anything. Fields beyond the first
 * eight are set only through setters or copy.
 */
package com.fenlatra.lite.storage;

/**
 * The signed-in user as the user table keeps it: account, login token, nick name, session,
 * avatar, sex, push setting, last login time, points, phone and whether a password is set.
 */
public class UserInfo {
    private String userAccount;
    private String loginToken;
    private String nickName;
    private String sessionId;
    private String imagePath;
    private String sex;
    private String pushEnable;
    private long lastLoginTime;
    /**
     * point, totalPoint, mobilePhone, hasSetPsw, rank and vip are taken by neither constructor, so
     * a new record starts them at 0 or null.
     */
    private int point;
    private int totalPoint;
    private String mobilePhone;
    private int hasSetPsw;
    private int rank;
    private int vip;

    public UserInfo() {
    }

    /**
     * Stores the eight values in declaration order; seven are strings, so a swapped argument still
     * compiles.
     */
    public UserInfo(String userAccount, String loginToken, String nickName, String sessionId, String imagePath, String sex, String pushEnable, long lastLoginTime) {
        this.userAccount = userAccount;
        this.loginToken = loginToken;
        this.nickName = nickName;
        this.sessionId = sessionId;
        this.imagePath = imagePath;
        this.sex = sex;
        this.pushEnable = pushEnable;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPushEnable() {
        return pushEnable;
    }

    public void setPushEnable(String pushEnable) {
        this.pushEnable = pushEnable;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public int getHasSetPsw() {
        return hasSetPsw;
    }

    public void setHasSetPsw(int hasSetPsw) {
        this.hasSetPsw = hasSetPsw;
    }

    /**
     * Builds a record from a login reply, in LoginApi's order: user id, user name, nick name, avatar
     * URL, gender, level and balance (the record keeps no level or balance). LoginApi then sets the
     * session and the refresh token.
     */
    public UserInfo(String userAccount, String userName, String nickName, String avatarUrl, String gender,
            int level, int balance, long lastLoginTime) {
        // userName is stored as loginToken, the session and push setting start null, and level and
        // balance are dropped. If setRefreshToken later gets null or an empty value, userName
        // stays in loginToken.
        this(userAccount, userName, nickName, null, avatarUrl, gender, null, lastLoginTime);
    }

    /** The session sent with every protocol URL. */
    public String getName() {
        return sessionId;
    }

    /** The phone bound to the account (RecordCacheOps.getUrl: empty when none is bound). */
    public String getUrl() {
        return mobilePhone;
    }

    /** The account, which keys the user's own records. */
    public String getToken() {
        return userAccount;
    }

    /**
     * getUserId and getKey are further names for the account, like getToken.
     */
    public String getUserId() {
        return userAccount;
    }

    public String getKey() {
        return userAccount;
    }

    /** Sets the session a login reply handed out. */
    public void setToken(String token) {
        // A null or empty token leaves the previous session in place, unlike setSessionId. The
        // value is read back through getName or getSessionId, not getToken.
        if (token != null && token.length() > 0) {
            this.sessionId = token;
        }
    }

    /** The token sent to log in again; kept in the LoginToken column. */
    public String getRefreshToken() {
        return loginToken;
    }

    public void setRefreshToken(String refreshToken) {
        // Same rule as setToken: null or empty keeps the current loginToken, while setLoginToken
        // overwrites it with any value.
        if (refreshToken != null && refreshToken.length() > 0) {
            this.loginToken = refreshToken;
        }
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * getSexy and setSexy are aliases of getSex and setSex.
     */
    public String getSexy() {
        return sex;
    }

    public void setSexy(String sexy) {
        this.sex = sexy;
    }

    /**
     * Only hasSetPsw 1 counts as set, so 0 or 2 gives false; getPasswordState returns the raw int.
     */
    public boolean isPasswordSet() {
        return hasSetPsw == 1;
    }

    /**
     * Writes imagePath, which is read back through getImagePath.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.imagePath = avatarUrl;
    }

    /**
     * setPhone, getPhone and getUrl all use mobilePhone, the same field as setMobilePhone.
     */
    public void setPhone(String phone) {
        this.mobilePhone = phone;
    }

    public String getPhone() {
        return mobilePhone;
    }

    public UserInfo copy() {
        // The constructor takes only eight fields, so the other six are copied by hand below. A
        // field added to the class but left out here comes back as 0 or null in the copy.
        UserInfo copy = new UserInfo(userAccount, loginToken, nickName, sessionId, imagePath, sex, pushEnable, lastLoginTime);
        copy.point = point;
        copy.totalPoint = totalPoint;
        copy.mobilePhone = mobilePhone;
        copy.hasSetPsw = hasSetPsw;
        copy.rank = rank;
        copy.vip = vip;
        return copy;
    }

    public int getPasswordState() {
        return hasSetPsw;
    }

    public void setPasswordState(int state) {
        this.hasSetPsw = state;
    }
}
