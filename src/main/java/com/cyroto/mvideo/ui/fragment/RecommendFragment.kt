/*
 * Hosts a tabbed ViewPager whose first page is a HomeFragment, followed by one VideoClassFragment
 * per category the presenter delivers, and tints a shared background to match the selected page.
 * initView starts the presenter, whose showPages callback rebuilds the page list and adapter and
 * then binds the tab layout. Both page selection and the "init_main_background_color" event reach
 * autoChangeBackgroundColor, which animates only for the page currently shown. Every page is cast
 * to RecyclerViewPager.OnChangeBackgroundColor, so each must implement it.
 */
package com.cyroto.mvideo.ui.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.view.View

import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.ChangeBackgroundColorEvent
import com.cyroto.mvideo.mode.VideoClassItem
import com.cyroto.mvideo.presenter.MainFragPresenter
import com.cyroto.mvideo.presenter.contract.MainFragContract
import com.cyroto.mvideo.ui.activity.MainActivity
import com.cyroto.mvideo.ui.adapter.SimpleFragmentStatePagerAdapter
import com.cyroto.mvideo.utils.ClickListener
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.widget.recyclerpager.ColorEvaluator
import com.cyroto.mvideo.widget.recyclerpager.RecyclerViewPager

import kotlinx.android.synthetic.main.fragment_recommend.*

import org.simple.eventbus.Subscriber

/**
 * 推荐界面
 */

@SuppressLint("ValidFragment")
class RecommendFragment(override val layoutResourceId: Int = R.layout.fragment_recommend) : BaseFragment<MainFragPresenter>(),
    MainFragContract.View {

    /**
     * Page list whose indices match adapter positions; showPages clears and refills it.
     */
    val frags by lazy { mutableListOf<BaseFragment<*>>() }

    override fun bindPresenter(): MainFragPresenter? = MainFragPresenter(this)

    companion object {
        // Set by newInstance and reset to null in onDestroyView.
        var instance: RecommendFragment? = null

        fun newInstance(): RecommendFragment {
            val fragment = RecommendFragment()
            this.instance = fragment
            return fragment
        }

        // Fallback colour for pages that report -1; assigned in initView.
        var pageDefaultColor = 0
    }

    private val colorEvaluator = ColorEvaluator()
    override fun showPages(pages: List<VideoClassItem>) {
        initViewPager(pages)
        initTabLayout(pages)
    }

    override fun initView() {

        // Assigned before the presenter starts, so the fallback is ready once pages exist.
        pageDefaultColor = resources.getColor(R.color.colorLimePrimaryCenter)

        mPresenter?.start()

        fragment_recommend_search.setOnClickListener(object : ClickListener() {
            override fun onClick(v: View?) {
                (activity as MainActivity).toSearchActivity()
            }
        })
    }

    private fun initTabLayout(pages: List<VideoClassItem>) {
        fragment_recommend_tab_layout.setViewPager(fragment_recommend_pager)
    }


    private fun initViewPager(pages: List<VideoClassItem>) {
        // The fixed first title pairs with HomeFragment, keeping titles aligned with frags.
        val titles = mutableListOf<String>().apply { add("推荐") }

        // Clearing stops a repeated showPages call from stacking duplicate pages.
        if (frags.isNotEmpty()) frags.clear()
        frags.add(HomeFragment())
        for (item in pages) {
            frags.add(VideoClassFragment.newInstance(item))
            titles.add(item.name)
        }
        // Each page learns its pager position; a page without the interface throws
        // ClassCastException here.
        for (i in frags.indices) {
            (frags[i] as RecyclerViewPager.OnChangeBackgroundColor).setFragIndex(i)
        }

        fragment_recommend_pager.adapter =
            SimpleFragmentStatePagerAdapter(childFragmentManager, frags, titles)
        fragment_recommend_pager.pageMargin = ScreenUtil.dp2px(requireActivity(), 8)

        fragment_recommend_pager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // For example, selecting position 2 reads frags[2]'s colour and animates toward it.
            override fun onPageSelected(position: Int) {
                autoChangeBackgroundColor(
                    ChangeBackgroundColorEvent(
                        position,
                        getCurrentFragmentColor(position)
                    )
                )
            }

        })
    }

    fun changeColor(color: Int) {
        recommend_background.setBackgroundColor(color)
    }

    @Subscriber(tag = "init_main_background_color")
    fun autoChangeBackgroundColor(event: ChangeBackgroundColorEvent) {
        // Events for pages other than the one showing are ignored.
        if (fragment_recommend_pager.currentItem == event.index) {
            // Fades from the current colour to the target over 500 ms; the background must already
            // be a ColorDrawable or the cast fails.
            ObjectAnimator.ofObject(
                recommend_background,
                "backgroundColor",
                ColorEvaluator(),
                (recommend_background.background as ColorDrawable).color,
                event.toColor
            ).setDuration(500).start()
        }
    }

    fun getCurrentFragmentColor(position: Int): Int {
        val c = (frags[position] as RecyclerViewPager.OnChangeBackgroundColor).getCurrentColor()
        // A page reporting -1 gets pageDefaultColor; any other value is used as is.
        return if (c == -1) pageDefaultColor else c
    }

    override fun onDestroyView() {
        super.onDestroyView()
        instance = null
    }
}
