/*
 * Holds the fields a login request sends: login type, openId, nickname, avatar, token, extra data
 * and user id, all defaulting to empty strings so none starts null.
 */
package com.fenlatra.lite.login;

import java.io.Serializable;

/**
 *  登录用户信息实体
 */
public final class LoginInfo implements Serializable{
	
	/**
	 * These type codes are not final, so they cannot be switch labels; LoginHandler compares
	 * Message.what with them through if/else.
	 */
	public static int TYPE_DEFAULT = 0;
	
	public static int TYPE_WEIBO = 1;
	
	public static int TYPE_QQ = 2;
	
	public static int TYPE_ERROR = 99;
    
	/**登陆类型*/
    public int type = TYPE_DEFAULT;

    /**开放平台openId，用户唯一标示*/
    public String openId = "";

    /**昵称*/
    public String nickname = "";

    /**用户头像链接*/
    public String avatarUrl = "";
    
    public String token = "";
    
    public String extraData = "";
    
    public String userId = "";
    
    public LoginInfo() {
    	super();
	}

    public LoginInfo(int type, String openId, String nickname, String avatarUrl, String token) {
    	super();
        this.type = type;
        this.openId = openId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.token = token;
    }
    
    public LoginInfo(String userId, String extraData) {
    	super();
    	this.extraData = extraData;
    	this.userId = userId;
	}
}
