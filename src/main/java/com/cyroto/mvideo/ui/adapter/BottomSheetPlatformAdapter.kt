/*
 * Shows GuideInfo items in a recycler list, creating each row with BottomSheetPlatformViewHolder
 * and the adapter's resId.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.mode.GuideInfo
import com.cyroto.mvideo.ui.adapter.viewholder.BottomSheetPlatformViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * resId is mutable and read only when a holder is created, so changing it affects only rows built
 * afterwards.
 */
class BottomSheetPlatformAdapter(context: Context, var resId: Int) : RecyclerArrayAdapter<GuideInfo>(context) {
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return BottomSheetPlatformViewHolder(parent!!, resId)
    }
}
