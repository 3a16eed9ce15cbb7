/*
 * Feeds VideoItem pages to a RecyclerViewPager and derives a background colour for each video
 * cover. processCover loads the cover through Fresco with a postprocessor that runs Palette on the
 * bitmap. It darkens the chosen swatch colour and caches it in paletteMap under the URL's hash.
 * When the cover is on screen or is the current page, it also passes the colour to the listener
 * and posts it over EventBus; getPaletteColor later reads the same cache. While attached, the
 * adapter handles comment-count and logout events by updating items in place, and playNext scrolls
 * to a page and then clicks its play button.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.support.v7.graphics.Palette
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.ChangeBackgroundColorEvent
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.ui.adapter.viewholder.VideoViewPagerHolder
import com.cyroto.mvideo.ui.fragment.RecommendFragment
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.MultipleVideoPlayerManager
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class VideoPagerViewAdapter(val mContext: Context, val colorChangeListener: RecyclerViewPager.OnChangeBackgroundColor) : RecyclerArrayAdapter<VideoItem>(mContext) {

    /**
     * Set by playNext and cleared by its scroll listener at the first idle state, so each call
     * leads to at most one automatic click.
     */
    var autoPlayNext = false
    /**
     * Maps a cover URL's hashCode to its derived theme colour; the Palette callback fills it, and
     * clear or clearPalettes empties it.
     */
    val paletteMap = mutableMapOf<Int, Int>()

    init {
        mEventDelegate = MultipleVideoPlayerManager(this)
    }

    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return VideoViewPagerHolder(parent!!)
    }

    /**
     * 处理video cover的颜色，
     * 1 根据cover -> palette -> 生成主题色。
     * 2 load完毕就触发通过eventbus 通知到。
     */
    fun processCover(cover: SimpleDraweeView, url: String?, position: Int) {
        url?.let {
            val key = it.hashCode()
            // A cached key means the colour is already known, so the cover is loaded plainly,
            // without a postprocessor.
            if (!paletteMap.containsKey(key)) {
                val paletteProcessor = object : BasePostprocessor() {
                    override fun getName(): String {
                        return "paletteProcessor"
                    }

                    override fun process(bitmap: Bitmap?) {
                        super.process(bitmap)
                        // Checked again because the colour for this key may have been stored after
                        // the request was built.
                        if (!paletteMap.containsKey(key)) {
                            var themeColor = RecommendFragment.pageDefaultColor
                            bitmap?.let {
                                // generate with a listener runs asynchronously, so paletteMap and
                                // the event are updated only when onGenerated fires, after process
                                // has returned.
                                Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
                                    override fun onGenerated(palette: Palette?) {
                                        palette?.let {
                                            if (!palette.swatches.isEmpty()) {
                                                // Dark muted is preferred and dark vibrant is the
                                                // fallback; if neither exists, the fragment's
                                                // default colour is stored without darkening.
                                                val color = palette.darkMutedSwatch?.rgb ?: palette.darkVibrantSwatch?.rgb
                                                themeColor = color?.let { getDarkerColor(it) } ?: themeColor

                                                paletteMap.put(key, themeColor)
                                                // Visibility is measured when the colour arrives, so
                                                // a cover that has scrolled away recolours only if
                                                // its position is the pager's current one.
                                                postChangedBackgroundColorEvent(isVisibleNow(cover), position, themeColor)
                                            }
                                        }

                                    }
                                })
                            }
                        }
                    }

                }
                // Passing the view's existing controller lets Fresco reuse it for the new request.
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(it))
                        .setPostprocessor(paletteProcessor)
                        .build()
                val controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(cover.controller)
                        .build()

                cover.controller = controller
            } else {
                cover.setImageURI(it)
            }
        }
    }

    /**
     * 如果当前加载的是可见区域或当前位置的Item，就改变整体背景色并通知背景色变化；
     * 否则不做处理。
     */
    fun postChangedBackgroundColorEvent(isVisible: Boolean,
                                        adapterPosition: Int, color: Int) {
        //current item
        if (isVisible || adapterPosition == (mRecyclerView as RecyclerViewPager).currentPosition) {
            // mRecyclerView must be a RecyclerViewPager, or the cast above throws
            // ClassCastException; the listener receives the colour before the tagged event is
            // posted.
            colorChangeListener.setCurrentColor(color) //主界面背景色
            EventBus.getDefault().post(ChangeBackgroundColorEvent(
                    colorChangeListener.getFragIndex(),
                    color),
                    "init_main_background_color")//通知背景色变化
        }
    }

    fun getPaletteColor(adapterPosition: Int): Int {
        // A valid index reads the cover's cached colour, falling back to the listener's current
        // colour, while an out-of-range index gives -1. The return maps -1 to pageDefaultColor,
        // and a stored colour of -1 (opaque white) maps the same way.
        val color = if (adapterPosition >= 0 && adapterPosition <= getAllData().size - 1) {
            // A null cover gives a null key, which never matches, so the listener's current
            // colour is used.
            val key = getAllData().get(adapterPosition).cover?.hashCode()
            paletteMap.get(key) ?: colorChangeListener.getCurrentColor()
        } else -1
        return if (color == -1) RecommendFragment.pageDefaultColor else color
    }

    /**
     * 略微提高饱和度并降低明度。
     */
    private fun getDarkerColor(color: Int): Int {
        // For example, HSV (200, 0.50, 0.40) becomes (200, 0.51, 0.39), and the hue stays the
        // same.
        var hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[1] = hsv[1] + 0.01f
        hsv[2] = hsv[2] - 0.01f // hsv[2] is Value
        return Color.HSVToColor(hsv)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The subscription lasts only while the adapter is attached, so both @Subscriber methods
        // receive events only in that window.
        EventBus.getDefault().register(this)
    }

    @Subscriber(tag = "video_comment_count_change")
    fun onVideoItemCommentCountChangeEvent(videoItem: VideoItem) {
        // Matches by id, copies only the comment count onto the held item and redraws that row; an
        // unknown id changes nothing.
        val item: VideoItem? = getAllData().find {
            it.id == videoItem.id
        }
        item?.let {
            it.videoStatistic.commentCount = videoItem.videoStatistic.commentCount
            notifyItemChanged(getAllData().indexOf(it))
        }
    }

    /**
     * 退出账号
     */
    @Subscriber(tag = "userLogout")
    fun onUserLogout(msg: String) {
        // Resets the favourite and like flags on every held item, then redraws all rows.
        getAllData().map {
            it.favoriteFlag = 0
            it.likeFlag = 0
        }
        notifyDataSetChanged()
    }

    fun clearPalettes() {
        paletteMap.clear()
    }

    override fun clear() {
        super.clear()
        // Clearing the data also empties the colour cache.
        clearPalettes()
    }

    fun playNext(position: Int) {
        autoPlayNext = true
        mRecyclerView.smoothScrollToPosition(position)
        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the first idle state after the call acts, because autoPlayNext is reset and
                // the listener removes itself.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && autoPlayNext) {
                    autoPlayNext = false
                    recyclerView?.findViewById<View>(R.id.playButton)?.let {
                        // findViewById returns the first playButton found in the RecyclerView's
                        // hierarchy, and the click runs 200 ms later.
                        it.postDelayed({ it.performClick() }, 200)
                    }
                    mRecyclerView.removeOnScrollListener(this)
                }
            }
        }
        mRecyclerView.addOnScrollListener(onScrollListener)
    }

    private fun isVisibleNow(view: View): Boolean {
        val loc = ScreenUtil.locationOnScreen(view)
        val x = loc[0] + view.width / 2
        val y = loc[1] + view.height / 2
        val parentRect = Rect(0, 0, SysUtil.screenWidth, SysUtil.screenHeight)
        // Rect.contains excludes the right and bottom edges. For example, a view at (100, 1800)
        // sized 200x400 has its centre at (200, 2000), which lies outside a 1080x1920 screen, so
        // the result is false.
        return parentRect.contains(x, y)
    }
}
