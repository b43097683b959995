/*
 * Builds signed, hex-encoded request packets, posts them as a form to the SDK server on a
 * background thread, and reports the decoded reply to an Android Handler. sendRequest checks the
 * request and fills it from stored auth info before encoding. sendAuthRequest builds a NoopRequest
 * directly and skips that check. Both then hand the packet to postForm, which returns at once.
 * Problems found before the thread starts are thrown to the caller as SdkException. Everything
 * after that arrives only as Handler messages, with what set to the result code and a Bundle
 * holding msgType and either the parsed packet or failure details.
 */
package com.dallatro.publisher.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallatro.publisher.core.annotation.Version;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.core.code.ResultCode;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.core.model.UserInfo;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.core.util.HashUtil;
import com.dallatro.publisher.message.handler.ActivityHandler;
import com.dallatro.publisher.message.request.BaseRequest;
import com.dallatro.publisher.message.request.impl.NoopRequest;
import com.dallatro.publisher.packet.Packet;
import com.dallatro.publisher.util.LogUtil;
import com.dallatro.publisher.util.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 消息工具类 -- 消息生产者
 * <p/>
 * 用于发送消息包和解析消息返回的工具包
 */
public class MessageSender {

    /**
     * 发送一个请求
     *
     * @param request the request packet
     * @param handler handler for callback
     * @throws SdkException info of exception
     */
    public static void sendRequest(final BaseRequest request, final Handler handler) throws SdkException {
        try {
            // The message type comes from the request class's Version annotation. For a class
            // without it, getAnnotation returns null, and the resulting NullPointerException falls
            // into the generic catch below and surfaces as NET_ERROR.
            int msgType = request.getClass().getAnnotation(Version.class).value();

            // Must run before encoding, because loadFrom copies the stored user data into the
            // request and so changes what writeTo serializes and signs.
            checkRequest(request, msgType);

            String hex = encodeRequest(request, msgType);

            Map<String, String> params = new HashMap<>();
            // The server receives exactly two form fields: the uppercase hex packet and
            // resultType=text.
            params.put("hex", hex);
            params.put("resultType", "text");

            String url = SdkEnvironment.getServerUrl();

            // Returns as soon as the worker thread starts, so a normal return does not mean
            // success; the outcome reaches the caller only through handler.
            postForm(msgType, url, params, handler);
        } catch (SdkException e) {
            // SdkException is rethrown unchanged so that validation and auth codes reach the
            // caller; any other failure, including encoding errors, becomes NET_ERROR.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdkException(ResultCode.NET_ERROR.getCode(), ResultCode.NET_ERROR.getMessageRes());
        }
    }

    /**
     * 发送一个特殊的请求
     *
     * @param signature request signature
     * @param appId     application id
     * @param handler   handler for callback
     * @throws SdkException info of exception
     */
    public static void sendAuthRequest(String signature, String appId, ActivityHandler handler) {
        try {
            // Unlike sendRequest, this skips checkRequest, so it works before any auth info is
            // stored. The timestamp is whole seconds since the epoch narrowed to int, and the
            // device fields are sent empty. The method has no throws clause, which means
            // SdkException is unchecked.
            NoopRequest request = new NoopRequest();
            request.setSignature(signature);
            request.setTimestamp((int) (System.currentTimeMillis() / 1000));
            request.setAppId(appId);
            request.setDeviceId("");
            request.setDeviceToken("");
            request.setAppVersion(SdkEnvironment.configVersion);

            final int msgType = MessageTypes.TYPE_SDK_MAC;
            String hex = encodeRequest(request, msgType);

            Map<String, String> params = new HashMap<>();
            params.put("hex", hex);
            params.put("resultType", "text");

            String url = SdkEnvironment.getServerUrl();

            postForm(msgType, url, params, handler);
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdkException(ResultCode.NET_ERROR.getCode(), ResultCode.NET_ERROR.getMessageRes());
        }
    }

    /**
     * Serializes the message twice: first the type plus the body to compute the salted MD5, then
     * the same body prefixed with that signature in a fixed 32-byte field. writeTo must therefore
     * produce identical bytes on both calls. For example, a 20-byte body gives 32+4+20 = 56 bytes,
     * returned as 112 hex characters.
     */
    private static String encodeRequest(BaseRequest request, int msgType) {
        PacketBuffer buffer = new PacketBuffer();
        buffer.putInt(msgType);
        request.writeTo(buffer);
        String signature = HashUtil.md5WithSalt(buffer.toBytes());

        PacketBuffer realBuffer = new PacketBuffer();
        realBuffer.putString(signature, 32);
        realBuffer.putInt(msgType);
        request.writeTo(realBuffer);

        return realBuffer.toHexString();
    }

    /**
     * Rejects in this order: the request's own validation, missing stored auth info
     * (SDK_NEED_INIT), then a request whose identifier, content and extra are all still empty
     * after loadFrom (USER_NEED_AUTH), but only for types that MessageTypes reports as enabled.
     */
    private static void checkRequest(BaseRequest request, int msgType) {
        request.validate();

        UserInfo userInfo = AuthInfoStore.getAuthInfo();
        if (userInfo == null) {
            throw new SdkException(ResultCode.SDK_NEED_INIT.getCode(), ResultCode.SDK_NEED_INIT.getMessageRes());
        }
        request.loadFrom(userInfo);

        if (MessageTypes.isEnabled(msgType)
                && StringUtil.isEmpty(request.getIdentifier())
                && StringUtil.isEmpty(request.getContent())
                && StringUtil.isEmpty(request.getExtra())) {
            throw new SdkException(ResultCode.USER_NEED_AUTH.getCode(), ResultCode.USER_NEED_AUTH.getMessageRes());
        }
    }

