/*
 * Retrofit interfaces for the game server and the Facebook Graph API. Each server call is a
 * suspend function that posts its map as form fields to a path relative to the base URL set when
 * the Retrofit instance is built. The response body is parsed into a result bean. For suspend
 * calls, Retrofit throws on a network failure or a non-2xx status instead of returning null, so
 * callers must catch exceptions. Retrofit runs suspend calls off the calling thread, so they may
 * be called from the main dispatcher.
 */
package com.zalbezo.gp.repository

import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.DeleteAccountResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBIdForBusinessResultData
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 游戏服务器接口：每个接口都以表单 POST 提交
 */
interface EyouApiService {
    /**
     * Each map entry becomes one URL-encoded field. Retrofit throws before sending if any value in
     * the map is null.
     */
    @FormUrlEncoded
    @POST("eyouLogin")
    suspend fun eyouLogin(@FieldMap map: Map<String, String?>): EyouLoginResultData

    @FormUrlEncoded
    @POST("registerForEyou")
    suspend fun registerForEyou(@FieldMap map: Map<String, String?>): EyouRegResultData

    @FormUrlEncoded
    @POST("forgetPwd")
    suspend fun forgetPwd(@FieldMap map: Map<String, String?>): EyouForgetPwdResultData

    /**
     * Shares the CodeData response type with uploadFBUserInfo and installInfoTrack.
     */
    @FormUrlEncoded
    @POST("userLoginTrack")
    suspend fun userLoginTrack(@FieldMap map: Map<String, String?>): CodeData

    @FormUrlEncoded
    @POST("googleLogin")
    suspend fun googleLogin(@FieldMap map: Map<String, String?>): GoogleLoginResultData

    @FormUrlEncoded
    @POST("fbLogin")
    suspend fun fbLogin(@FieldMap map: Map<String, String?>): FBLoginResultData

    @FormUrlEncoded
    @POST("uploadFBUserInfo")
    suspend fun uploadFBUserInfo(@FieldMap map: Map<String, String?>): CodeData

    @FormUrlEncoded
    @POST("getLocalCurrency")
    suspend fun getLocalCurrency(@FieldMap map: Map<String, String?>): LocalCurrencyResultData

    @FormUrlEncoded
    @POST("deleteAccount")
    suspend fun deleteAccount(@FieldMap map: Map<String, String?>): DeleteAccountResultData

    @FormUrlEncoded
    @POST("getFBLikeList")
    suspend fun getFBLikeList(@FieldMap map: Map<String, String?>): FBLikeListResultData

    @FormUrlEncoded
    @POST("getFBInviteList")
    suspend fun getFBInviteList(@FieldMap map: Map<String, String?>): FBInviteListResultData

    @FormUrlEncoded
    @POST("getFBShare")
    suspend fun getFBShare(@FieldMap map: Map<String, String?>): FBShareResultData

    @FormUrlEncoded
    @POST("updatePwdByPhone")
    suspend fun updatePwdByPhone(@FieldMap map: Map<String, String?>): UpdatePwdByPhoneResultData

    @FormUrlEncoded
    @POST("bindPhone")
    suspend fun bindPhone(@FieldMap map: Map<String, String?>): BindPhoneCodeResultData

    @FormUrlEncoded
    @POST("getPhoneCode")
    suspend fun getPhoneCode(@FieldMap map: Map<String, String?>): GetPhoneCodeResultData

    @FormUrlEncoded
    @POST("eyouAccountBind")
    suspend fun eyouAccountBind(@FieldMap map: Map<String, String?>): EyouAccountBindResultData

    @FormUrlEncoded
    @POST("getFloatFBLink")
    suspend fun getFloatFBLink(@FieldMap map: Map<String, String?>): FloatFBResultData

    @FormUrlEncoded
    @POST("checkBindPhone")
    suspend fun checkBindPhone(@FieldMap map: Map<String, String?>): CheckPhoneResultData

    @FormUrlEncoded
    @POST("touristBind")
    suspend fun touristBind(@FieldMap map: Map<String, String?>): TouristBindResultData

    @FormUrlEncoded
    @POST("getFreePurchaseInfo")
    suspend fun getFreePurchaseInfo(@FieldMap map: Map<String, String?>): FreePurchaseInfoResultData

    @FormUrlEncoded
    @POST("getFreePurchaseAction")
    suspend fun getFreePurchaseAction(@FieldMap map: Map<String, String?>): FreePurchaseActionResultData

    @FormUrlEncoded
    @POST("getGoogleOrder")
    suspend fun getGoogleOrder(@FieldMap map: Map<String, String?>): GoogleOrderResultData

    /**
     * This call, getPayBackCallBack and getGooglePreOrderReward post to different paths but parse
     * into the same GoogleCallbackResultData. A change to that bean affects all three.
     */
    @FormUrlEncoded
    @POST("getGoogleCallBack")
    suspend fun getGoogleCallBack(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    @FormUrlEncoded
    @POST("getPayBackCallBack")
    suspend fun getPayBackCallBack(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    @FormUrlEncoded
    @POST("getGooglePreOrderReward")
    suspend fun getGooglePreOrderReward(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    @FormUrlEncoded
    @POST("getCustomerToken")
    suspend fun getCustomerToken(@FieldMap map: Map<String, String?>): CustomerTokenData

    @FormUrlEncoded
    @POST("getPayBackList")
    suspend fun getPayBackList(@FieldMap map: Map<String, String?>): PayBackListResultData

    @FormUrlEncoded
    @POST("getActiveInfo")
    suspend fun getActiveInfo(@FieldMap map: Map<String, String?>): GetServiceResultData

    @FormUrlEncoded
    @POST("upGrade")
    suspend fun upGrade(@FieldMap map: Map<String, String?>): UpGradeResultData

    @FormUrlEncoded
    @POST("installInfoTrack")
    suspend fun installInfoTrack(@FieldMap map: Map<String, String?>): CodeData
}

/**
 * Facebook Graph 接口
 */
interface GraphApiService {
    /**
     * A GET with the token sent as the access_token query parameter. The relative path is resolved
     * against the Graph base URL.
     */
    @GET("me/ids_for_business")
    suspend fun getFBIdForBusiness(@Query("access_token") accessToken: String): FBIdForBusinessResultData
}
