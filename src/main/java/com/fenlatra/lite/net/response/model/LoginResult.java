/*
 * Extends LoginResponse, whose constructor already supplies the BookInfo outer instance, so the
 * empty constructor here needs no call of its own. Every account field is public and filled after
 * construction. extraInfos is a list of UserExtraInfo that stays null until set.
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.net.parser.model.LoginResponse;
import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * Reply to a login (action 10101) as the login code reads it: the account, its tokens and
 * points, and the extra mission values of the user. The parser builds
 * {@link BookInfo.AccountResult}, which is one of these.
 */
public class LoginResult extends LoginResponse {
    public String userId;
    public String userName;
    public String nickName;
    public String avatarUrl;
    public String gender;
    public int level;
    public int balance;
    public String token;
    public String refreshToken;
    public int rank;
    public boolean vip;
    public ArrayList<UserExtraInfo> extraInfos;

    public LoginResult() {
    }
}
