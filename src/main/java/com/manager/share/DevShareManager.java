/*
 * Sends signed device-sharing requests to a remote share service through Retrofit and reports each
 * outcome to one listener as an EventBusShareInfo tagged with an OPERATING value. The constructor
 * reads the app credentials and the account login, picks a URL suffix for the login type and
 * builds the service proxy. Every request method then takes a fresh timestamp, signs it with those
 * credentials and enqueues the call with a callback from createCallback, so results arrive
 * asynchronously. Exceptions raised while a request is being built are reported straight away. If
 * the session is not an account login, the constructor stops early and leaves every field at its
 * default, so no request is sent and nothing is reported.
 */
package com.manager.share;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.manager.db.DevDataCenter;
import com.manager.share.data.OtherShareDevUserBean;
import com.manager.share.eventbus.EventBusShareInfo;
import com.manager.share.serverinteraction.ShareManagerServerInteraction;
import com.utils.MacroUtils;
import com.utils.SignatureUtil;
import com.utils.TimeMillisUtil;
import com.utils.XUtils;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DevShareManager {
    /**
     * Key under which shareDev and addDevFromShared store the encoded device credentials in the
     * powers JSON; OtherShareDevUserBean.getPassword reads them back from the same key.
     */
    public static final String POWERS_DEV_INFO_KEY = "devInfo";
    /**
     * Receives every result. It stays null when the constructor returns early, and then each
     * notification is skipped.
     */
    private OnShareManagerListener listener;
    /**
     * Retrofit proxy for the share endpoints. It is null when the constructor returns early, which
     * the list, accept and reject methods check before doing anything.
     */
    private ShareManagerServerInteraction serverInteraction;
    private String uuid;
    private String appKey;
    private String appSecret;
    /**
     * API version passed as the first argument of every request.
     */
    private String version = "v1";
    /**
     * Numeric APP_MOVECARD setting fed into each signature; it stays 0 when that value is not an
     * integer.
     */
    private int moveCard;
    /**
     * Account credentials sent with each request. Where they come from depends on loginType; see
     * the constructor.
     */
    private String userName;
    private String password;
    private int loginType;

    /**
     * Marks a failure in which the host could not be resolved, so the listener can tell it apart
     * from a plain false result.
     */
    public enum HTTP_ERROR {
        NETWORK
    }
    
    /**
     * Tags each result so the listener knows which request it answers. GET_MY_SHARE_DEV_USER_LIST
     * is used by both getMyShareDevList and getMyShareDevUserList.
     */
    public enum OPERATING {
        SEARCH_USER,
        SHARE_DEV,
        CANCEL_SHARE,
        GET_MY_SHARE_DEV_USER_LIST,
        GET_OTHER_SHARE_DEV_USER_LIST,
        ACCPET_SHARE,
        REJECT_SHARE,
        ADD_DEVICE_FROM_SHARED
    }

    /**
     * Called with each request's outcome, either from the Retrofit callback or directly by a
     * request method when building the request throws.
     */
    public interface OnShareManagerListener {
        void onShareResult(EventBusShareInfo info);
    }

    public DevShareManager(@NonNull Context context, @NonNull OnShareManagerListener listener) {
        // Only account logins are supported. For any other session the object stays empty and
        // every later call does nothing visible.
        if (!DevDataCenter.getInstance().isLoginByAccount()) {
            return;
        }

        this.listener = listener;
        loginType = DevDataCenter.getInstance().getLoginType();
        this.uuid = MacroUtils.getValue(context, "APP_UUID");
        this.appKey = MacroUtils.getValue(context, "APP_KEY");
        this.appSecret = MacroUtils.getValue(context, "APP_SECRET");

        String moveValue = MacroUtils.getValue(context, "APP_MOVECARD");
        if (XUtils.isInteger(moveValue)) {
            moveCard = Integer.parseInt(moveValue);
        }
        // A system property can replace the default service root. It must end in '/' because
        // Retrofit requires that of a base URL, and the suffixes appended below keep the trailing
        // slash.
        String base_url = System.getProperty("share.server.url", "https://rs.share-service.example/");
        // 7: Facebook authorization login, 5: WeChat authorization login
        if (loginType == 7) {
            base_url = base_url + "fb/";
            this.userName = DevDataCenter.getInstance().getAccountUserName();
            this.password = DevDataCenter.getInstance().getAccountPassword();
        } else if (loginType == 5) {
            base_url = base_url + "wx/";
            // The stored WeChat user name is encoded. This local variable shadows the field, and
            // the field only gets the part sliced out of the decoded text.
            String userName = DevDataCenter.getInstance().getAccountUserName();
            this.password = DevDataCenter.getInstance().getAccountPassword();
            if (!StringUtils.isStringNULL(userName)) {
                String decUserName = FunSDK.DecGeneralDevInfo(userName);
                if (!StringUtils.isStringNULL(decUserName)) {
                    try {
                        // Takes the text between 'ue=' and the next ';'. For example,
                        // 'a=1;ue=bob;x=2' gives indexOf 4 and substring(7, 10), which is 'bob'. A
                        // slicing exception is caught and leaves the field userName null.
                        int uePosition = decUserName.indexOf("ue=");
                        this.userName = decUserName.substring(uePosition + 3, decUserName.indexOf(";", uePosition));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Replaces the stored password with its decoded form before it is sent with requests.
            this.password = FunSDK.DecGeneralDevInfo(password);
        } else {
            this.userName = DevDataCenter.getInstance().getAccountUserName();
            this.password = DevDataCenter.getInstance().getAccountPassword();
        }

        // No converter factory is added, so every call yields a raw ResponseBody that
        // createCallback parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .build();
        this.serverInteraction = retrofit.create(ShareManagerServerInteraction.class);
    }

    /**
     * Builds the callback for one request. A result is success only when code is 2000 and data is
     * present, and it then carries the data string. A missing body, any other code, absent data, a
     * read error or a body that does not decode or parse all end in a failure with null data.
     */
    private Callback<ResponseBody> createCallback(OPERATING operating) {

        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    ResponseBody result = response.body();
                    if (result != null) {
                        try {
                            // The body is URL-decoded before JSON parsing. string() consumes the
                            // body, and malformed percent escapes throw IllegalArgumentException,
                            // which is caught below.
                            String jsonResult = URLDecoder.decode(result.string(), "UTF-8");
                            if (jsonResult != null) {
                                JSONObject jsonObject = JSON.parseObject(jsonResult);
                                if (jsonObject != null && jsonObject.containsKey("code")) {
                                    int code = jsonObject.getIntValue("code");
                                    // Any code other than 2000 is only logged, then falls through
                                    // to the failure report at the end of the method.
                                    if (code != 2000) {
                                        System.out.println("error:" + code);
                                    } else {
                                        String data = jsonObject.getString("data");
                                        if (data != null) {
                                            if (listener != null) {
                                                listener.onShareResult(new EventBusShareInfo(true, data, operating));
                                            }
                                            // This return is what stops the success path from also
                                            // sending the failure result below.
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (IOException | IllegalArgumentException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached by every path that did not return above: a null response or body, a
                // missing code key, a non-2000 code, absent data, or a caught exception.
                if (listener != null) {
                    listener.onShareResult(new EventBusShareInfo(false, null, operating));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only an unresolved host is reported as HTTP_ERROR.NETWORK. Timeouts and all
                // other transport errors become a plain false result.
                if (t instanceof UnknownHostException) {
                    if (listener != null) {
                        listener.onShareResult(new EventBusShareInfo(HTTP_ERROR.NETWORK, null, operating));
                    }
                } else {
                    if (listener != null) {
                        listener.onShareResult(new EventBusShareInfo(false, null, operating));
                    }
                }
            }
        };
    }

    public void release() {
    }

    /**
     * query user
     *
     * @param user
     */
    public void userQuery(String user) {
        // One timestamp value feeds both the signature and the request parameters, so the two stay
        // consistent.
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.userQuery(version, timeMillis, signature, uuid, appKey, userName, password, user);
            call.enqueue(createCallback(OPERATING.SEARCH_USER));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.SEARCH_USER));
            }
        }
    }

    /**
     * share device
     *
     * @param devId       device id
     * @param user        share user
     * @param devPassword device password
     */
    public void shareDev(String devId, String user,
                         String devPassword) {
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            // The result of FunSDK.EncDevInfo on the device id, the fixed user 'admin' and the
            // device password is wrapped in a JSON object under POWERS_DEV_INFO_KEY and sent as
            // powers. OtherShareDevUserBean.getPassword later decodes this value.
            String powersPassword = FunSDK.EncDevInfo(devId, "admin", devPassword, 0);
            JSONObject object = new JSONObject();
            object.put(POWERS_DEV_INFO_KEY, powersPassword);
            String powers = object.toJSONString();
            Call<ResponseBody> call = this.serverInteraction.shareDev(version, timeMillis, signature, uuid, appKey, userName, password, devId,
                    user, powers);
            call.enqueue(createCallback(OPERATING.SHARE_DEV));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.SHARE_DEV));
            }
        }
    }

    /**
     * cancel share
     *
     * @param id
     */
    public void cancelShare(String id) {
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            // Signed in the same way as the other requests. Only the id is sent, and the reply
            // comes back under CANCEL_SHARE.
            Call<ResponseBody> call = this.serverInteraction.cancelShare(version, timeMillis, signature, uuid, appKey, userName, password, id);
            call.enqueue(createCallback(OPERATING.CANCEL_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.CANCEL_SHARE));
            }
        }
    }

    /**
     * My shared device list
     */
    public void getMyShareDevList() {
        // Returns without any notification when the constructor stopped early.
        if (this.serverInteraction == null) return;
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.getMySharedDevList(version, timeMillis, signature, uuid, appKey, userName, password);
            call.enqueue(createCallback(OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.GET_MY_SHARE_DEV_USER_LIST));
            }
        }
    }

    /**
     * My shared user list
     */
    public void getMyShareDevUserList(String shareId) {
        if (this.serverInteraction == null) return;
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.getMyShareUserList(version, timeMillis, signature, uuid, appKey, userName, password,
                    shareId);
            // Reported under the same tag as getMyShareDevList, so a listener can tell the two
            // replies apart only by their data.
            call.enqueue(createCallback(OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.GET_MY_SHARE_DEV_USER_LIST));
            }
        }
    }

    /**
     * Other sharing devices list
     */
    public void getOtherShareDevList() {
        if (this.serverInteraction == null) return;
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.getOtherShareDevList(version, timeMillis, signature, uuid, appKey, userName,
                    password);
            call.enqueue(createCallback(OPERATING.GET_OTHER_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.GET_OTHER_SHARE_DEV_USER_LIST));
            }
        }
    }

    /**
     * Agree to share device
     *
     * @param bean authority information of other shared devices
     */
    public void accpetShare(OtherShareDevUserBean bean) {
        if (this.serverInteraction == null) return;
        // A null bean is dropped without any notification. Only the bean's share id is sent to the
        // server.
        if (bean == null) return;
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.accpetShare(version, timeMillis, signature, uuid, appKey, userName, password,
                    bean.getShareId());
            call.enqueue(createCallback(OPERATING.ACCPET_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.ACCPET_SHARE));
            }
        }
    }

    /**
     * Reject share device
     *
     * @param bean authority information of other shared devices
     */
    public void rejectShare(OtherShareDevUserBean bean) {
        if (this.serverInteraction == null) return;
        // Same guards as accpetShare: no proxy or no bean means nothing is sent and nothing is
        // reported.
        if (bean == null) return;
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            Call<ResponseBody> call = this.serverInteraction.rejectShare(version, timeMillis, signature, uuid, appKey, userName, password,
                    bean.getShareId());
            call.enqueue(createCallback(OPERATING.REJECT_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.REJECT_SHARE));
            }
        }
    }

    public void addDevFromShared(String devId, String user,
                                 String devPassword) {
        String timeMillis = TimeMillisUtil.getTimMillis();
        try {
            String signature = SignatureUtil.getEncryptStr(uuid, appKey, appSecret, timeMillis, moveCard);
            // Builds the same signed request and powers payload as shareDev, but sends it to the
            // addDevFromShared endpoint and reports it under ADD_DEVICE_FROM_SHARED.
            String powersPassword = FunSDK.EncDevInfo(devId, "admin", devPassword, 0);
            JSONObject object = new JSONObject();
            object.put(POWERS_DEV_INFO_KEY, powersPassword);
            String powers = object.toJSONString();
            Call<ResponseBody> call = this.serverInteraction.addDevFromShared(version, timeMillis, signature, uuid, appKey, userName, password, devId,
                    user, powers);
            call.enqueue(createCallback(OPERATING.ADD_DEVICE_FROM_SHARED));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onShareResult(new EventBusShareInfo(false, null, OPERATING.ADD_DEVICE_FROM_SHARED));
            }
        }
    }
}
