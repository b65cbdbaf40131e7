/*
 * Retrofit declaration of the share service's form-post calls: looking up users, sharing and
 * cancelling, listing shares made and received, accepting or rejecting, and adding a shared
 * device. Each method only builds an unexecuted Call, and nothing is sent until the caller runs
 * execute or enqueue on it. The version argument fills the first path segment. Every form repeats
 * timeMillis, signature, uuid and appKey, which are the inputs and output of
 * SignatureUtil.getEncryptStr. They must therefore all come from the same computation for the
 * server's check to agree. userName and password are sent with every call as well.
 */
package com.manager.share.serverinteraction;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Calls of the device-sharing service. Every request is a form post that carries the signature
 * and the logged-in account. Paths are relative (no leading "/"), so the "fb/" or "wx/" prefix of
 * the base URL is kept. The body is read by hand, hence ResponseBody.
 */
public interface ShareManagerServerInteraction {
    /**
     * Look up a user by account name.
     */
    @FormUrlEncoded
    @POST("{version}/share/user/query")
    Call<ResponseBody> userQuery(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                 @Field("signature") String signature, @Field("uuid") String uuid,
                                 @Field("appKey") String appKey, @Field("userName") String userName,
                                 @Field("password") String password, @Field("user") String user);

    /**
     * Share a device with a user; powers carries the encrypted device login.
     */
    @FormUrlEncoded
    @POST("{version}/share/dev/add")
    Call<ResponseBody> shareDev(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                @Field("signature") String signature, @Field("uuid") String uuid,
                                @Field("appKey") String appKey, @Field("userName") String userName,
                                @Field("password") String password, @Field("devId") String devId,
                                @Field("user") String user, @Field("powers") String powers);

    /**
     * Ends a share named by the id field. The accept and reject calls name their share by shareId
     * instead. As with every call here, the result is the raw body, which the caller must read and
     * close.
     */
    @FormUrlEncoded
    @POST("{version}/share/cancel")
    Call<ResponseBody> cancelShare(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                   @Field("signature") String signature, @Field("uuid") String uuid,
                                   @Field("appKey") String appKey, @Field("userName") String userName,
                                   @Field("password") String password, @Field("id") String id);

    /**
     * The shares this account has made.
     */
    @FormUrlEncoded
    @POST("{version}/share/my/devs")
    Call<ResponseBody> getMySharedDevList(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                          @Field("signature") String signature, @Field("uuid") String uuid,
                                          @Field("appKey") String appKey, @Field("userName") String userName,
                                          @Field("password") String password);

    /**
     * The users this account shares the device of one share with.
     */
    @FormUrlEncoded
    @POST("{version}/share/my/users")
    Call<ResponseBody> getMyShareUserList(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                          @Field("signature") String signature, @Field("uuid") String uuid,
                                          @Field("appKey") String appKey, @Field("userName") String userName,
                                          @Field("password") String password, @Field("shareId") String shareId);

    /**
     * The devices other users share with this account.
     */
    @FormUrlEncoded
    @POST("{version}/share/other/devs")
    Call<ResponseBody> getOtherShareDevList(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                            @Field("signature") String signature, @Field("uuid") String uuid,
                                            @Field("appKey") String appKey, @Field("userName") String userName,
                                            @Field("password") String password);

    /**
     * Accepts the share named by shareId for the account in userName. Its form is the same as
     * rejectShare's; only the path differs.
     */
    @FormUrlEncoded
    @POST("{version}/share/accept")
    Call<ResponseBody> accpetShare(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                   @Field("signature") String signature, @Field("uuid") String uuid,
                                   @Field("appKey") String appKey, @Field("userName") String userName,
                                   @Field("password") String password, @Field("shareId") String shareId);

    /**
     * Turns down the share named by shareId, with the same fields as the accept call.
     */
    @FormUrlEncoded
    @POST("{version}/share/reject")
    Call<ResponseBody> rejectShare(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                   @Field("signature") String signature, @Field("uuid") String uuid,
                                   @Field("appKey") String appKey, @Field("userName") String userName,
                                   @Field("password") String password, @Field("shareId") String shareId);

    /**
     * Add a device that its owner (user) shared, e.g. by a share QR code.
     */
    @FormUrlEncoded
    @POST("{version}/share/dev/accept-add")
    Call<ResponseBody> addDevFromShared(@Path("version") String version, @Field("timeMillis") String timeMillis,
                                        @Field("signature") String signature, @Field("uuid") String uuid,
                                        @Field("appKey") String appKey, @Field("userName") String userName,
                                        @Field("password") String password, @Field("devId") String devId,
                                        @Field("user") String user, @Field("powers") String powers);
}
