/*
 * Shows recent search keywords in a RecyclerView and keeps that list in step with the history
 * stored through DatabaseHelper. Tapping a row's clear view deletes the keyword from storage,
 * removes the row and then calls itemEventListener.onItemRemoved. Tapping the text reports the
 * keyword through onItemClick. addItem puts new keywords on top. removeAll wipes storage before
 * emptying the list. The empty flag changes only through setEmpty, and adding or removing rows
 * never touches it.
 */
package com.cyroto.mvideo.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.SearchKey
import com.cyroto.mvideo.utils.DatabaseHelper

class SearchHistoryAdapter : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    private val data = ArrayList<SearchKey>()

    /**
     * Read once at construction, when data is still empty, so it starts as true.
     */
    private var empty = data.isEmpty()

    var itemEventListener: ItemEventListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.view_search_history_item, parent, false))
        holder.clear.setOnClickListener {
            // A row already removed (a second quick tap, or a tap while it animates out) has no position.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The stored key is read and deleted before removeItem runs, because removal shifts
            // the indices and this position would then point at a different row.
            DatabaseHelper.delete(data[holder.adapterPosition].searchKey)
            removeItem(holder.adapterPosition)
            itemEventListener?.onItemRemoved()
        }
        // getOrNull returns null for NO_POSITION (-1) or a position past the end, so a tap on a
        // stale row does nothing.
        holder.content.setOnClickListener { data.getOrNull(holder.adapterPosition)?.let { itemEventListener?.onItemClick(it.searchKey) } }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val key = getItem(position)
        holder?.content?.text = key.searchKey
    }

    override fun getItemCount() = data.size

    fun addItem(item: SearchKey) {
        // Skip keywords already in the history; keep at most five entries, newest first
        val find = data.filter { it.searchKey == item.searchKey }.firstOrNull()
        find?.let { return }
        // Example: with five entries (size 5 > 4), index 4, the oldest, is removed and the new key
        // goes to index 0, so the size stays 5. With four entries nothing is removed and the size
        // becomes 5.
        if (data.size > 4)
            removeItem(data.size - 1)
        data.add(0, item)
        notifyItemInserted(0)
    }

    /**
     * Appends in the given order with no duplicate check and no five-entry cap. Example: with 2
     * rows, adding 3 items notifies positions 2 to 4.
     */
    fun addItems(items: List<SearchKey>) {
        val startPosition = data.size
        data.addAll(items)
        notifyItemRangeInserted(startPosition, items.size)
    }

    fun removeItem(index: Int) {
        data.removeAt(index)
        notifyItemRemoved(index)
    }

    fun removeAll() {
        // Does not call itemEventListener, unlike removing a single row.
        DatabaseHelper.clearAll()
        clear()
    }

    fun getItem(index: Int) = data[index]

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun setEmpty(empty: Boolean) {
        this.empty = empty
    }

    fun isEmpty() = empty


    class ViewHolder(parentView: View) : RecyclerView.ViewHolder(parentView) {
        val content: TextView = parentView.findViewById<View>(R.id.search_history_item_content) as TextView
        val clear = parentView.findViewById<View>(R.id.search_history_item_clear)

    }

    interface ItemEventListener {
        fun onItemRemoved()
        fun onItemClick(keyword: String)
    }
}
