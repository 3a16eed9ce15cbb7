/*
 * Exercises the main screen, the video feeds, the detail page, the comment page and the actions on
 * a video under Robolectric, with the app talking to the live backend. Before each test, a new
 * account is registered and activated through direct backend calls, then signed in through the
 * app's API. Its session cookie is copied so that direct reads see the same user, and MainActivity
 * is built and kept in controller. Each test taps views and drives fragments, then checks both
 * what the app shows and what the backend holds. Small helpers scroll rows into view, page lists,
 * await toasts, tap bottom-sheet rows and switch tabs.
 */
package com.cyroto.mvideo

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyroto.mvideo.TestSupport.backend
import com.cyroto.mvideo.TestSupport.idle
import com.cyroto.mvideo.TestSupport.listIn
import com.cyroto.mvideo.TestSupport.log
import com.cyroto.mvideo.TestSupport.texts
import com.cyroto.mvideo.TestSupport.waitUntil
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.mode.network.KRetrofit
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.fragment.HomeFragment
import com.cyroto.mvideo.ui.fragment.RecommendFragment
import com.cyroto.mvideo.ui.fragment.VideoClassFragment
import com.cyroto.mvideo.ui.fragment.VideoCommentFragment
import com.cyroto.mvideo.ui.fragment.VideoDetailFragment
import com.cyroto.mvideo.ui.fragment.VideoReleaseFragment
import com.cyroto.mvideo.widget.easyrecyclerview.EasyRecyclerView
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.videoplayer.VideoPlayerFresco
import com.google.gson.JsonObject
import com.ogaclejapan.smarttablayout.SmartTabLayout
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Jobs 6-10: the main screen, the video feeds, the detail, the comments and the actions on a video. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {

    /**
     * A getter, so every use returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    /**
     * Cookie header text of the signed-in session, name=value pairs joined by "; ", passed to
     * direct backend reads that depend on the user.
     */
    private var cookie = ""
    /**
     * Id of the fresh account, compared with the user ids the backend attaches to comments and
     * replies.
     */
    private var myId = ""

    /** A new account of this test's own (so likes, favourites and history start empty), signed in as LoginPresenter keeps it. */
    @Before
    fun signInFreshAccount() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // System.nanoTime makes the account name unique per run, so nothing from earlier runs is
        // attached to it.
        val email = "video${System.nanoTime()}@example.com"
        // The backend prints the activation code, so the request runs inside log and the code is
        // parsed from the captured output; the !! fails the setup if no code was printed.
        val out = log { backend("GET", "v1/user/send/$email/activationCode") }
        val code = Regex("activation code for $email: (\\d+)").find(out)!!.groupValues[1]
        backend("PUT", "v1/user/activate", """{"userName":"$email","code":"$code"}""")
        // init sets the password, sent Base64-encoded here; signIn then uses the plain text
        // through the app's API.
        backend("PUT", "v1/user/init", """{"userName":"$email","password":"${java.util.Base64.getEncoder().encodeToString("123456".toByteArray())}"}""")
        myId = TestSupport.signIn(email, "123456").id!!
        // Copies the cookies the app's cookie jar holds for the base URL into one Cookie header
        // value.
        cookie = KRetrofit.cookieJar.loadForRequest(HttpUrl.parse(System.getProperty("mvideo.base_url"))!!)
                .joinToString("; ") { "${it.name()}=${it.value()}" }
        // Built after sign-in, so the screen starts with the session already in place.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    @After
    fun close() {
        // This activity is not in TestSupport's opened list, so it is torn down here before
        // closeAll handles the rest.
        controller.pause().stop().destroy()
        TestSupport.closeAll()
    }

    /**
     * Advances the main looper's clock by ms, so delayed posts and animations due in that time
     * run, which idle() alone would not do.
     */
    private fun step(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Non-null findViewById, so a missing view fails the test at once.
     */
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    /** The row at [pos] of a list, scrolled into view. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling first makes the RecyclerView bind a holder for pos; for an unbound row
        // findViewHolderForAdapterPosition returns null and the !! fails.
        rv.scrollToPosition(pos)
        idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Scrolls to a list's footer, which asks for the next page, and waits for the count to settle on [count]. */
    private fun loadMore(rv: RecyclerView, adapter: RecyclerArrayAdapter<*>, count: Int) {
        // The last adapter position is the footer; binding it asks for the next page, and the wait
        // repeats until the adapter's data count, which leaves out the footer, equals count.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("$count items") { adapter.count == count }
    }

    /**
     * Compares with the latest toast only, so a toast shown after the expected one makes the wait
     * fail.
     */
    private fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Taps row [pos] of the bottom sheet the app shows now. */
    private fun tapSheet(pos: Int, vararg expected: String) {
        // Checks the sheet's labels, in order, before tapping, so a changed menu fails here rather
        // than tapping the wrong row.
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val list = listIn(sheet.window!!.decorView)!!
        assertEquals(expected.toList(), texts(list))
        row(list, pos).performClick()
        idle()
    }

    /**
     * After the tap and idle, the pager must show the same index as the tapped tab.
     */
    private fun tab(bar: SmartTabLayout, pos: Int, pager: ViewPager) {
        bar.getTabAt(pos).performClick()
        idle()
        assertEquals(pos, pager.currentItem)
    }

    /**
     * Finds a video by id in a listing read with the session cookie, so per-user fields such as
     * likeFlag belong to this account; first throws if the id is absent.
     */
    private fun videoOnServer(page: String, id: Long): JsonObject =
            backend("GET", page, cookie = cookie).getAsJsonArray("rows").map { it.asJsonObject }.first { it.get("id").asLong == id }

    /**
     * Comments of a video as the backend lists them, at most 50, read without a cookie.
     */
    private fun comments(video: Long) =
            backend("GET", "v1/videoComment/list?videoId=$video&limit=50").getAsJsonArray("rows").map { it.asJsonObject }

    /**
     * Video ids of a listing: a row that wraps its video under videoInfo gives that video's id,
     * otherwise the row's own id is used.
     */
    private fun ids(path: String) =
            backend("GET", path, cookie = cookie).getAsJsonArray("rows").map { it.asJsonObject.let { o -> (o.getAsJsonObject("videoInfo") ?: o).get("id").asLong } }

    /**
     * The first page of the recommend screen's frags is the home feed.
     */
    private fun home() = RecommendFragment.instance!!.frags[0] as HomeFragment

    // ---- 6. main screen ----

    @Test
    fun mainScreenTabsAndDoubleBackExits() {
        val bar = main.findViewById<SmartTabLayout>(R.id.mainView_bottomNavBar)!!
        val vp = main.findViewById<ViewPager>(R.id.mainView_vp)!!
        assertEquals(listOf("视频", "上新", "发现", "我的"), texts(bar))
        val pages = listOf(RecommendFragment::class, VideoReleaseFragment::class,
                com.cyroto.mvideo.ui.fragment.DiscoveryFragment::class, com.cyroto.mvideo.ui.fragment.MineFragment::class)
        // Visits the tabs out of order, so each check depends on the tap and not on the pager's
        // previous page.
        for (i in listOf(2, 3, 1, 0)) {
            tab(bar, i, vp)
            // isCurrentFragment picks which attached fragment the main screen counts as shown.
            val shown = main.supportFragmentManager.fragments.first { main.isCurrentFragment(it) }
            assertEquals(pages[i], shown::class)
        }
        // The first press arms the exit. Thread.sleep, not the looper clock, puts the second press
        // over 1 s later, so it only arms again. The third, at once, finishes the activity.
        main.onBackPressed()
        Thread.sleep(1100) // the app reads the wall clock
        main.onBackPressed()
        assertFalse("two backs 1.5 s apart keep the app", main.isFinishing)
        main.onBackPressed()
        assertTrue("a second back within 1 s exits", main.isFinishing)
    }

    // ---- 7. video feeds ----

    @Test
    fun feedsPageRefreshLoadMorePlayAndBackground() {
        // The classes fetched at start are cached, and the recommend screen has one page per class.
        val cached = File(app.cacheDir, Constants.DATA_CACHE_VIDEO_CLASS)
        // The classes file is written once the start-up fetch returns, so it is awaited before its
        // text is checked for every class name.
        waitUntil("cached classes") { cached.exists() }
        val names = backend("GET", "v1/videoClass").getAsJsonArray("rows").map { it.asJsonObject.get("name").asString }
        assertTrue(cached.readText().let { c -> names.all { c.contains(it) } })
        val rec = RecommendFragment.instance!!
        val bar = rec.view!!.v<SmartTabLayout>(R.id.fragment_recommend_tab_layout)
        val pager = rec.view!!.v<ViewPager>(R.id.fragment_recommend_pager)
        // One fixed first tab, then one per backend class in the backend's order.
        assertEquals(listOf("推荐") + names, texts(bar))

        // 推荐: the page fragment's videos, five a page, then load more, then refresh.
        val home = home()
        val homeRv = home.view!!.v<EasyRecyclerView>(R.id.pager_recycler).recyclerView
        // The whole expected feed, read with limit 20; the app shows five per page, so after
        // loading more the adapter must hold all of them in the same order.
        val homeIds = ids("v1/pageFragment/${HomeFragment.PAGE_KEY}?limit=20")
        waitUntil("home page") { home.adapter.count == 5 }
        assertEquals(homeIds.take(5), home.adapter.allData.map { it.id })
        assertTrue(texts(row(homeRv, 0)).contains(home.adapter.getItem(0).title))
        loadMore(homeRv, home.adapter, homeIds.size)
        assertEquals(homeIds, home.adapter.allData.map { it.id })
        // Refresh reloads from the first page, so the count returns to five.
        home.onRefresh()
        waitUntil("refreshed") { home.adapter.count == 5 }

        // A class page: that class's videos; the background follows the page shown.
        tab(bar, 1, pager)
        // Page 1 is the first class; its feed must equal the backend list filtered by that class's
        // firstClassId.
        val film = rec.frags[1] as VideoClassFragment
        waitUntil("class page") { film.adapter.count > 0 }
        assertEquals(ids("v1/video/list?firstClassId=${film.videoClass.id}"), film.adapter.allData.map { it.id })
        val bg = rec.view!!.v<View>(R.id.recommend_background)
        fun bgColor() = (bg.background as ColorDrawable).color
        // Both pages post a colour for position 0, but only the shown page may change the
        // background. After 800 ms of looper time it is red on tab 1, blue on tab 0, and the
        // default colour on tab 2, which has posted nothing.
        film.adapter.postChangedBackgroundColorEvent(true, 0, Color.RED)
        home.adapter.postChangedBackgroundColorEvent(true, 0, Color.BLUE)
        step(800)
        assertEquals("only the page shown colours the background", Color.RED, bgColor())
        tab(bar, 0, pager)
        step(800)
        assertEquals(Color.BLUE, bgColor())
        tab(bar, 2, pager)
        step(800)
        assertEquals(RecommendFragment.pageDefaultColor, bgColor())

        // 上新: the newest videos, load more until the no-more footer, and play one.
        tab(main.findViewById(R.id.mainView_bottomNavBar)!!, 1, main.findViewById(R.id.mainView_vp)!!)
        val release = main.supportFragmentManager.fragments.first { it is VideoReleaseFragment } as VideoReleaseFragment
        val relRv = release.view!!.v<EasyRecyclerView>(R.id.erv).recyclerView
        val newest = ids("v1/video/list?limit=50")
        // Five items after the first load, then paging until the adapter holds every id the
        // backend lists with limit 50.
        waitUntil("newest") { release.adapter.count == 5 }
        loadMore(relRv, release.adapter, newest.size)
        assertEquals(newest, release.adapter.allData.map { it.id })
        // Once all are loaded, the row just past the last item is the footer, whose only text must
        // be the no-more message.
        waitUntil("no-more footer") { texts(row(relRv, newest.size)) == listOf("没有更多了") }
        assertEquals(newest.size, release.adapter.count)
        val item = row(relRv, 0)
        // Tapping the cover shows the row's inline player, set to the item's uri and in the
        // playing state.
        item.v<View>(R.id.video_item_cover).performClick()
        idle()
        val player = item.v<VideoPlayerFresco>(R.id.video_item_player)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals(release.adapter.getItem(0).uri, player.url)
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
    }

    // ---- 8. video detail ----

    @Test
    fun tappingAFeedItemOpensTheDetailWithItsComments() {
        tab(main.findViewById(R.id.mainView_bottomNavBar)!!, 1, main.findViewById(R.id.mainView_vp)!!)
        val release = main.supportFragmentManager.fragments.first { it is VideoReleaseFragment } as VideoReleaseFragment
        waitUntil("newest") { release.adapter.count > 0 }
        val video = release.adapter.getItem(0)
        // One unique comment plus ten more make at least eleven, so the detail's first page of ten
        // cannot hold them all and a second page is needed.
        val said = "细节好评 ${System.nanoTime()}"
        backend("POST", "v1/videoComment", """{"videoId":${video.id},"content":"$said"}""", cookie)
        repeat(10) { backend("POST", "v1/videoComment", """{"videoId":${video.id},"content":"又一条 $it"}""", cookie) }
        // The backend's order of comment ids, at most 50, is the order the detail must end with.
        val all = comments(video.id).map { it.get("id").asLong }

        row(release.view!!.v<EasyRecyclerView>(R.id.erv).recyclerView, 0).performClick()
        // The wait ends when the main screen's fragment manager holds
        // VideoDetailFragment.instance.
        waitUntil("detail") { main.supportFragmentManager.fragments.contains(VideoDetailFragment.instance) }
        val detail = VideoDetailFragment.instance
        // The first page of comments holds exactly ten.
        waitUntil("comments") { detail.adapter.count == 10 }
        idle()
        val shown = texts(detail.view!!)
        assertTrue(shown.toString(), shown.contains(video.title) && shown.contains(detail.adapter.getItem(0).content))
        // the next page starts right after the ten shown, so no comment is skipped
        loadMore(detail.view!!.v<EasyRecyclerView>(R.id.detail_frag_comment_rv).recyclerView, detail.adapter, all.size)
        assertEquals(all, detail.adapter.allData.map { it.id })
        assertTrue(detail.adapter.allData.any { it.content == said })

        // Back removes the detail fragment but leaves the activity running.
        main.onBackPressed()
        idle()
        assertFalse(main.supportFragmentManager.fragments.contains(VideoDetailFragment.instance))
        assertFalse(main.isFinishing)
    }

    // ---- 9. comments ----

    @Test
    fun commentsListWriteReplyShowRepliesAndDelete() {
        val home = home()
        waitUntil("home page") { home.adapter.count > 0 }
        val homeRv = home.view!!.v<EasyRecyclerView>(R.id.pager_recycler).recyclerView
        val video = home.adapter.getItem(0)
        // Picks a comment that already has replies on the backend, to show replies written by
        // another user.
        val seeded = comments(video.id).first { it.getAsJsonObject("replies").get("total").asInt > 0 }

        row(homeRv, 0).v<View>(R.id.video_item_comment).performClick()
        waitUntil("comment page") { main.supportFragmentManager.fragments.any { it is VideoCommentFragment } }
        val page = main.supportFragmentManager.fragments.first { it is VideoCommentFragment } as VideoCommentFragment
        val root = page.view!!
        val list = root.v<EasyRecyclerView>(R.id.frag_comment_erv).recyclerView
        // The second-level container holds one comment's replies; it is shown over the list and
        // hidden again by back.
        val second = root.v<View>(R.id.frag_comment_second_container)
        waitUntil("comments") { page.adapter.count > 0 }
        assertEquals(video.title, root.v<TextView>(R.id.frag_comment_title).text.toString())

        // Someone else's comment: its replies can be shown, it cannot be deleted.
        val i = page.adapter.allData.indexOfFirst { it.id == seeded.get("id").asLong }
        // The row index comes from the adapter's data, so the row is the chosen comment whatever
        // its position.
        val other = row(list, i)
        // The delete control is hidden on a comment not written by this account.
        assertEquals(View.GONE, other.v<View>(R.id.comment_item_del).visibility)
        other.v<View>(R.id.comment_item_reply).performClick()
        step(300)
        assertEquals(View.VISIBLE, second.visibility)
        val firstReply = seeded.getAsJsonObject("replies").getAsJsonArray("rows")[0].asJsonObject.get("content").asString
        // The container shows the first reply's text and a count line built from the total, for
        // example "3 条回复" for a total of 3.
        assertTrue(texts(second).containsAll(listOf(firstReply, "${seeded.getAsJsonObject("replies").get("total").asInt} 条回复")))
        main.onBackPressed()
        step(500)
        assertEquals(View.GONE, second.visibility)

        // Write a comment.
        val said = "评论 ${System.nanoTime()}"
        // Opens the reply dialog for a top-level comment; send fills it and submits it.
        root.v<View>(R.id.frag_comment_reply_btn).performClick()
        send(said)
        toast("回复成功")
        // A new comment is placed at the top of the list.
        assertEquals(said, page.adapter.getItem(0).content)
        val onServer = comments(video.id).first { it.get("content").asString == said }
        // The backend records the comment under this test's account id.
        assertEquals(myId, onServer.getAsJsonObject("userInfo").get("id").asString)

        // Reply to it (to its writer).
        step(1000)
        row(list, 0).v<View>(R.id.comment_item_reply).performClick()
        step(300)
        // Replying to one's own comment opens the container with a header naming the writer's
        // nickname as the backend holds it.
        assertTrue(texts(second).contains("回复 ${onServer.getAsJsonObject("userInfo").get("nickname").asString}"))
        val answer = "回复 ${System.nanoTime()}"
        root.v<View>(R.id.frag_comment_second_reply_btn).performClick()
        send(answer)
        // The reply appears in the container and the count becomes one.
        waitUntil("reply shown") { texts(second).containsAll(listOf(answer, "1 条回复")) }
        // single() requires exactly one reply on the server for the new comment, and its
        // replyUserInfo must be this account.
        val reply = comments(video.id).first { it.get("content").asString == said }
                .getAsJsonObject("replies").getAsJsonArray("rows").single().asJsonObject
        assertEquals(answer, reply.get("content").asString)
        assertEquals(myId, reply.getAsJsonObject("replyUserInfo").get("id").asString)
        main.onBackPressed()
        step(500)

        // Delete one's own comment.
        val mine = row(list, 0)
        // After back, row 0 is still the comment just written, so its delete control is shown.
        assertEquals(View.VISIBLE, mine.v<View>(R.id.comment_item_del).visibility)
        mine.v<View>(R.id.comment_item_del).performClick()
        toast("成功删除")
        assertFalse(page.adapter.allData.any { it.content == said })
        // Gone from both the adapter and the backend's list.
        assertFalse(comments(video.id).toString().contains(said))

        // Show a comment's replies and close the page before they open.
        row(list, 0).v<View>(R.id.comment_item_reply).performClick()
        // Reply is tapped and then close, with no looper pump in between, so the page closes while
        // the replies are still pending; the comment fragment must be removed.
        root.v<View>(R.id.frag_comment_close).performClick()
        step(500)
        assertFalse(main.supportFragmentManager.fragments.contains(page))
    }

    /** Types [text] into the reply dialog the app shows now and sends it. */
    private fun send(text: String) {
        // Sets the text straight on the dialog's edit field and taps send; the caller checks the
        // outcome.
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.dialog_reply_et)!!.text = text
        dialog.findViewById<View>(R.id.dialog_reply_send)!!.performClick()
    }

    // ---- 10. video actions ----

    @Test
    fun likeFavouriteReportShareAndHistory() {
        val home = home()
        waitUntil("home page") { home.adapter.count > 0 }
        val rv = home.view!!.v<EasyRecyclerView>(R.id.pager_recycler).recyclerView
        val video = home.adapter.getItem(0)
        // The same listing the home feed uses, read with the session cookie so likeFlag is this
        // account's.
        val page = "v1/pageFragment/${HomeFragment.PAGE_KEY}?limit=20"
        // Like count before the test; if it is 4, the row must then show "5 点赞" and the server
        // must hold 5.
        val likes = videoOnServer(page, video.id).getAsJsonObject("videoStatistic").get("likeCount").asInt

        // Like, then unlike.
        row(rv, 0).v<View>(R.id.video_item_like).performClick()
        // The wait reads likeFlag on the item object the adapter holds, the same object kept as
        // video.
        waitUntil("liked") { video.likeFlag == 1 }
        idle()
        assertTrue(texts(row(rv, 0)).any { it.contains("${likes + 1} 点赞") })
        assertEquals(1, videoOnServer(page, video.id).get("likeFlag").asInt)
        assertEquals(likes + 1, videoOnServer(page, video.id).getAsJsonObject("videoStatistic").get("likeCount").asInt)
        row(rv, 0).v<View>(R.id.video_item_like).performClick()
        waitUntil("unliked") { video.likeFlag == 0 }
        assertEquals(0, videoOnServer(page, video.id).get("likeFlag").asInt)

        // Favourite, then unfavourite, through the "more" sheet.
        row(rv, 0).v<View>(R.id.video_item_more).performClick()
        // The first row of the sheet toggles the favourite; its label changes once the video is a
        // favourite.
        tapSheet(0, "收藏", "举报", "取消")
        toast("收藏成功")
        // A fresh account's favourites hold only this video, and are empty again after
        // unfavouriting.
        assertEquals(listOf(video.id), ids("v1/videoFavorite"))
        row(rv, 0).v<View>(R.id.video_item_more).performClick()
        tapSheet(0, "取消收藏", "举报", "取消")
        toast("已取消收藏")
        assertEquals(emptyList<Long>(), ids("v1/videoFavorite"))

        // Report.
        row(rv, 0).v<View>(R.id.video_item_more).performClick()
        // The second row opens the report reasons, and the first reason is sent.
        tapSheet(1, "收藏", "举报", "取消")
        // The backend prints each complaint it receives; the capture must hold this video's id and
        // type type1 for the first reason.
        val out = log {
            tapSheet(0, "色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "其他")
            toast("已成功举报")
        }
        assertTrue(out, Regex("complaint .*\"videoId\":${video.id}").containsMatchIn(out) && out.contains("\"type\":\"type1\""))

        // Share to a platform.
        step(1000)
        // The share board is an AlertDialog; the platform's item is found by its label and
        // clicked.
        row(rv, 0).v<View>(R.id.video_item_share).performClick()
        idle()
        val board = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(board).clickOnItem(shadowOf(board).items.indexOf("WEIXIN"))
        toast("分享成功")

        // Play: the player gets the video and the server records the play in the history.
        val cover = row(rv, 0)
        cover.v<View>(R.id.video_item_cover).performClick()
        idle()
        val player = cover.v<VideoPlayerFresco>(R.id.video_item_player)
        assertEquals(video.uri, player.url)
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState)
        // Play is recorded by the server: the account's history, empty for a fresh account, must
        // become exactly this video.
        waitUntil("history") { ids("v1/videoHistory") == listOf(video.id) }
    }
}
