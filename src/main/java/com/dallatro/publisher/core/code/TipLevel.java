/*
 * Enumerates the levels of the real-name prompt dialog and gives each one a fixed int from 0 to 2.
 */
package com.dallatro.publisher.core.code;

/**
 * 实名认证弹框级别
 */
public enum TipLevel {
    /**
     * 不弹框
     */
    NO_TIPS(0),
    /**
     * 弹框提示
     */
    PROMPT(1),
    /**
     * 强制弹框提示
     */
    FORCE(2);

    private int level;

    TipLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
