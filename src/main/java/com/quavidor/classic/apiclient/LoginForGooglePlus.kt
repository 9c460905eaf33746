/*
 * Signs in with a Google access token. Device details, the AppsFlyer UID and the token are each
 * wrapped as a form-data text part and passed to doGoogleLogin, and the resulting deferred is
 * awaited on the IO dispatcher. The received response goes to the listener's success callback, and
 * any thrown exception is logged and turned into its failure callback.
 */
package com.quavidor.classic.apiclient

import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.orhanobut.logger.Logger
import com.quavidor.classic.utils.ClassicUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException
import retrofit2.Response

internal suspend fun loginForGooglePlus(
    apiService: APIService,
    context: Context,
    accessToken: String,

    retrofitCallbackListener: APIClient.RetrofitCallbackListener
) {
    val deviceId = RequestBody.create(MultipartBody.FORM, ClassicUtil.getDeviceId(context));
    val appsFlyerId = RequestBody.create(
        MultipartBody.FORM,
        AppsFlyerLib.getInstance().getAppsFlyerUID(context)
    );
    val deviceName =
        RequestBody.create(MultipartBody.FORM, ClassicUtil.getDeviceName());
    val deviceOSVersion = RequestBody.create(MultipartBody.FORM, ClassicUtil.getcurrentOSVersion());
    val deviceAppVersion =
        RequestBody.create(MultipartBody.FORM, ClassicUtil.getAppVersion());
    val googleAccessToken = RequestBody.create(MultipartBody.FORM, accessToken);
    // These two fields are fixed literals, sent the same on every call whatever the caller passes.
    val isThirdPartyCall = RequestBody.create(MultipartBody.FORM, "true");
    val loginType = RequestBody.create(MultipartBody.FORM, "android");

    val request = apiService.doGoogleLogin(
        deviceId,
        appsFlyerId,
        deviceName,
        deviceOSVersion,
        deviceAppVersion,
        googleAccessToken,
        isThirdPartyCall,
        loginType
    )
    // Only the await and the callbacks run inside this IO context, so the listener is called on an
    // IO worker thread rather than the caller's.
    withContext(Dispatchers.IO) {
        try {
            val response = request.await();
            retrofitCallbackListener.onSuccessResponseListener(response as Response<Any>);
        } catch (e: HttpException) {
            Logger.d(e);
            retrofitCallbackListener.onFailureResponseListener();
        } catch (t: Throwable) {
            Logger.d(t);
            retrofitCallbackListener.onFailureResponseListener();
        }
    }
}
