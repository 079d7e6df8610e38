/*
 * Builds two Retrofit clients, one per base URL, that share one OkHttpClient and MoshiHelper's
 * Moshi instance. Each suspend method forwards its map unchanged to the matching interface method.
 * Base URLs are read from system properties once, when an instance is built. Changing a property
 * later affects only repositories created afterwards. Network and parsing exceptions are not
 * caught here and reach the caller.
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
import com.zalbezo.gp.network.MoshiHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * 网络请求仓库：服务器地址取自系统属性 eyou.api.url，Graph 地址取自 eyou.graph.url，创建时读取
 */
class EyouRepository {
    /**
     * Retrofit requires the base URL to end with "/". A property without it, or one that is not a
     * valid http(s) URL, throws IllegalArgumentException when the repository is constructed.
     */
    private val api: EyouApiService =
        retrofit(System.getProperty("eyou.api.url", "https://api.eyou.example/")).create(EyouApiService::class.java)
    private val graph: GraphApiService =
        retrofit(System.getProperty("eyou.graph.url", "https://graph.eyou.example/")).create(GraphApiService::class.java)

    /**
     * A HashMap<String, String> fits where the interface wants Map<String, String?>, because
     * Kotlin's Map is covariant in its value type.
     */
    suspend fun eyouLogin(map: HashMap<String, String>): EyouLoginResultData = api.eyouLogin(map)
    suspend fun registerForEyou(map: HashMap<String, String>): EyouRegResultData = api.registerForEyou(map)
    suspend fun forgetPwd(map: HashMap<String, String>): EyouForgetPwdResultData = api.forgetPwd(map)
    suspend fun userLoginTrack(map: HashMap<String, String>): CodeData = api.userLoginTrack(map)
    suspend fun googleLogin(map: HashMap<String, String>): GoogleLoginResultData = api.googleLogin(map)
    suspend fun fbLogin(map: HashMap<String, String>): FBLoginResultData = api.fbLogin(map)
    suspend fun uploadFBUserInfo(map: HashMap<String, String>): CodeData = api.uploadFBUserInfo(map)
    suspend fun getLocalCurrency(map: HashMap<String, String>): LocalCurrencyResultData = api.getLocalCurrency(map)
    /**
     * The only method typed to accept null values. Any null entry makes Retrofit throw before the
     * request is sent.
     */
    suspend fun deleteAccount(map: Map<String, String?>): DeleteAccountResultData = api.deleteAccount(map)
    suspend fun getFBLikeList(map: HashMap<String, String>): FBLikeListResultData = api.getFBLikeList(map)
    suspend fun getFBInviteList(map: HashMap<String, String>): FBInviteListResultData = api.getFBInviteList(map)
    suspend fun getFBShare(map: HashMap<String, String>): FBShareResultData = api.getFBShare(map)
    suspend fun updatePwdByPhone(map: HashMap<String, String>): UpdatePwdByPhoneResultData = api.updatePwdByPhone(map)
    suspend fun bindPhone(map: HashMap<String, String>): BindPhoneCodeResultData = api.bindPhone(map)
    suspend fun getPhoneCode(map: HashMap<String, String>): GetPhoneCodeResultData = api.getPhoneCode(map)
    suspend fun eyouAccountBind(map: HashMap<String, String>): EyouAccountBindResultData = api.eyouAccountBind(map)
    suspend fun getFloatFBLink(map: HashMap<String, String>): FloatFBResultData = api.getFloatFBLink(map)
    suspend fun checkBindPhone(map: HashMap<String, String>): CheckPhoneResultData = api.checkBindPhone(map)
    suspend fun touristBind(map: HashMap<String, String>): TouristBindResultData = api.touristBind(map)
    suspend fun getFreePurchaseInfo(map: HashMap<String, String>): FreePurchaseInfoResultData = api.getFreePurchaseInfo(map)
    suspend fun getFreePurchaseAction(map: HashMap<String, String>): FreePurchaseActionResultData = api.getFreePurchaseAction(map)
    suspend fun getGoogleOrder(map: HashMap<String, String>): GoogleOrderResultData = api.getGoogleOrder(map)
    suspend fun getGoogleCallBack(map: HashMap<String, String>): GoogleCallbackResultData = api.getGoogleCallBack(map)
    /**
     * Pay-back confirmation parses into the same GoogleCallbackResultData as a normal purchase
     * callback.
     */
    suspend fun getPayBackCallBack(map: HashMap<String, String>): GoogleCallbackResultData = api.getPayBackCallBack(map)
    suspend fun getGooglePreOrderReward(map: HashMap<String, String>): GoogleCallbackResultData = api.getGooglePreOrderReward(map)
    suspend fun getCustomerToken(map: HashMap<String, String>): CustomerTokenData = api.getCustomerToken(map)
    suspend fun getPayBackList(map: HashMap<String, String>): PayBackListResultData = api.getPayBackList(map)
    suspend fun getActiveInfo(map: HashMap<String, String>): GetServiceResultData = api.getActiveInfo(map)
    suspend fun upGrade(map: HashMap<String, String>): UpGradeResultData = api.upGrade(map)
    suspend fun installInfoTrack(map: HashMap<String, String>): CodeData = api.installInfoTrack(map)

    /**
     * 查询 token 对应用户在各应用下的 Facebook id
     */
    suspend fun getFBIdForBusiness(accessToken: String): FBIdForBusinessResultData = graph.getFBIdForBusiness(accessToken)

    /**
     * Shared by every instance, so all repositories reuse one OkHttp connection pool and
     * dispatcher.
     */
    companion object {
        // Built with no settings, so OkHttp defaults apply, such as 10-second connect, read and
        // write timeouts.
        private val client = OkHttpClient()

        // Called twice per repository, once per base URL. The Moshi converter fills Kotlin bean
        // classes by reflection through MoshiHelper's KotlinJsonAdapterFactory.
        private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(MoshiHelper.moshi))
            .build()
    }
}
