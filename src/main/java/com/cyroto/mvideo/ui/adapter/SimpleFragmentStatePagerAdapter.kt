/*
 * Serves a fixed list of fragments as pager pages, with the page count taken from frags and titles
 * matched by index.
 */
package com.cyroto.mvideo.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.cyroto.mvideo.base.BaseFragment

class SimpleFragmentStatePagerAdapter(fm: FragmentManager, private val frags: MutableList<BaseFragment<*>>, private val titles: MutableList<String>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = frags[position]

    override fun getCount() = frags.size

    /**
     * getOrNull lets the title list be shorter than the fragment list: with three fragments and
     * two titles, page 2 has a null title instead of throwing.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
