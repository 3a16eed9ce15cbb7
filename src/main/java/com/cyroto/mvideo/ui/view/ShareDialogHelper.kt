/*
 * Builds the bottom sheets for a video: a "more" menu (favourite toggle, report, cancel), a list
 * of report reasons, and a guide list of platform links. sheet holds the shared part, a
 * BottomSheetDialog whose content is a RecyclerView over the given adapter. Each item click passes
 * the dialog and the row position to the caller's handler. Sharing itself is handed to
 * ShareHelper.
 */
package com.cyroto.mvideo.ui.view

import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.mode.GuideResp
import com.cyroto.mvideo.mode.ShareParams
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.presenter.VideoRelativePresenter
import com.cyroto.mvideo.ui.activity.KWebActivity
import com.cyroto.mvideo.ui.adapter.BottomSheetAdapter
import com.cyroto.mvideo.ui.adapter.BottomSheetPlatformAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * 视频的底部弹出菜单：更多（收藏 / 举报）、分享、观看完整版
 */
object ShareDialogHelper {

    /**
     * The row order matters: a reason is reported as its 1-based position together with its text.
     */
    private val reportReasons = listOf("色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "其他")

    private fun sheet(activity: BaseActivity<*>, adapter: RecyclerArrayAdapter<*>, onClick: (BottomSheetDialog, Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) = onClick(dialog, position)
        })
        list.adapter = adapter
        dialog.setContentView(list)
        dialog.show()
    }

    fun showMoreDialog(item: VideoItem, activity: BaseActivity<*>) {
        val adapter = BottomSheetAdapter(activity)
        // favoriteFlag 1 marks a video already in favourites, which turns the first row into
        // "cancel favourite" and its action into favoriteDelete.
        val favorite = activity.getString(if (item.favoriteFlag == 1) R.string.favorite_cancel else R.string.favorite)
        adapter.addAll(listOf(favorite, activity.getString(R.string.report), activity.getString(R.string.cancel)))
        sheet(activity, adapter) { dialog, position ->
            dialog.dismiss()
            // Position 2 is the cancel row and only closes the sheet.
            when (position) {
                0 -> if (item.favoriteFlag == 1) VideoRelativePresenter.favoriteDelete(item) else VideoRelativePresenter.favorite(item)
                1 -> showReportDialog(item, activity)
            }
        }
    }

    private fun showReportDialog(item: VideoItem, activity: BaseActivity<*>) {
        val adapter = BottomSheetAdapter(activity)
        adapter.addAll(reportReasons)
        sheet(activity, adapter) { dialog, position ->
            dialog.dismiss()
            // Picking the fourth reason sends code "4" along with that reason's text.
            VideoRelativePresenter.videoReport(item.id, (position + 1).toString(), reportReasons[position])
        }
    }

    fun showShareDialog(params: ShareParams, activity: BaseActivity<*>) {
        ShareHelper.share(params, activity)
    }

    fun showGuide(resp: GuideResp, activity: BaseActivity<*>) {
        val adapter = BottomSheetPlatformAdapter(activity, R.layout.view_bottom_sheet_platform_item)
        adapter.addAll(resp.rows)
        sheet(activity, adapter) { dialog, position ->
            dialog.dismiss()
            // A row without a url closes the sheet and opens nothing.
            resp.rows[position].url?.let { KWebActivity.show(activity, it) }
        }
    }
}
