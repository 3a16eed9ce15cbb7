/*
 * Robolectric tests for the screens a signed-in user reaches: discovery, profiles, tag lists,
 * search with its history, the mine tab, settings with avatar cropping, and the guide web page.
 * Each test signs a new user in with freshUser and drives real activities and fragments. What they
 * show is compared with what TestSupport.backend reads from the server. await runs a Flowable to
 * completion on the test thread. started skips intents until one of the wanted class appears.
 * clickRow waits for a row's view holder before tapping it.
 */
package com.cyroto.mvideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.cyroto.mvideo.TestSupport.backend
import com.cyroto.mvideo.TestSupport.open
import com.cyroto.mvideo.TestSupport.texts
import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.ui.activity.*
import com.cyroto.mvideo.ui.fragment.DiscoveryFragment
import com.cyroto.mvideo.ui.fragment.MineFragment
import com.cyroto.mvideo.utils.DatabaseHelper
import com.cyroto.mvideo.utils.PrefHelper
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.easyrecyclerview.EasyRecyclerView
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.gallery.GalleryActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import io.reactivex.Flowable
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO

/** Jobs 11-17: discovery, user profile, video lists, search, me, settings, web page. */
@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest {

    @Before
    fun signedOut() = TestSupport.startSignedOut()

    @After
    fun close() = TestSupport.closeAll()

    private val app get() = RuntimeEnvironment.getApplication()

    /** A new account (third-party sign-in makes one), signed in as LoginPresenter keeps it. */
    private fun freshUser(): TokenRes {
        val res = await(API.loginThird("t", "1", "people-" + UUID.randomUUID()))!!
        PrefHelper.putString(PrefHelper.LONG_TOKEN, res.longToken!!)
        UserHelper.user = res
        return res
    }

    /**
     * Waits for completion, not for a value. An error fails the test, a Flowable that completes
     * empty returns null, and with several values the last one is kept.
     */
    private fun <T> await(f: Flowable<T>): T? {
        var done = false
        var value: T? = null
        f.subscribe({ value = it }, { fail("call failed: $it") }, { done = true })
        waitUntil("the call") { done }
        return value
    }

    /** The next started activity of that class (others, e.g. a permission screen, are passed over). */
    private fun started(cls: Class<*>): Intent {
        while (true) {
            val i = TestSupport.nextStarted()
            if (i.component?.className == cls.name) return i
        }
    }

    private fun rows(erv: EasyRecyclerView): RecyclerArrayAdapter<*> = erv.adapter as RecyclerArrayAdapter<*>

    private fun clickRow(rv: RecyclerView, pos: Int) {
        // A view holder exists only once that position has been laid out and bound, so clicking
        // earlier would find nothing.
        waitUntil("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /**
     * The tab is found by its label, and the click goes to the label's parent view. The idle lets
     * the tab's fragment attach.
     */
    private fun mainAt(tab: String): MainActivity {
        val main = open<MainActivity>(MainActivity::class.java)
        val title = TestSupport.viewWithText(main.findViewById(R.id.mainView_bottomNavBar), tab)!!
        (title.parent as View).performClick()
        TestSupport.idle()
        return main
    }

    private inline fun <reified F : Fragment> MainActivity.frag(): F =
            supportFragmentManager.fragments.first { it is F } as F

    private fun followed(userId: String) =
            backend("GET", "v1/userFollow/$userId").getAsJsonArray("rows").map { it.asJsonObject["followUserId"].asLong }

    // 11
    @Test
    fun discoveryShowsRecommendedUsersAndOpensAProfile() {
        freshUser()
        val main = mainAt("发现")
        val erv = main.frag<DiscoveryFragment>().view!!.findViewById<EasyRecyclerView>(R.id.discovery_erv)
        val server = backend("GET", "v1/pageFragment/discovery_recommend_user").getAsJsonArray("rows")
                .map { it.asJsonObject["nickname"].asString }
        waitUntil("recommended users") { texts(erv).containsAll(server) }
        // The adapter must hold the server's users in the same order, not merely contain them.
        assertEquals(server, rows(erv).allData.map { (it as VideoUserInfo).nickname })
        // Row 1 is the second recommended user, so the profile must show server[1].
        clickRow(erv.recyclerView, 1)
        val profile = open<UserProfileActivity>(started(UserProfileActivity::class.java))
        assertEquals(server[1], profile.findViewById<TextView>(R.id.user_profile_name).text)
    }

    private fun profileOf(id: Long, nickname: String) = open<UserProfileActivity>(
            Intent(app, UserProfileActivity::class.java).putExtra("data", VideoUserInfo(id, nickname) as Parcelable))

    /**
     * Follow state is read as the resource id the menu icon was created from.
     */
    private fun followIcon(p: UserProfileActivity) = shadowOf(p.findViewById<Toolbar>(R.id.user_profile_toolbar).menu
            .findItem(R.id.user_profile_menu_subscribe).icon).createdFromResId

    // 12
    @Test
    fun userProfileFollowsUnfollowsAndOpensPublishedVideos() {
        val me = freshUser()
        var p = profileOf(2, "鲍勃")
        val count = p.findViewById<TextView>(R.id.user_profile_videos_count)
        // User 2 has two published videos, shown both as the count text and as two adapter rows.
        waitUntil("video count") { count.text == "2 个视频" && p.adapter.count == 2 }
        waitUntil("published titles") { texts(p).containsAll(listOf("老电影混剪", "星际旅行预告")) }
        assertEquals(R.drawable.ic_favorite_border_white_24dp, followIcon(p))

        val toolbar = p.findViewById<Toolbar>(R.id.user_profile_toolbar)
        // performIdentifierAction runs the follow item as a tap would.
        toolbar.menu.performIdentifierAction(R.id.user_profile_menu_subscribe, 0)
        waitUntil("follow held by the server and shown") {
            // Following must reach the server, with exactly user 2 followed, and turn the icon
            // red.
            followed(me.id!!) == listOf(2L) && followIcon(p) == R.drawable.ic_favorite_red_24dp
        }

        p = profileOf(2, "鲍勃")   // the state comes back from the server
        waitUntil("followed state") { followIcon(p) == R.drawable.ic_favorite_red_24dp }
        p.findViewById<Toolbar>(R.id.user_profile_toolbar).menu.performIdentifierAction(R.id.user_profile_menu_subscribe, 0)
        waitUntil("unfollow held by the server and shown") {
            followed(me.id!!).isEmpty() && followIcon(p) == R.drawable.ic_favorite_border_white_24dp
        }

        waitUntil("videos") { p.adapter.count == 2 }
        clickRow(p.findViewById<EasyRecyclerView>(R.id.user_profile_erv).recyclerView, 1)
        val list = open<VideoListActivity>(started(VideoListActivity::class.java))
        // Tapping a published video opens a list of that user's videos, with anyId set to the user
        // id 2.
        assertEquals(FragmentContentType.UserPublish, list.contentType)
        assertEquals("鲍勃的视频", list.findViewById<TextView>(R.id.video_list_title).text)
        assertEquals(listOf("老电影混剪", "星际旅行预告"), list.adapter.allData.map { it.title })
        assertEquals(2L, list.anyId)
    }

    // 13
    @Test
    fun videoListByTagLoadsFromTheServerAndATagOpensAnotherList() {
        freshUser()
        // The tag list takes its title from this enum constant's des, so it is set before the
        // screen opens.
        FragmentContentType.Tag.des = "#夜景#"
        val byTag = open<VideoListActivity>(Intent(app, VideoListActivity::class.java)
                .putParcelableArrayListExtra("data", arrayListOf<VideoItem>())
                .putExtra("title", "Tag").putExtra("position", 0).putExtra("anyId", 3L))
        assertEquals("#夜景#", byTag.findViewById<TextView>(R.id.video_list_title).text)
        waitUntil("videos tagged 夜景") { byTag.adapter.count == 2 }
        assertEquals(listOf("街头美食探店", "都市夜景"), byTag.adapter.allData.map { it.title })

        // the first page shows its video's tags; tapping 美食 lists that tag's videos
        val rv = byTag.pager_recycler()
        waitUntil("first page") { rv.findViewHolderForAdapterPosition(0) != null }
        val tags = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.ViewGroup>(R.id.video_item_tag_container)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text.contains("美食") }.performClick()
        val next = open<VideoListActivity>(started(VideoListActivity::class.java))
        assertEquals("#美食#", next.findViewById<TextView>(R.id.video_list_title).text)
        waitUntil("videos tagged 美食") { next.adapter.count == 2 }
        assertEquals(listOf("街头美食探店", "饮料广告"), next.adapter.allData.map { it.title })
    }

    private fun VideoListActivity.pager_recycler() = findViewById<EasyRecyclerView>(R.id.pager_recycler).recyclerView

    // 14
    @Test
    fun searchShowsHotWordsKeepsHistoryAndFindsUsersAndVideos() {
        freshUser()
        DatabaseHelper.clearAll()
        val s = open<SearchActivity>(SearchActivity::class.java)
        val quick = s.findViewById<android.view.ViewGroup>(R.id.search_quick_layout)
        val hot = backend("GET", "v1/pageFragment/search_hot_words").getAsJsonArray("rows").map { it.asString }
        waitUntil("hot words") { texts(quick) == hot }

        val et = s.findViewById<EditText>(R.id.search_et)
        // System.out is copied into seen so the logged next-page request can be matched. The
        // finally restores the real stream even when the wait fails.
        val seen = StringBuffer()
        val out = System.out
        System.setOut(java.io.PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { out.write(b); seen.append(b.toChar()) }
        }, true))
        try {
            et.setText("夜景")
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitUntil("results") { s.searchResultAdapter.count == 2 }
            // scrolling to the end asks for the next page, from offset 2
            val erv = s.findViewById<EasyRecyclerView>(R.id.search_erv)
            erv.recyclerView.scrollToPosition(erv.adapter.itemCount - 1)
            // Offset 2 equals the two results already shown, and limit 10 is the page size asked
            // for.
            waitUntil("next page asked") { seen.contains("/v1/search?keywords=%E5%A4%9C%E6%99%AF&searchType=0&offset=2&limit=10 -> 200") }
            TestSupport.idle()
        } finally { System.setOut(out) }
        assertEquals(listOf("街头美食探店", "都市夜景"), s.searchResultAdapter.allData.map { it.title })
        // The keyword searched is saved to the history database exactly once.
        assertEquals(listOf("夜景"), DatabaseHelper.findAll().map { it.searchKey })
        val erv = s.findViewById<EasyRecyclerView>(R.id.search_erv)
        waitUntil("user header") { texts(erv).contains("阿丽丝") }

        // a found user opens the profile, a found video the video list
        val header = (erv.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup)
        (0 until header.childCount).map { header.getChildAt(it) as TextView }.first { it.text == "阿丽丝" }.performClick()
        assertEquals("阿丽丝", (started(UserProfileActivity::class.java).getParcelableExtra<Parcelable>("data") as VideoUserInfo).nickname)
        clickRow(erv.recyclerView, 2)
        val detail = started(VideoListActivity::class.java)
        // A found video opens a Detail list holding just that video.
        assertEquals("Detail", detail.getStringExtra("title"))
        assertEquals("都市夜景", detail.getParcelableArrayListExtra<VideoItem>("data")!!.single().title)

        // history: a second search, then shown on focus (twice, no duplicates), delete one, clear all
        et.setText("猫咪")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("second search") { s.keyword == "猫咪" && s.searchResultAdapter.allData.any { it.title == "猫咪跳舞" } }
        // A new search screen loads its history from the database, newest first: 猫咪 before 夜景.
        val s2 = open<SearchActivity>(SearchActivity::class.java)
        val et2 = s2.findViewById<EditText>(R.id.search_et)
        val history = s2.findViewById<RecyclerView>(R.id.search_history_rv)
        repeat(2) { et2.clearFocus(); et2.requestFocus(); TestSupport.idle() }   // the box tapped twice
        // Each history row shows its keyword and a × button, so two keywords give four texts.
        // Focusing twice must not duplicate them.
        waitUntil("history rows") { texts(history) == listOf("猫咪", "×", "夜景", "×") }
        val x = history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.search_history_item_clear)
        repeat(2) { x.performClick() }   // tapped twice quickly: the second tap finds its row gone
        TestSupport.idle()
        // Deleting the first row removes 猫咪 from the database and leaves one row on screen.
        assertEquals(listOf("夜景"), DatabaseHelper.findAll().map { it.searchKey })
        assertEquals(1, history.adapter!!.itemCount)
        et2.setText("哈哈")
        // Searching again adds a history row, which makes the clear-all button show.
        et2.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val clear = s2.findViewById<View>(R.id.search_clear_history)
        waitUntil("clear-all shown") { clear.visibility == View.VISIBLE }
        clear.performClick()
        TestSupport.idle()
        assertEquals(0, history.adapter!!.itemCount)
        // Clearing removes every row both from the screen and from the database.
        assertTrue(DatabaseHelper.findAll().isEmpty())
    }

    // 15
    @Test
    fun mineShowsTheUserFavouritesHistoryFollowsAndLeadsToSettings() {
        val me = freshUser()
        // The user favourites 103 and 106, plays 107 and follows user 4. The played-history call
        // is not awaited, so the next line polls until the server holds it.
        await(API.videoFavorite(103)); await(API.videoFavorite(106))
        API.addVideoPlayedHistory(107).subscribe({}, {})
        await(API.addFollow(4))
        waitUntil("history held") { await(API.getHistoryVideos(0, 10))!!.isNotEmpty() }

        val main = mainAt("我的")
        val mine = main.frag<MineFragment>()
        val root = mine.view!!
        assertEquals(me.nickname, root.findViewById<TextView>(R.id.mine_nickname).text)
        val pages = root.findViewById<android.support.v4.view.ViewPager>(R.id.mine_pager)
        val grids = (0..2).map { (pages.adapter as android.support.v4.app.FragmentStatePagerAdapter).getItem(it) }
        // Texts are read from the view of each of the three pager pages: favourites, history,
        // follows.
        fun shown(i: Int) = texts(grids[i].view!!)
        waitUntil("favourites") { shown(0).containsAll(listOf("猫咪跳舞", "都市夜景")) }
        // both favourited today: one day group, its date shown once
        assertEquals(1, shown(0).count { it.matches(Regex("\\d\\d\\.\\d\\d {2}\\d{4}")) })
        pages.currentItem = 1; TestSupport.idle()
        waitUntil("history") { shown(1).contains("哈哈大笑合集") }
        pages.currentItem = 2; TestSupport.idle()
        waitUntil("followed users") { shown(2).contains("大卫") }

        pages.currentItem = 0; TestSupport.idle()
        val grid = grids[0].view!!.findViewById<EasyRecyclerView>(R.id.erv)
        clickRow(grid.recyclerView, 0)
        val list = started(VideoListActivity::class.java)
        assertEquals("Collection", list.getStringExtra("title"))
        // Tapping a favourite opens the whole favourites list under the Collection title, in the
        // grid's order.
        assertEquals(listOf("猫咪跳舞", "都市夜景"), list.getParcelableArrayListExtra<VideoItem>("data")!!.map { it.title })

        root.findViewById<View>(R.id.mine_setting).performClick()
        started(SettingCenterActivity::class.java)
    }

    // 16
    @Test
    fun settingsClearCacheEditProfileAvatarAboutAndLogout() {
        val me = freshUser()
        // A 2 MiB file, 2097152 bytes, must make the size read between 2.00MB and 2.09MB.
        File(app.cacheDir, "big.bin").writeBytes(ByteArray(2 * 1024 * 1024))
        // A search-history row is added so the test can check that clearing the cache also empties
        // the history.
        DatabaseHelper.add(com.cyroto.mvideo.mode.SearchKey("缓存", 1L))
        val set = open<SettingCenterActivity>(SettingCenterActivity::class.java)
        val size = set.findViewById<TextView>(R.id.user_setting_cache_size)
        waitUntil("cache size") { size.text.matches(Regex("2\\.0\\dMB")) }
        set.findViewById<View>(R.id.user_setting_clear_cache).performClick()
        waitUntil("cache cleared") { size.text == "没有缓存" }
        assertFalse(File(app.cacheDir, "big.bin").exists())
        assertTrue(DatabaseHelper.findAll().isEmpty())

        // personal settings: nickname saved with PUT v1/user
        set.findViewById<View>(R.id.user_setting_personal).performClick()
        val us = open<UserSettingActivity>(started(UserSettingActivity::class.java))
        val nick = us.findViewById<EditText>(R.id.user_info_nickname)
        assertEquals(me.nickname, nick.text.toString())
        // The id suffix makes the new nickname differ for every fresh user.
        val newNick = "新名字" + me.id
        nick.setText(newNick)
        us.findViewById<View>(R.id.user_info_save).performClick()
        waitUntil("nickname saved") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        fun server() = backend("GET", "v1/user/other/${me.id}").getAsJsonObject("userInfo")
        assertEquals(newNick, server()["nickname"].asString)
        // The settings screen still open underneath must show the new name without being reopened.
        assertEquals(newNick, set.findViewById<TextView>(R.id.user_setting_nickname).text)

        // avatar: a photo taken with the gallery's camera tile (the gallery made anew while the camera app is in
        // front), tapped, cut on the crop screen (完成), its result handed back to the gallery
        TestSupport.photoInMediaStore()
        // With the camera permission granted and a capture activity that resolves, the camera tile
        // starts a capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Shoot" } })
        us.findViewById<View>(R.id.user_info_avatar_layout).performClick()
        val screen = TestSupport.screen<GalleryActivity>(started(GalleryActivity::class.java))
        clickRow(screen.get().findViewById<View>(R.id.gallery_rv) as RecyclerView, 0)   // the camera tile
        val shoot = shadowOf(screen.get()).nextStartedActivityForResult
        // The capture intent carries the output Uri where the photo is to be written.
        val taken = shoot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The result arrives with null data, so the recreated gallery must still know that output
        // Uri on its own.
        screen.recreate()
        val gallery = screen.get()
        // A real 800x600 JPEG is written to the output Uri, as a camera app would.
        app.contentResolver.openOutputStream(taken)!!.use { ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(gallery).callOnActivityResult(shoot.requestCode, Activity.RESULT_OK, null)
        val grid = gallery.findViewById<View>(R.id.gallery_rv) as RecyclerView
        // Three items: the camera tile, the new photo right after it, and the photo from
        // photoInMediaStore.
        waitUntil("the photo taken, after the camera tile") { grid.adapter!!.itemCount == 3 }
        clickRow(grid, 1)
        // generateSequence ends at the first null, so first throws if the gallery never started
        // the crop screen.
        val toCrop = generateSequence { shadowOf(gallery).nextStartedActivityForResult }
                .first { it.intent.component?.className == UCropActivity::class.java.name }
        // The crop screen must get the photo just taken, compared by the last path segment of each
        // Uri.
        assertEquals(taken.lastPathSegment, toCrop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!.lastPathSegment)
        val cropScreen = open<UCropActivity>(toCrop.intent)
        TestSupport.viewWithText(cropScreen.window.decorView, "完成")!!.performClick()
        // The crop screen's result code and intent are handed back to the gallery, as the
        // framework would do.
        shadowOf(gallery).callOnActivityResult(toCrop.requestCode, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        val crop = File(UCrop.getOutput(toCrop.intent)!!.path!!)
        // the server's answer reaches the app on a later turn of the main looper
        waitUntil("avatar saved and kept") { listOf(server()["avatar"]?.asString, UserHelper.user!!.avatar).all { it == "file://${crop.path}" } }
        assertTrue(crop.length() > 0)
        assertTrue(gallery.isFinishing)

        // about
        set.findViewById<View>(R.id.user_setting_about_us).performClick()
        val about = open<AboutUsActivity>(started(AboutUsActivity::class.java))
        // The about screen shows V followed by the version name, so versionName 1.0 shows as V1.0.
        assertTrue(texts(about).contains("V" + SysUtil.versionName))

        // logout: the session is gone for the server too
        set.findViewById<View>(R.id.user_setting_logout).performClick()
        TestSupport.idle()
        assertNull(UserHelper.user)
        // The default "x" proves the token was overwritten with an empty string, not just left
        // missing.
        assertEquals("", PrefHelper.getString(PrefHelper.LONG_TOKEN, "x"))
        assertTrue(set.isFinishing)
        val base = okhttp3.HttpUrl.get(System.getProperty("mvideo.base_url")!!)
        // No cookies for the base URL remain in the app's jar.
        assertTrue(com.cyroto.mvideo.mode.network.KRetrofit.cookieJar.loadForRequest(base).isEmpty())
    }

    // 17
    @Test
    fun fullVideoGuideOpensTheWebPageInTheWebView() {
        freshUser()
        // single fails unless tag 1 has exactly one video.
        val video = await(API.videoListByTag(1))!!.single()
        val list = open<VideoListActivity>(Intent(app, VideoListActivity::class.java)
                .putParcelableArrayListExtra("data", arrayListOf(video)).putExtra("title", "Detail"))
        val rv = list.pager_recycler()
        waitUntil("the video page") { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.video_item_full_video).performClick()
        // The full-video button opens a dialog whose list, found inside its decor view, names the
        // platforms.
        waitUntil("the guide sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = TestSupport.listIn(ShadowDialog.getLatestDialog().window!!.decorView)!!
        waitUntil("platforms") { texts(sheet).contains("爱奇艺") }
        clickRow(sheet, 1)
        val intent = started(KWebActivity::class.java)
        val url = intent.getStringExtra("url")!!
        // The test expects the guide URL of the chosen row to end in guide/101/2.
        assertTrue(url, url.endsWith("guide/101/2"))
        val web = open<KWebActivity>(intent)
        // The URL passed in the url extra must be the last one the WebView loaded.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
