/*
 * Declares a Retrofit service for login-related HTTP calls. It has a POST to ssoLogin carrying a
 * request body and a code query parameter, a POST to mobilews/logonUser, and a GET to
 * mobilews/preLogonUser.
 */
package com.q2.app.ws;

import com.q2.app.ws.models.AuthenticateExternalUserRequestEntity;
import com.q2.app.ws.models.AuthenticateExternalUserResponseEntity;
import com.q2.app.ws.models.EmptyLoginUserEntity;
import com.q2.app.ws.models.preLogonUser.PreLogonUserResponse;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServiceCallsV2 {
    /**
     * The trailing Continuation parameter makes this a suspend function for Kotlin callers, and it
     * returns the whole Response so callers can check the status.
     */
    @POST("ssoLogin")
    Object authenticateExternalUser(@Body AuthenticateExternalUserRequestEntity authenticateExternalUserRequestEntity, @Query("code") String code, Continuation<? super Response<AuthenticateExternalUserResponseEntity>> continuation);

    /**
     * Unlike the other two calls, this returns a Call that the caller must execute or enqueue, and
     * it leaves the raw body unparsed.
     */
    @POST("mobilews/logonUser")
    Call<ResponseBody> postEmptyLogonUser(@Body EmptyLoginUserEntity emptyLoginUserEntity);

    @GET("mobilews/preLogonUser")
    Object preLogonUser(Continuation<? super Response<PreLogonUserResponse>> continuation);
}
