/*
 * Shows a bottom-sheet item's string in bs_item_text after the base holder's setData has run.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.cyroto.mvideo.R

class BottomSheetViewHolder(parent: ViewGroup) : KViewHolder<String>(parent, R.layout.view_bottom_sheet_item) {

    override fun setData(data: String?) {
        super.setData(data)
        itemView.findViewById<TextView>(R.id.bs_item_text).text = data
    }
}
