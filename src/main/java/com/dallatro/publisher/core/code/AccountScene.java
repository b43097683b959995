/*
 * Enumerates the account scenes and gives each one a fixed int code from 1 to 4, returned by
 * getCode.
 */
package com.dallatro.publisher.core.code;

/**
 * 账号使用场景
 */
public enum AccountScene {
    /**
     * 用户注册
     */
    REGISTER(1),
    /**
     * 用户登陆
     */
    LOGIN(2),
    /**
     * 找回密码
     */
    FIND_PASSWORD(3),
    /**
     * 绑定手机号
     */
    BIND_MOBILE(4);

    private int code;

    AccountScene(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
