package com.q2.app.ws

import android.content.Context

import okhttp3.OkHttpClient

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit of the app's web services. The base url comes from assets/conf/settings.json
 * ("baseUrl"), read by init(), or from setBaseUrl().
 */
object ServiceBuilder {
    const val Q2_TOKEN_HEADER = "q2token"

    @Volatile
    private var baseUrl: String? = null

    @Volatile
    private var q2Token: String? = null

    @Volatile
    private var mainService: Retrofit? = null

    @JvmStatic
    fun init(context: Context) {
        val settings = context.assets.open("conf/settings.json").bufferedReader().use { it.readText() }
        setBaseUrl(JSONObject(settings).getString("baseUrl"))
    }

    @JvmStatic
    @Synchronized
    fun setBaseUrl(url: String) {
        baseUrl = url
        mainService = null
    }

    /** The token goes in the q2token header of every request built after this call. */
    @JvmStatic
    fun setQ2Token(token: String?) {
        q2Token = token
    }

    @JvmStatic
    @Synchronized
    fun getMainService(): Retrofit {
        mainService?.let { return it }
        val url = checkNotNull(baseUrl) { "ServiceBuilder has no base url: call init(context) first" }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                q2Token?.let { request.header(Q2_TOKEN_HEADER, it) }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { mainService = it }
    }
}
