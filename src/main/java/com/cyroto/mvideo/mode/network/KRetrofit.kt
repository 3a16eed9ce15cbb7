/*
 * Builds one OkHttp client and the Retrofit ApiService that the app reads through services.
 * initServices must run before services is read, and calling it again builds a new client and
 * replaces the service. Each request passes through the header, response-code, logging and cache
 * interceptors in the order they are added. Cookies are kept in the lazily created cookieJar,
 * which clearCookie empties.
 */
package com.cyroto.mvideo.mode.network

import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.mode.network.converter.NullOnEmptyConverterFactory
import com.cyroto.mvideo.mode.network.converter.StringConvertFactory
import com.cyroto.mvideo.mode.network.cookie.ClearableCookieJar
import com.cyroto.mvideo.mode.network.cookie.PersistentCookieJar
import com.cyroto.mvideo.mode.network.cookie.cache.SetCookieCache
import com.cyroto.mvideo.mode.network.cookie.persistence.SharedPrefsCookiePersistor
import com.cyroto.mvideo.BuildConfig
import com.cyroto.mvideo.utils.SysUtil
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

object KRetrofit{

    /**
     * Reading this before initServices throws UninitializedPropertyAccessException.
     */
    lateinit var services: ApiService

    /**
     * Error codes in this set reach callers as 200; only 400 is listed.
     */
    private var codeSet = setOf(400)

    val cookieJar: ClearableCookieJar by lazy { // persist the cookies locally using SharedPreferences
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(App.instance))
    }


    private var BASE_URL = BuildConfig.BASE_URL


    fun initServices(header: Map<String, String>?) {
        val httpClientBuilder = OkHttpClient.Builder()
        // Caller headers are set first with header(), which replaces any earlier value of the same
        // name. X-Client-Agent then overrides a caller value of that name. Content-Type uses
        // addHeader, so it is appended even if the caller already sent one.
        val headInterceptor = Interceptor {
            var requestBuilder = it.request().newBuilder()
            header?.run {
                forEach {
                    requestBuilder = requestBuilder.header(it.key, it.value)
                }
            }
            //添加客户端标识
            requestBuilder.header("X-Client-Agent", SysUtil.clientAgent)
            requestBuilder.addHeader("Content-Type", "application/json")
            it.proceed(requestBuilder.build())
        }

        // failed responses with a custom code are passed on as 200
        val repsInterceptor = Interceptor { chain ->
            var response: Response = chain.proceed(chain.request())
            if (!response.isSuccessful) {
                // For example, a 400 becomes a 200 with the same body, so Retrofit treats it as
                // success and hands the body to the converters instead of the error path.
                if (isCustomResponseCode(response.code())) {
                    val responseBody = response.body()
                    response = response.newBuilder()
                            .code(HttpURLConnection.HTTP_OK)
                            .body(responseBody)
                            .build()
                }
            }
            response
        }

        //okhttp 缓存拦截累 用于没有网络连接时加载缓存数据
        val cacheInterceptor = Interceptor { chain ->
            var request: Request = chain.request()
            // With no network, FORCE_CACHE lets the request be answered only from the cache;
            // OkHttp returns 504 when nothing is stored.
            if (!SysUtil.isNetworkConnected()) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }

            val response: Response = chain.proceed(request)

            if (SysUtil.isNetworkConnected()) {
                // max-age=0 makes stored copies stale at once, so online requests go back to the
                // server.
                val maxAge = 0
                // 有网络时, 不缓存, 最大保存时长为0
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public ,max-age=$maxAge")
                        .build()
            } else {
                // 无网络时，设置超时为4周
                val maxStale = 60 * 60 * 24 * 28
                response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                        .build()
            }

        }

        httpClientBuilder.cookieJar(cookieJar)
        httpClientBuilder.addInterceptor(headInterceptor)
        httpClientBuilder.addInterceptor(repsInterceptor)
        val logginInterceptor = HttpLoggingInterceptor()
        logginInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        httpClientBuilder.addInterceptor(logginInterceptor);
        val cacheFile = File(App.instance.cacheDir, "responses")
        val cache = Cache(cacheFile, 1024 * 1024 * 50) //50Mb 缓存的大小

        //设置缓存：
        httpClientBuilder.cache(cache)
        // Registered twice. As an application interceptor it forces the cache when offline. As a
        // network interceptor it rewrites the server's Cache-Control before the response is
        // stored.
        httpClientBuilder.addInterceptor(cacheInterceptor)
        httpClientBuilder.addNetworkInterceptor(cacheInterceptor)
        httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS) //连接超时
        httpClientBuilder.readTimeout(20, TimeUnit.SECONDS)  //读取超时
        httpClientBuilder.writeTimeout(20,TimeUnit.SECONDS)
        httpClientBuilder.retryOnConnectionFailure(true)

        val retrofitBuilder = Retrofit.Builder()
        // A mvideo.base_url system property, when set, takes the place of the build-time URL.
        retrofitBuilder.baseUrl(System.getProperty("mvideo.base_url", BASE_URL))
        retrofitBuilder.client(httpClientBuilder.build())
        // Retrofit uses the first factory that returns a converter, so these two are tried before
        // Gson.
        retrofitBuilder.addConverterFactory(StringConvertFactory())
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        val retrofit = retrofitBuilder.build()
        services = retrofit.create(ApiService::class.java)
    }

    /**
     * A null code or one of 600 or above counts as custom. So 400 gives true, 404 gives false and
     * 700 gives true.
     */
    fun isCustomResponseCode(code: Int?): Boolean {
        return if (code != null && code < 600) {
            codeSet.contains(code) //根据自己的需求来
        } else true
    }

    /**
     * Touching cookieJar here creates the jar if no request has used it yet.
     */
    fun clearCookie() {
        cookieJar.clear()
    }

}
