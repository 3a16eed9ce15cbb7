/*
 * Exercises RecyclerArrayAdapter through BottomSheetAdapter on a real RecyclerView in a
 * Robolectric activity: the load-more footer's states, how headers shift positions, clicks and
 * grid spans, replacing a header, and VideoPagerViewAdapter's EventBus subscription while it is
 * attached to a list. Views are laid out by idling the main looper. footer() scrolls to the last
 * position so that view is bound, and the test counts onLoadMore calls across those bindings.
 */
package com.cyroto.mvideo.widget

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.TestSupport.idle
import com.cyroto.mvideo.TestSupport.texts
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoStatistic
import com.cyroto.mvideo.ui.adapter.BottomSheetAdapter
import com.cyroto.mvideo.ui.adapter.VideoPagerViewAdapter
import com.cyroto.mvideo.ui.fragment.HomeFragment
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.simple.eventbus.EventBus

/** The rules the paged lists rest on: RecyclerArrayAdapter's footers and positions, and the feed adapter's events. */
@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {

    /**
     * Each test gets a fresh activity; shown() replaces its content view with the list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A list on screen, as the app's screens hold one. */
    private fun <A : RecyclerView.Adapter<*>> shown(adapter: A): RecyclerView {
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        activity.setContentView(rv)
        // Lets layout run so view holders exist when a position is looked up.
        idle()
        return rv
    }

    private fun footer(rv: RecyclerView): List<String> {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so the list
        // scrolls to the end first; a null would fail at the !!.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle()
        return texts(rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!.itemView)
    }

    @Test
    fun pagingFooterAsksForPagesUntilNoMore() {
        val adapter = BottomSheetAdapter(activity)
        var asked = 0
        adapter.setMore(R.layout.view_more_material, object : RecyclerArrayAdapter.OnLoadMoreListener {
            override fun onLoadMore() { asked++ }
        })
        // The more layout shows while pages may still come, and the no-more layout once an empty
        // page arrives.
        adapter.setNoMore(R.layout.view_nomore_material_empty)
        val rv = shown(adapter)
        // With no data the footer slot shows no text and does not call onLoadMore.
        assertEquals("before the first page: a blank footer that asks nothing", listOf<String>(), footer(rv))
        assertEquals(0, asked)

        adapter.addAll(listOf("a", "b"))
        assertEquals(listOf("正在加载…"), footer(rv))
        // Binding the more footer again for the same page does not ask again; the count reaches 2
        // only after the next page is added.
        adapter.notifyDataSetChanged()
        footer(rv)
        assertEquals("one request while a page is loading", 1, asked)
        adapter.addAll(listOf("c"))
        assertEquals(listOf("正在加载…"), footer(rv))
        assertEquals(2, asked)
        // An empty page switches to the no-more footer without asking; count holds the three data
        // items, while itemCount adds the footer.
        adapter.addAll(listOf())
        assertEquals("an empty page ends the paging", listOf("没有更多了"), footer(rv))
        assertEquals(2, asked)
        assertEquals(3, adapter.count)
        assertEquals(4, adapter.itemCount)

        // A refresh clears the list and pages again from the start.
        adapter.clear()
        // clear() resets the paging state: the blank footer returns, and the next page asks again,
        // making the count 3.
        assertEquals(listOf<String>(), footer(rv))
        adapter.addAll(listOf("x"))
        assertEquals(listOf("正在加载…"), footer(rv))
        assertEquals(3, asked)
        assertEquals(listOf("x"), adapter.allData)
    }

    @Test
    fun headersShiftItemPositionsAndFooterStaysLast() {
        val adapter = BottomSheetAdapter(activity)
        val clicked = mutableListOf<Int>()
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) { clicked += position }
        })
        adapter.addHeader(object : RecyclerArrayAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View = TextView(parent!!.context).apply { text = "头部" }
            override fun onBindView(headerView: View?) {}
        })
        adapter.setMore(R.layout.view_more_material, object : RecyclerArrayAdapter.OnLoadMoreListener {
            override fun onLoadMore() {}
        })
        adapter.setNoMore(R.layout.view_nomore_material_empty)
        adapter.addAll(listOf("a", "b", "c"))
        adapter.addAll(listOf())
        val rv = shown(adapter)
        // One header, three items and the footer.
        assertEquals(1 + 3 + 1, adapter.itemCount)
        assertEquals(listOf("头部", "a", "b", "c", "没有更多了"),
                (0 until adapter.itemCount).flatMap { texts(rv.findViewHolderForAdapterPosition(it)!!.itemView) })

        // Adapter position 2 is "b", behind the header; the listener receives its data index, 1.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("a click reports the item's place in the data, not in the list", listOf(1), clicked)

        // add with index 0 inserts at the start of the data, and remove(2) takes data index 2,
        // which after the insert is "b".
        adapter.add("z", 0)
        adapter.remove(2)
        idle()
        assertEquals(listOf("z", "a", "c"), adapter.allData)
        assertEquals(listOf("头部", "z", "a", "c", "没有更多了"),
                (0 until adapter.itemCount).flatMap { texts(rv.findViewHolderForAdapterPosition(it)!!.itemView) })

        // With 3 columns the header and the footer each span the full row, and each item takes one
        // column.
        val spans = adapter.obtainGridSpanSizeLookUp(3)
        assertEquals(listOf(3, 1, 1, 1, 3), (0 until adapter.itemCount).map { spans.getSpanSize(it) })
    }

    /** As a new search replaces the users row: the new header's own view shows, not the old one's. */
    @Test
    fun aReplacedHeaderShowsTheNewHeadersView() {
        fun header(name: String) = object : RecyclerArrayAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View = TextView(parent!!.context).apply { text = name }
            override fun onBindView(headerView: View?) {}
        }
        val adapter = BottomSheetAdapter(activity)
        adapter.addHeader(header("鲍勃"))
        adapter.addAll(listOf("a"))
        val rv = shown(adapter)
        adapter.clear()
        adapter.removeAllHeaders()
        adapter.addHeader(header("卡罗尔"))
        idle()
        // After clear and removeAllHeaders, position 0 must come from the new header's own
        // onCreateView; the old header's view is not reused.
        assertEquals(listOf("卡罗尔"), texts(rv.findViewHolderForAdapterPosition(0)!!.itemView))
    }

    /** The app's feed adapter subscribes to "video_comment_count_change" while it is on a list. */
    @Test
    fun feedAdapterFollowsItsVideosEventsWhileOnAList() {
        val adapter = VideoPagerViewAdapter(activity, HomeFragment())
        val item = VideoItem(id = 7, videoStatistic = VideoStatistic())
        adapter.addAll(listOf(item))
        val rv = RecyclerView(activity)
        // Setting the adapter on a RecyclerView attaches it, which is when it starts hearing
        // events; no layout manager or idle is needed for that.
        rv.adapter = adapter
        fun changed(count: Int, id: Long = 7) = VideoItem(id = id, videoStatistic = VideoStatistic().also { it.commentCount = count })

        EventBus.getDefault().post(changed(3), "video_comment_count_change")
        idle()
        // A VideoItem posted with the matching id updates the held item's comment count in place.
        assertEquals(3, item.videoStatistic.commentCount)

        EventBus.getDefault().post(changed(5, id = 8), "video_comment_count_change")
        idle()
        assertEquals("another video's change leaves this one", 3, item.videoStatistic.commentCount)

        item.likeFlag = 1
        // A userLogout event resets likeFlag on the held items to 0.
        EventBus.getDefault().post("bye", "userLogout")
        idle()
        assertEquals(0, item.likeFlag)

        // Detaching the adapter ends its subscription, so the later event leaves the count at 3.
        rv.adapter = null
        EventBus.getDefault().post(changed(9), "video_comment_count_change")
        idle()
        assertEquals("a list's adapter hears nothing once it leaves the list", 3, item.videoStatistic.commentCount)
    }
}
