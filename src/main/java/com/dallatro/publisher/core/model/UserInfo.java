/*
 * Serializable holder for a signed-in user's identity, contact details, avatar, tokens and auth
 * status, with plain getters and setters.
 */
package com.dallatro.publisher.core.model;

public class UserInfo extends BaseModel {
    private String userId;
    private String userName;
    private String accessToken;
    private String refreshToken;
    private String phone;
    private String openId;
    private String avatarUrl;

    private int authStatus;

    public UserInfo() {
    }

    /**
     * Leaves accessToken, refreshToken and openId null; callers fill them afterwards through
     * setTokens or the individual setters.
     */
    public UserInfo(String userId, String userName, String phone, int authStatus, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.phone = phone;
        this.authStatus = authStatus;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Assigns by position: the first argument becomes the access token, the second the refresh
     * token, the third the openId.
     */
    public void setTokens(String a, String t, String open){
        this.accessToken = a;
        this.refreshToken = t;
        this.openId = open;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
