/*
 * Enumerates the real-name verification steps, both combined and single steps, each with an int
 * code. Codes run 0 to 8 in declaration order, so each code equals the constant's ordinal.
 */
package com.dallatro.publisher.core.code;

/**
 * 验证实名的步骤
 */
public enum VerifyStep {
    /**
     * 无
     */
    NONE(0),
    /**
     * 全部
     */
    ALL(1),


    SET_PWD_AND_REAL_NAME(2),
    SET_PWD_AND_BIND_MOBILE(3),
    REAL_NAME_AND_BIND_MOBILE(4),

    /**
     * 设置密码
     */
    SET_PWD(5),
    /**
     * 实名认证
     */
    REAL_NAME(6),
    /**
     * 绑定手机
     */
    BIND_MOBILE(7),
    /**
     * 完成
     */
    FINISH(8);

    private int code;

    VerifyStep(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
