/*
 * Shows a paged list of comments for the video stored in the companion's video field. A header row
 * shows that video's title, date and like count, and a bottom dialog lets the user post a new
 * comment. Refresh and load-more both ask the presenter for limited items starting at offset. The
 * success callback clears the list when offset is 0, then appends and advances offset. A
 * successful send rebuilds the typed text into a local comment at the top of the list before
 * closing the dialog. The video field must be assigned before initView runs, because the first
 * load, the header and the send button all read it.
 */
package com.cyroto.mvideo.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.VideoDetailPresenter
import com.cyroto.mvideo.presenter.contract.VideoDetailContract
import com.cyroto.mvideo.ui.adapter.VideoDetailAdapter
import com.cyroto.mvideo.utils.ScreenUtil
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.dialogeditext.DialogEditText
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.cyroto.mvideo.widget.easyrecyclerview.decoration.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_video_detail.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *
 * @desc 节目评论页
 *
 */
class VideoDetailFragment(override val layoutResourceId: Int = R.layout.fragment_video_detail) : BaseFragment<VideoDetailPresenter>() , VideoDetailContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    RecyclerArrayAdapter.OnErrorListener, RecyclerArrayAdapter.OnLoadMoreListener{

    /**
     * instance is one fragment created when the companion is first used. video is shared by every
     * instance and by both nested classes, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    companion object{
        val instance = VideoDetailFragment()

        lateinit var video: VideoItem
    }

    /**
     * Holds only the most recent dialog. addNewCommentToAdapter reads the sent text back from it,
     * so it must still be this dialog when the success callback arrives.
     */
    private var replyEditDialog: Dialog? = null//回复弹框
    lateinit var adapter: VideoDetailAdapter

    override fun bindPresenter(): VideoDetailPresenter? = VideoDetailPresenter(this)

    /** 获取评论列表的数据的偏移量，点击加载更多时使用*/
    var offset: Int = 0
    /** 获取评论列表的数据的条数*/
    val limited: Int = 10

    override fun initView() {
        detail_frag_comment_rv.setLayoutManager(LinearLayoutManager(context))
        val itemDecoration = DividerItemDecoration(resources.getColor(R.color.divider_rv), 1, ScreenUtil.dp2px(requireContext(), 64), 0)
        // The divider is not drawn after the last item.
        itemDecoration.setDrawLastItem(false)
        detail_frag_comment_rv.addItemDecoration(itemDecoration)
        adapter = VideoDetailAdapter(requireContext())
        detail_frag_comment_rv.setAdapterWithProgress(adapter)
        // Registers this fragment as the load-more listener, so reaching the end of the list calls
        // onLoadMore.
        adapter.setMore(R.layout.view_more, this)
        detail_frag_comment_rv.setRefreshListener(this)
        // A null replyName opens the dialog with its default hint.
        detail_frag_comment_message.setOnClickListener { showReplyDialog(null)}

        // The header is added before the first load, so it stays above every comment.
        initHeaderView()
        onRefresh()
    }

    /**
     * 用作头部的View
     */
    private fun initHeaderView() {
        val headerView = HeaderItemView()
        adapter.addHeader(headerView)
    }

    /**
     * 发表评论成功回调
     */
    override fun onSendCommentSuccess(id: Long) {
        onSendCommentSuccess()
    }

    /**
     * 删除评论成功回调
     */
    override fun onDelCommentSuccess() {

    }

    /**
     * 删除评论失败回调
     * @param msg
     */
    override fun onDelCommentFail(msg: String?) {

    }

    /**
     * 列表下拉刷新
     */
    override fun onRefresh() {
        // Resetting offset to 0 makes onLoadCommentsSuccess clear the list before adding the fresh
        // page.
        offset = 0
        mPresenter?.getComments(video.id,offset, limited)
    }

    /**
     * 加载评论列表成功回调
     * @param comments
     */
    override fun onLoadCommentsSuccess(comments: List<VideoComment>) {
        detail_frag_comment_rv.setRefreshing(false)
        // Only a load that started from 0 replaces the list; later pages are appended.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(comments)
        // For example, a first page of 10 sets offset to 10 and the next load starts there; a
        // following page of 3 makes it 13. An empty page leaves offset unchanged. Comments added
        // locally after sending do not change offset.
        offset += comments.size
    }

    /**
     * 加载评论列表失败回调
     * @param msg
     */
    override fun onLoadCommentsFail(msg: String?) {
        // Only the refresh indicator is stopped; offset stays as it was, so the next load resumes
        // at the same point.
        detail_frag_comment_rv.setRefreshing(false)
    }

    /**
     * 显示等待弹框
     */
    override fun showWaitingDialog() {

    }

    /**
     * 关闭等待弹框
     */
    override fun dismissWaitingDialog() {

    }