    /**
     * Each call starts a new thread for the HTTP exchange. Every outcome, including exceptions, is
     * reported through the notify methods and never thrown back to the caller.
     */
    private static void postForm(final int msgType, final String url, final Map<String, String> params, final Handler handler) {
        final StringBuilder response = new StringBuilder();

        // 新建一个任务
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return postRequest();
            }

            public String postRequest() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL localUrl = new URL(url);
                    connection = (HttpURLConnection) localUrl.openConnection();
                    connection.setRequestMethod("POST");
                    // Connecting and reading each time out after 10 seconds; a timeout ends in the
                    // catch block as NET_ERROR.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    // write to dataoutputstream
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    StringBuilder sb = new StringBuilder();
                    for (String key : params.keySet()) {
                        // Values are URL-encoded as UTF-8 while keys are written as they are, and
                        // a trailing '&' follows the last pair.
                        sb.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
                    }
                    out.writeBytes(sb.toString());
                    out.flush();
                    out.close();

                    // Only status 200 is parsed; any other status is reported as SERVER_ERROR
                    // without reading the body.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(inputStream));

                        StringBuilder out1 = new StringBuilder();
                        String line;

                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string before PacketReader loads it.
                        while ((line = reader.readLine()) != null) {
                            out1.append(line);
                        }

                        PacketReader packetReader = new PacketReader();
                        packetReader.load(out1.toString());
                        // The reply starts with a result code. On success the rest is the typed
                        // packet; otherwise it is a 128-byte error text.
                        int resultCode = packetReader.readInt();
                        if (resultCode == ResultCode.SUCCESS.getCode()) {
                            // parseResponse can throw SdkException (RESPONSE_ERROR), which the
                            // catch below reports as NET_ERROR like any other exception.
                            Packet packet = parseResponse(msgType, packetReader);
                            notifySuccess(handler, msgType, packet);
                        } else {
                            String errorMsg = packetReader.readString(128);
                            notifyFailure(handler, msgType, resultCode, errorMsg);
                        }
                    } else {
                        notifyFailureCode(handler, msgType, ResultCode.SERVER_ERROR.getCode(), ResultCode.SERVER_ERROR.getMessageRes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the top stack frame of the failure is logged.
                    LogUtil.logError(String.valueOf(e.getStackTrace()[0]));
                    notifyFailureCode(handler, msgType, ResultCode.NET_ERROR.getCode(), ResultCode.NET_ERROR.getMessageRes());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return response.toString();
            }
        });

        // 执行异步任务
        new Thread(task).start();
    }

    /**
     * Success messages carry what = SUCCESS, the message type and the parsed packet. The packet is
     * null when no class is mapped for the type. putSerializable requires Packet to be
     * Serializable.
     */
    private static void notifySuccess(Handler handler, int msgType, Packet packet) {
        if (handler == null) {
            return;
        }

        Message message = new Message();
        message.what = ResultCode.SUCCESS.getCode();

        Bundle data = new Bundle();
        data.putInt("msgType", msgType);
        data.putSerializable("response", packet);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * msgFrom 0 marks a failure whose text came from the server, stored under "msg".
     */
    private static void notifyFailure(Handler handler, int msgType, int code, String msg) {
        if (handler == null) {
            return;
        }

        Message message = new Message();
        message.what = code;

        Bundle data = new Bundle();
        data.putInt("msgType", msgType);
        data.putInt("msgFrom", 0);
        data.putString("msg", msg);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * msgFrom 1 marks a locally detected failure. Instead of text it carries the getMessageRes
     * value under "msgId", so receivers must check msgFrom to know which key is present.
     */
    private static void notifyFailureCode(Handler handler, int msgType, int code, int msgId) {
        if (handler == null) {
            return;
        }

        Message message = new Message();
        message.what = code;

        Bundle data = new Bundle();
        data.putInt("msgType", msgType);
        data.putInt("msgFrom", 1);
        data.putInt("msgId", msgId);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * Maps the type to a response class and creates it by reflection, which needs an accessible
     * no-arg constructor. readFrom continues from just after the result code. An unknown type
     * yields null, while any failure to instantiate or parse is logged and turned into
     * RESPONSE_ERROR.
     */
    private static Packet parseResponse(int msgType, PacketReader reader) {
        Class msgClass = MessageTypes.getClassByCode(msgType);
        if (msgClass == null) {
            return null;
        }

        try {
            Packet packet = (Packet) msgClass.newInstance();
            packet.readFrom(reader);
            return packet;
        } catch (InstantiationException ex) {
            LogUtil.logError("[msg reflection instantiation exception.]");
        } catch (IllegalAccessException ex) {
            LogUtil.logError("[msg reflection illegal access exception.]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new SdkException(ResultCode.RESPONSE_ERROR.getCode(), ResultCode.RESPONSE_ERROR.getMessageRes());
    }
}
