/*
 * Shows plain strings in a recycler list, creating a BottomSheetViewHolder each time the list asks
 * for a new row.
 */
package com.cyroto.mvideo.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.cyroto.mvideo.ui.adapter.viewholder.BottomSheetViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class BottomSheetAdapter(context: Context) : RecyclerArrayAdapter<String>(context) {
    override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        // A null parent throws here, because the holder is built from it.
        return BottomSheetViewHolder(parent!!)
    }
}
