/*
 * Robolectric tests that drive the start, sign-in, register, password-reset and session flows
 * through real activities. Each flow is checked both by what the screens show and by what the
 * backend holds afterwards. Every test starts signed out and closes its screens afterwards through
 * TestSupport. Helpers talk to the backend directly. account creates an activated account by
 * reading its activation code from the captured log, and serverLogin posts a Base64 password.
 * session builds a Cookie header from the app's cookie jar, so backend calls run as the app's own
 * session.
 */
package com.cyroto.mvideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.cyroto.mvideo.TestSupport.backend
import com.cyroto.mvideo.TestSupport.log
import com.cyroto.mvideo.TestSupport.nextStarted
import com.cyroto.mvideo.TestSupport.open
import com.cyroto.mvideo.TestSupport.texts
import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.mode.VideoClassRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.ui.activity.LoginActivity
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.activity.RegisterActivity
import com.cyroto.mvideo.ui.activity.SplashActivity
import com.cyroto.mvideo.ui.activity.ThirdLoginActivity
import com.cyroto.mvideo.ui.activity.UserInitActivity
import com.cyroto.mvideo.utils.PrefHelper
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.android.synthetic.main.activity_third_login.*
import kotlinx.android.synthetic.main.activity_user_init.*
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Base64

/** Jobs 1-5 and 20: start, login entry, account login, register, forgotten password, session upkeep. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @After
    fun close() = TestSupport.closeAll()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedOut() = TestSupport.startSignedOut()

    @Test
    fun start_splashShowsImageThenOpensLoginEntryAfter2s() {
        // The time is taken before the splash opens, so the delay is measured from launch to the
        // next intent.
        val t0 = System.currentTimeMillis()
        val splash: SplashActivity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The controller's description must name the asset. The next line proves the asset is
        // packaged and not empty, since read returns -1 only at its end.
        assertTrue(splash.splash_image.controller.toString().contains("asset:///splash_bg_2.jpg"))
        assertTrue(app.assets.open("splash_bg_2.jpg").use { it.read() } >= 0)
        val next = nextStarted()
        // At least 2000 ms must pass between opening the splash and getting the intent for the
        // login entry.
        assertTrue(System.currentTimeMillis() - t0 >= 2000)
        assertEquals(ThirdLoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // The login entry shows exactly these three texts, in this order.
        assertEquals(listOf("微信登录", "邮箱登录", "邮箱注册"), texts(open<Activity>(next)))
    }

    @Test
    fun loginEntry_thirdPartySignInOpensMain_emailLeadsToLogin() {
        val entry = open(ThirdLoginActivity::class.java)
        entry.third_login_email.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        entry.third_login_wechat.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(entry.isFinishing)
        val user = UserHelper.user!!
        // The long token from the sign-in answer must also be kept in preferences, not just in
        // UserHelper.
        assertEquals(user.longToken, PrefHelper.getString(PrefHelper.LONG_TOKEN, ""))
        // the server made the account and holds the session the app keeps
        val self = backend("GET", "v1/user/self", cookie = session())
        assertEquals(user.id, self["id"].asString)
        // The server names a new account with the prefix plus its id, so id 17 gives 用户17.
        assertEquals("用户" + user.id, self["nickname"].asString)
    }

    @Test
    fun accountLogin_keepsUserTokenAccount_opensMain_prefillsNextTime() {
        val entry = open(ThirdLoginActivity::class.java)
        entry.third_login_email.performClick()
        // The login screen is started for a result, so its intent is taken from the shadow and its
        // result is fed back to the entry later.
        val started = shadowOf(entry).nextStartedActivityForResult
        val login: LoginActivity = open(started.intent)
        assertEquals("", login.loginView_username.text.toString())
        login.loginView_username.setText("carol@example.com")
        login.loginView_password.setText("654321")
        login.loginView_confirm.performClick()
        // A wrong password must give the refusal toast while the screen stays open and no user is
        // set.
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        assertNull(UserHelper.user)

        login.loginView_password.setText("123456")
        login.loginView_confirm.performClick()
        waitUntil("sign-in") { login.isFinishing }
        assertEquals("3", UserHelper.user!!.id)
        assertEquals("lt-carol-0003", PrefHelper.getString(PrefHelper.LONG_TOKEN, ""))
        assertEquals("3", backend("GET", "v1/user/self", cookie = session())["id"].asString)
        // Handing the login's result code back to the entry is what makes the entry open
        // MainActivity.
        shadowOf(entry).receiveResult(started.intent, shadowOf(login).resultCode, null)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)

        // A fresh login screen is prefilled with the last user name that signed in.
        assertEquals("carol@example.com", open(LoginActivity::class.java).loginView_username.text.toString())
    }

    @Test
    fun register_activationCodeThenPasswordThatLogsIn() {
        // nanoTime makes a new address on each run, so registering does not meet an account from
        // an earlier run.
        val email = "reg${System.nanoTime()}@example.com"
        val entry = open(ThirdLoginActivity::class.java)
        entry.third_login_register.performClick()
        val reg: RegisterActivity = open(nextStarted())
        // Registration uses the activation code that the backend logs, while the
        // forgotten-password flow uses the verify code.
        codeThenPassword(reg, email, "activation", "pw-4321")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(email, PrefHelper.getString(PrefHelper.USER_EMAIL, ""))
        assertEquals(200, serverLogin(email, "pw-4321")["code"].asInt)
    }

    @Test
    fun forgottenPassword_verifyCodeThenNewPasswordLogsIn() {
        // The account is made at the server, so the test knows the old password it is about to
        // replace.
        val email = account("old-pw")
        val login = open(LoginActivity::class.java)
        login.loginView_forgetPassword.performClick()
        val reg: RegisterActivity = open(nextStarted())
        // Opened from the login screen, the register screen shows the forgotten-password title and
        // hides the link back to login.
        assertEquals("忘记密码？", reg.register_title.text.toString())
        assertEquals(View.GONE, reg.register_to_login_view.visibility)
        codeThenPassword(reg, email, "verify", "new-pw")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(200, serverLogin(email, "new-pw")["code"].asInt)
        // After the reset only the new password is accepted: 200 for it, 400 for the old one.
        assertEquals(400, serverLogin(email, "old-pw")["code"].asInt)
    }

    @Test
    fun sessionUpkeep_601ResignsWithLongTokenElseOpensLogin_cacheServesOffline() {
        val email = account("pw-20")
        val signedIn = serverLogin(email, "pw-20")
        // Only the long token is stored, which is what lets the app sign in again when the server
        // answers 601.
        PrefHelper.putString(PrefHelper.LONG_TOKEN, signedIn["longToken"].asString)
        // the session is gone (no cookie) while the reset-password screen is open
        val screen: UserInitActivity = open(Intent(app, UserInitActivity::class.java).putExtra(Constants.FORGET_PASSWORD, true))
        screen.user_init_password.setText("pw-x")
        screen.user_init_password_again.setText("pw-x")
        screen.user_init_confirm.performClick()
        // After signing in again the app asks the user to retry instead of finishing the reset.
        // That is why the old password pw-20 still logs in below.
        waitUntil("re-sign-in") { ShadowToast.getTextOfLatestToast() == "请重试操作" }
        val id = signedIn["id"].asString
        assertEquals(id, UserHelper.user!!.id)
        assertEquals(id, backend("GET", "v1/user/self", cookie = session())["id"].asString)
        assertEquals(200, serverLogin(email, "pw-20")["code"].asInt)

        // no long token: the 601 opens the login entry
        KRetrofit.clearCookie()
        // With an empty long token there is no way to sign in again, so the same tap must open the
        // login entry.
        PrefHelper.putString(PrefHelper.LONG_TOKEN, "")
        screen.user_init_confirm.performClick()
        assertEquals(ThirdLoginActivity::class.java.name, nextStarted().component!!.className)

        // offline: what was fetched comes from the cache, what was not fails
        val online = fetch { API.videoClass() }
        // The first call runs online, so its response is cached before the network is taken away.
        assertTrue(online.first!!.rows.isNotEmpty())
        // A null active network makes the app see itself as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(online.first!!.rows.map { it.name }, fetch { API.videoClass() }.first!!.rows.map { it.name })
        // videoList(5, 7) was never fetched before, so offline it gives an error rather than a
        // value.
        assertNotNull(fetch { API.videoList(5, 7) }.second)
    }

    /**
     * Subscribes once and waits until either callback has run. It returns value-to-null on success
     * or null-to-error on failure.
     */
    private fun <T> fetch(call: () -> io.reactivex.Flowable<T>): Pair<T?, Throwable?> {
        var r: Pair<T?, Throwable?>? = null
        call().subscribe({ r = it to null }, { r = null to it })
        waitUntil("answer") { r != null }
        return r!!
    }

    /** On the register screen: asks for the code, enters the one the backend logged, then sets [password]. */
    private fun codeThenPassword(reg: RegisterActivity, email: String, kind: String, password: String) {
        reg.register_username.setText(email)
        // log returns what was printed while the block ran, which includes the code the backend
        // sends.
        val out = log {
            reg.register_get_code_tv.performClick()
            waitUntil("code sent") { ShadowToast.getTextOfLatestToast() == "邀请码已成功发送至指定邮箱" }
        }
        // The waiting dialog must be closed before the next field is filled.
        waitingDialogClosed()
        // The emailed code goes into the register screen's password field.
        reg.register_password.setText(code(out, kind, email))
        reg.register_next_step.performClick()
        val init: UserInitActivity = open(nextStarted())
        waitingDialogClosed()
        init.user_init_password.setText(password)
        init.user_init_password_again.setText(password)
        init.user_init_confirm.performClick()
    }

    private fun waitingDialogClosed() {
        TestSupport.idle()
        // When there has been no dialog at all, the comparison with true counts that as closed.
        assertFalse("the waiting dialog is closed once the request ends", ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    /**
     * Joins the jar's cookies for the base URL as "name=value; name=value". An empty result fails
     * here, so a missing session shows up at once and not as a later server refusal.
     */
    private fun session() = KRetrofit.cookieJar.loadForRequest(HttpUrl.parse(System.getProperty("mvideo.base_url"))!!)
            .joinToString("; ") { "${it.name()}=${it.value()}" }.also { assertNotEquals("", it) }

    private fun code(log: String, kind: String, email: String) =
            Regex("$kind code for ${Regex.escape(email)}: (\\d{6})").find(log)!!.groupValues[1]

    /**
     * Passwords go to the session and init endpoints Base64-encoded.
     */
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    private fun serverLogin(email: String, password: String) =
            backend("POST", "v1/session", """{"userName":"$email","password":"${b64(password)}"}""")

    /** A fresh activated account with a password, made at the server directly. */
    private fun account(password: String): String {
        // The account is activated with the logged activation code before init sets its password.
        val email = "u${System.nanoTime()}@example.com"
        val out = log { backend("GET", "v1/user/send/$email/activationCode") }
        backend("PUT", "v1/user/activate", """{"userName":"$email","code":"${code(out, "activation", email)}"}""")
        backend("PUT", "v1/user/init", """{"userName":"$email","password":"${b64(password)}"}""")
        return email
    }
}
