/*
 * Maps each SDK result to a numeric code and a string resource for its message, grouped by range:
 * 1000s for login hints, 0 and 2000s for general outcomes, 3000s for payment. getMessage resolves
 * the resource against a caller's Context.
 */
package com.dallatro.publisher.core.code;

import android.content.Context;
import android.content.res.Resources;

import com.dallatro.publisher.R;

/**
 * 返回结果码
 */
public enum ResultCode {
    // 1000~ 提示类
    LOGIN_CANCEL(1000, R.string.tips_login_cancel),
    LOGIN_SUCCESS_BIND_FAILED(1001, R.string.tips_login_bind_info_failed),
    USER_NEED_AUTH(1002, R.string.result_msg_need_login),
    LOGIN_ERROR(1003, R.string.result_msg_login_error),
    REGISTER_ERROR(1004, R.string.result_msg_register_error),

    /**
     * The code is passed in explicitly, so placing SUCCESS after the 1000s changes only its
     * ordinal, not its code of 0.
     */
    SUCCESS(0, R.string.result_msg_success),
    NET_ERROR(2000, R.string.result_msg_network_error),
    SERVER_ERROR(2001, R.string.result_msg_server_error),
    RESPONSE_ERROR(2002, R.string.result_msg_response_error),
    SDK_NEED_INIT(2003, R.string.result_msg_sdk_init_failed),
    PARAM_NULL(2004, R.string.result_msg_param_null),

    // 3000~ 支付类
    PAY_SUCCESS(3000, R.string.tips_pay_success),                   // 3000 支付成功
    PAY_FAILED(3001, R.string.tips_pay_failed),                   // 支付失败
    PAY_PARAM_ERROR(3002, R.string.tips_pay_param_error),       // 支付参数错误
    PAY_RESULT_ERROR(3003, R.string.tips_pay_result_error),     //  支付结果异常
    PAY_WX_ERROR(3004, R.string.tips_pay_wx_app_error),      //  微信支付客户端异常
    PAY_FAILED_UNKNOWN(3005, R.string.tips_pay_failed_unknown),   //  支付失败(未知原因)
    PAY_REQUEST_REPEAT(3006, R.string.tips_pay_request_repeat),  // 支付请求重复
    PAY_RESULT_UNKNOWN(3007, R.string.tips_pay_result_unknown);   // 支付结果未知

    private int code;
    private int messageRes;

    ResultCode(int code, int msgRes) {
        this.code = code;
        this.messageRes = msgRes;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this setter and setMessageRes change the
     * value seen by every caller for the rest of the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getMessageRes() {
        return messageRes;
    }

    /**
     * Returns an empty string, never null, when the context is null or the resource id is missing.
     */
    public String getMessage(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            return ctx.getString(messageRes);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }
}
