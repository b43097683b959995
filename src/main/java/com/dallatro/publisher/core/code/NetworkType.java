package com.dallatro.publisher.core.code;

/**
 * 网络类型交互码
 */
public enum NetworkType {
    /**
     * 未知网络
     */
    UNKNOWN,
    /**
     * wifi网络
     */
    WIFI,
    /**
     * 2g网络
     */
    M_2G,
    /**
     * 3g网络
     */
    M_3G,
    /**
     * 4g网络
     */
    M_4G,
    /**
     * 5g网络
     */
    M_5G,
}