    /**
     * 列表发生错误
     */
    override fun onErrorShow() {

    }

    /**
     * 列表点击重试
     */
    override fun onErrorClick() {

    }

    /**
     * 列表加载更多数据
     */
    override fun onLoadMore() {
        // Reuses the offset advanced by earlier successful loads.
        mPresenter?.getComments(video.id,offset, limited)
    }

    /**
     * 弹起回复弹框
     */
    private fun showReplyDialog(replyName : String?) {
        // A new dialog is built on every call and replaces the field; the previous dialog is not
        // dismissed here.
        replyEditDialog = Dialog(activity, R.style.ReplyDialogTheme)
        replyEditDialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(R.layout.dialog_comment)
            // The soft keyboard is opened together with the dialog.
            it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val p = it.window.attributes
            // The dialog spans the screen width and sits at the bottom edge.
            p.width = SysUtil.screenWidth
            p.gravity = Gravity.BOTTOM
            it.window.attributes = p
            if (replyName != null) {
                // When replying to someone, the hint shows their name after "@".
                it.findViewById<DialogEditText>(R.id.dialog_reply_et).hint = "@$replyName"
            }
            val editText = it.findViewById<DialogEditText>(R.id.dialog_reply_et)
            // The listener keeps this fragment and the edit text, so a tap can validate the text
            // and then call the presenter.
            it.findViewById<TextView>(R.id.dialog_reply_send).setOnClickListener(ReplySendClickListener(editText, this, replyName))

            it.show()
        }
    }

    /**
     * 回复评论成功，加入到列表中
     */
    fun onSendCommentSuccess() {
        // Reached through the overridden callback, which drops the returned id.
        showToast("回复成功")
        addNewCommentToAdapter()
        replyEditDialog?.dismiss()
    }

    /**
     * 将新的评论加入列表
     */
    private fun addNewCommentToAdapter() {
        // The text is read from the dialog before it is dismissed, because the new list entry is
        // built from the dialog's contents.
        val content = replyEditDialog?.findViewById<DialogEditText>(R.id.dialog_reply_et)?.text.toString()
        val comment = VideoComment()
        val currentTimeMillis = System.currentTimeMillis()
        comment.updateDate = currentTimeMillis
        comment.createDate = currentTimeMillis
        comment.content = content
        // With no logged-in user, the comment is added without userInfo.
        UserHelper.user?.let {
            comment.userInfo = VideoUserInfo(it.id!!.toLong(), it.nickname, it.avatar, "")
        }
        // Index 0 of the data list places the comment first, directly below the header.
        adapter.add(comment, 0)
    }

    /**
     * 评论数量变化回调
     * @param isAdd
     */
    override fun onCommentCountChange(isAdd: Boolean) {

    }

    /**
     * 回复评论失败回调
     * @param msg
     */
    override fun onSendCommentFail(msg: String?) {
        // On failure the dialog is closed and the presenter's message is shown.
        replyEditDialog?.dismiss()
        showToast(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the dialog window from outliving the fragment's views.
        replyEditDialog?.dismiss()
    }

    /**
     * 回复点击事件监听
     */
    class ReplySendClickListener : View.OnClickListener {
        private var replyName: String? = null
        private var text: DialogEditText ? = null
        private var fragment: VideoDetailFragment ? =null
        constructor(text: DialogEditText, fragment: VideoDetailFragment, replyName: String?) {
            this.text = text
            this.fragment = fragment
            this.replyName = replyName
        }
        override fun onClick(view: View) {
            // The check is for emptiness only, so text made of spaces is still sent.
            if (TextUtils.isEmpty(text!!.text)) {
                fragment!!.showToast("评论内容不能为空")
            } else {
                // The text is sent with the shared video's id and null as the second argument.
                fragment!!.mPresenter?.sendComment(text!!.text.toString(), null, video.id)
            }
        }
    }
    /**
     * 评论列表头部
     */
    class HeaderItemView : RecyclerArrayAdapter.ItemView{
        override fun onCreateView(parent: ViewGroup?): View {
            // The view is inflated without a parent, so the layout params are set on the next
            // line.
            @SuppressLint("InflateParams") val v = LayoutInflater.from(parent?.context).inflate(R.layout.view_detail_comment_header, null)
            v.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.findViewById<TextView>(R.id.detail_frag_comment_header_title).text = video.title
            // updateDate is read as epoch milliseconds and shown as a year-month-day date.
            v.findViewById<TextView>(R.id.detail_frag_comment_header_date).text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(video.updateDate))
            v.findViewById<TextView>(R.id.detail_frag_comment_header_like_count).text = video.videoStatistic.likeCount.toString()
            return v
        }

        /**
         * Nothing is rebound here, so the header texts stay as they were when the view was
         * created.
         */
        override fun onBindView(headerView: View?) {

        }
    }
}
