/*
 * Checks the app's network rules against the local server that the host starts before the app is
 * created. API.handleVideoResult turns response envelopes into values or into ServiceException and
 * CustomHttpException, KRetrofit decides which HTTP codes are read as bodies, and
 * PersistentCookieJar keeps the session across jars that share preferences. Each test first waits
 * and clears the cookies so it starts signed out, and the error helper polls until an asynchronous
 * call fails.
 */
package com.cyroto.mvideo.mode.network

import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.mode.BaseListRes
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.network.cookie.PersistentCookieJar
import com.cyroto.mvideo.mode.network.cookie.cache.SetCookieCache
import com.cyroto.mvideo.mode.network.cookie.persistence.SharedPrefsCookiePersistor
import com.cyroto.mvideo.mode.network.rxjava2.ExceptionHandler
import com.google.gson.JsonParser
import io.reactivex.Flowable
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    /**
     * Read again on every use rather than stored, so it gives whatever value the property holds at
     * the time of the call.
     */
    private val base get() = System.getProperty("mvideo.base_url")

    @Before
    fun signedOut() {
        // Gives requests started with the app 1.5 s to settle before the cookies are cleared, so
        // the test begins with no session.
        val t0 = System.currentTimeMillis()
        waitUntil("start-up sync") { System.currentTimeMillis() - t0 > 1500 }
        KRetrofit.clearCookie()
    }

    private fun <R> through(res: HttpResponse): Pair<R?, Throwable?> {
        var r: Pair<R?, Throwable?>? = null
        // Relies on the transformed stream delivering before subscribe returns; if it did not, r
        // would still be null and r!! would throw.
        Flowable.just(res).compose(API.handleVideoResult<HttpResponse, R>()).subscribe({ r = it to null }, { r = null to it })
        return r!!
    }

    private fun <T> error(call: Flowable<T>): Throwable {
        var e: Throwable? = null
        // The request completes on another thread, so the error is polled for; a call that
        // succeeds never sets e, so this wait cannot end through it.
        call.subscribe({}, { e = it })
        waitUntil("error") { e != null }
        return e!!
    }

    @Test
    fun handleVideoResult_okPassesListsUnwrap_codesBecomeServiceOr601Errors() {
        val ok = HttpResponse(200)
        // A plain 200 response comes back as the same object, and a list response comes out as its
        // rows alone.
        assertSame(ok, through<Any>(ok).first)
        assertEquals(listOf("a", "b"), through<List<String>>(BaseListRes(2, mutableListOf("a", "b"))).first)

        // Code 199 is neither 200 nor 601, so it becomes a ServiceException whose message
        // ExceptionHandler shows unchanged; 601 instead becomes a CustomHttpException that
        // ExceptionHandler renders as the text 601.
        val e = through<Any>(HttpResponse(199, "拒绝199")).second
        assertTrue(e is ServiceException)
        assertEquals("拒绝199", ExceptionHandler.process(e))
        val gone = through<Any>(HttpResponse(601, "会话失效")).second
        assertTrue(gone is CustomHttpException)
        assertEquals("601", ExceptionHandler.process(gone))

        // against the server: a refusal (HTTP 400) keeps its message; no session answers 601
        val refused = error(API.login("carol@example.com", "wrong"))
        // The server answers a wrong password with HTTP status 400 and code 400 in the body;
        // because 400 is read as a body, the message arrives as a ServiceException and not as an
        // HttpException.
        assertTrue(refused is ServiceException)
        assertEquals("账号或密码错误", refused.message)
        // With no SESSION cookie the server's me() throws 601, sent as HTTP status 601, which also
        // reaches handleVideoResult as a body.
        val noSession = error(API.userInfo())
        assertTrue(noSession is CustomHttpException)
        assertEquals("601", noSession.message)
    }

    @Test
    fun customResponseCodes_400And600Up_passAsOk_othersStayHttpErrors() {
        // 400, 600 and null are accepted; 401 and 599 sit just beside those codes, so 400 stands
        // alone while 600 starts the upper range.
        listOf(400, 600, null).forEach { assertTrue("$it", KRetrofit.isCustomResponseCode(it)) }
        listOf(401, 599).forEach { assertFalse("$it", KRetrofit.isCustomResponseCode(it)) }
        // a 404 (no such endpoint) reaches the app as an HTTP error
        val missing = error(API.userLongToken("no/such"))
        // An unknown path falls through to the server's final 404; 404 is not a custom code, so
        // Retrofit raises HttpException and ExceptionHandler shows only the status.
        assertTrue(missing is HttpException)
        assertEquals("错误代码:404", ExceptionHandler.process(missing))
    }

    @Test
    fun cookieJar_newJarOnSamePrefsKeepsSession_clearEmptiesBoth() {
        val app = RuntimeEnvironment.getApplication()
        val url = HttpUrl.parse(base)!!
        // Each jar has a new cache but sits over the same SharedPreferences, so what one jar saves
        // a later jar reads; self() returns the JSON body, either the user's fields or the 601
        // envelope.
        fun jar() = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(app))
        fun self(j: PersistentCookieJar) = OkHttpClient.Builder().cookieJar(j).build()
                .newCall(Request.Builder().url(base + "v1/user/self").build()).execute()
                .use { JsonParser.parseString(it.body()!!.string()).asJsonObject }

        val first = jar()
        // The server decodes passwords from Base64, so the body carries the encoded form.
        val pw = Base64.getEncoder().encodeToString("123456".toByteArray())
        // Only the first jar signs in; the Set-Cookie of this response is what it saves.
        OkHttpClient.Builder().cookieJar(first).build().newCall(Request.Builder().url(base + "v1/session")
                .post(RequestBody.create(MediaType.parse("application/json"), """{"userName":"bob@example.com","password":"$pw"}""")).build())
                .execute().close()
        // the app restarts: a new jar over the same preferences still sends the session
        assertEquals("2", self(jar())["id"].asString)

        val again = jar()
        // clear() on one jar empties its cache and the shared preferences, so a jar built
        // afterwards also loads nothing for the URL.
        again.clear()
        assertTrue(again.loadForRequest(url).isEmpty())
        assertTrue(jar().loadForRequest(url).isEmpty())
        // With no cookie sent, the server answers 601 in the body.
        assertEquals(601, self(jar())["code"].asInt)
    }
}
