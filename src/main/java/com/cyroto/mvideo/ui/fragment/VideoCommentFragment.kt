/*
 * Shows one video's comments in a full-screen panel drawn over a supplied background bitmap, with
 * a second panel that lists the replies to a single comment. initView reads the bundle arguments,
 * wires both recycler lists and starts the first load. The presenter answers through the contract
 * callbacks (load, send, delete, count change). commentTarget carries the reply target from the
 * dialog to the send callbacks, and delPosition plus isDelFirst carry the pending delete from
 * commentDel to its result callbacks. The methods tagged "comment_secondary_reply" and
 * "comment_del" receive EventBus posts.
 */
package com.cyroto.mvideo.ui.fragment

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.presenter.VideoDetailPresenter
import com.cyroto.mvideo.presenter.contract.VideoDetailContract
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.BaseListRes
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoUserInfo
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.ui.adapter.VideoDetailAdapter
import com.cyroto.mvideo.utils.SysUtil
import com.cyroto.mvideo.widget.dialogeditext.DialogEditText
import com.cyroto.mvideo.widget.easyrecyclerview.EasyRecyclerView
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.umeng.analytics.MobclickAgent
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The layout id defaults to the comment layout, so a no-argument constructor exists for
 * newInstance. The fragment is its own refresh, error and load-more listener.
 */
class VideoCommentFragment(override val layoutResourceId: Int = R.layout.fragment_comment) : BaseFragment<VideoDetailPresenter>(), VideoDetailContract.View,
    SwipeRefreshLayout.OnRefreshListener,
    RecyclerArrayAdapter.OnErrorListener, RecyclerArrayAdapter.OnLoadMoreListener {

    lateinit var adapter: VideoDetailAdapter

    /**
     * Count of top-level comments loaded so far, used as the paging start. onRefresh resets it to
     * 0 and each successful load adds the page size, so after two full pages it is 20.
     */
    var offset: Int = 0
    /**
     * Page size sent with every getComments request.
     */
    val limited: Int = 10
    lateinit var video: VideoItem
    lateinit var background: Bitmap
    private var replyEditDialog: Dialog? = null//评论编辑框
    private var commentTarget: VideoComment? = null//评论目标

    /**
     * Comment whose replies are in the second panel. onDelCommentSuccess removes the deleted reply
     * from its reply list.
     */
    private var currentSecondaryComment: VideoComment? = null//当前展示的二级评论
    /**
     * Set while the reply panel slides out, so repeated close taps start no second animation.
     */
    private var inAni = false//防止点击太快

    override fun bindPresenter(): VideoDetailPresenter? = VideoDetailPresenter(this)

    override fun initView() {
        // Both arguments are put there by newInstance. The !! throws if the fragment was created
        // without them.
        video = arguments!!.getParcelable<VideoItem>("video")
        background = arguments!!.getParcelable("background")

        var layout = getView()!!.findViewById<LinearLayout>(R.id.frag_comment_layout)
        layout.background = BitmapDrawable(resources, background)


        getView()!!.findViewById<ImageView>(R.id.frag_comment_close).setOnClickListener {
            requireActivity().onBackPressed()
        }

        getView()!!.findViewById<ImageView>(R.id.frag_comment_second_close).setOnClickListener {
            hideFragSecondaryReplyView()
        }

        var title = getView()!!.findViewById<TextView>(R.id.frag_comment_title)
        title.text = video.title

        getView()!!.findViewById<TextView>(R.id.frag_comment_reply_btn).setOnClickListener {
            showReplyDialog(null)
        }

        //一级
        var erv = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_erv)
        erv.layoutManager = LinearLayoutManager(context)
        erv.recyclerView.setHasFixedSize(true)
        adapter = VideoDetailAdapter(requireContext())
        erv.adapter = adapter
        // Pull-to-refresh calls onRefresh. The "more" footer below calls onLoadMore when the list
        // reaches its end.
        erv.setRefreshListener(this)
        adapter.setMore(R.layout.view_more_material, this)
        adapter.setNoMore(R.layout.view_nomore_material_empty)


        //二级
        var ervSecond = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv)
        ervSecond.layoutManager = LinearLayoutManager(context)
        ervSecond.recyclerView.setHasFixedSize(true)
        // The reply list gets its own adapter. Later code reads it back through the view and casts
        // it to VideoDetailAdapter.
        ervSecond.adapter = VideoDetailAdapter(requireContext())
        // The spinner stays until addDataToSecondaryAdapter supplies rows.
        ervSecond.showProgress()

        // First page request, which starts from offset 0.
        onRefresh()
    }

    override fun showWaitingDialog() {
        com.cyroto.mvideo.ui.view.DialogHelper.showWaitingDialog(context)
    }

    override fun dismissWaitingDialog() {
        com.cyroto.mvideo.ui.view.DialogHelper.dismissWaitingDialog()
    }

    override fun onRefresh() {
        offset = 0
        mPresenter?.getComments(video.id, offset, limited)
    }

    override fun onLoadCommentsSuccess(comments: List<VideoComment>) {
        getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_erv).setRefreshing(false)
        // An offset of 0 means this response answers a refresh, so the new page replaces the old
        // rows instead of being appended.
        if (offset == 0) {
            adapter.clear()
        }
        adapter.addAll(comments)
        // For example, 7 comments returned at offset 10 move the offset to 17 for the next
        // load-more.
        offset += comments.size
    }

    override fun onLoadCommentsFail(msg: String?) {
        getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_erv).setRefreshing(false)
    }

    override fun onErrorShow() {}

    override fun onErrorClick() {}

    override fun onLoadMore() {
        mPresenter?.getComments(video.id, offset, limited)
    }


    /**
     * ============================Dialog相关============================
     */

    private fun showReplyDialog(comment: VideoComment?) {
        // Null means a new top-level comment. addNewCommentToAdapter and onSendCommentSuccess read
        // this value later to decide which list gets the new comment.
        commentTarget = comment

        // Every call builds a fresh dialog and replaces the reference held from earlier calls.
        replyEditDialog = Dialog(activity, R.style.ReplyDialogTheme)
        replyEditDialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(R.layout.dialog_comment)
            // Opens the keyboard with the dialog, stretches the window to full screen width and
            // pins it to the bottom.
            it.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val params = it.window.attributes
            params.width = SysUtil.screenWidth
            params.gravity = Gravity.BOTTOM
            it.window.attributes = params
            // 设置reply_edit内的内容
            var text = it.findViewById<DialogEditText>(R.id.dialog_reply_et)

            // Only replies get the "回复 nickname" hint. Top-level comments keep the layout's hint.
            if (comment != null) text.hint = "回复 ${comment.userInfo?.nickname}"
            text.setBackListener(object : DialogEditText.BackListener {
                override fun onBack(editText: AppCompatEditText) {
                    replyEditDialog?.dismiss()
                }
            })
            // 设置回复监听
            it.findViewById<TextView>(R.id.dialog_reply_send).setOnClickListener {
                if (TextUtils.isEmpty(text.text)) showToast("评论内容不能为空")
                else {
                    // comment?.id is null for a top-level comment, so the presenter gets no parent
                    // id.
                    mPresenter?.sendComment(text.text.toString(), comment?.id, video.id)
                }
            }
            it.show()
        }
    }

    override fun onSendCommentSuccess(commentId: Long) {

        showToast("回复成功")
        // This runs before dismiss because the new comment's text is read from the dialog's edit
        // field.
        addNewCommentToAdapter(commentId)
        if (replyEditDialog != null) {
            replyEditDialog!!.dismiss()
        }

        // Scrolls whichever list received the new comment back to its top, where it was inserted.
        if (commentTarget == null)
            getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_erv).recyclerView.smoothScrollToPosition(0)//跳到列表顶部
        else
            getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).recyclerView.smoothScrollToPosition(0)
    }

    private fun addNewCommentToAdapter(commentId: Long) {
        val content = replyEditDialog?.findViewById<DialogEditText>(R.id.dialog_reply_et)?.text.toString()
        val newComment = VideoComment()
        newComment.id = commentId
        // The local copy is stamped two seconds before the current time, and createDate is given
        // the same value.
        newComment.updateDate = System.currentTimeMillis() - 2000
        newComment.createDate = newComment.updateDate
        newComment.content = content
        UserHelper.user?.let {
            // The author is filled in only when UserHelper has a logged-in user.
            newComment.userInfo = VideoUserInfo(it.id!!.toLong(), it.nickname, it.avatar, "")
        }

        if (commentTarget == null)
            // New top-level comments go to position 0, matching the scroll to the top.
            adapter.add(newComment, 0)
        else {
            newComment.isSecondary = true
            //更新数据
            if (commentTarget?.replies == null)
                // Gives the target comment a reply holder if it had none, so the insert below has
                // a list to go into.
                commentTarget!!.replies = BaseListRes(1, mutableListOf())
            commentTarget!!.replies?.rows?.add(0, newComment)
            // The shown count comes from the updated reply list, so one existing reply becomes 2.
            changeSecondaryReplyCount(commentTarget?.replies?.rows?.size)
            //更新界面
            val adapter = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).adapter as VideoDetailAdapter
            adapter.add(newComment, 0)
        }

    }

    override fun onSendCommentFail(msg: String?) {
        Log.e("TAG", " ====>: onSendCommentFail")
        // The dialog is closed on failure as well, and the presenter's message is shown.
        replyEditDialog?.dismiss()
        showToast(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Closing the dialog here keeps it from staying on screen after the fragment's view is
        // destroyed.
        if (replyEditDialog != null)
            replyEditDialog!!.dismiss()
    }


    /**
     * ============================二级评论界面============================
     */


    /**
     * 显示该条评论的二级评论界面
     */
    @Subscriber(tag = "comment_secondary_reply")
    fun secondaryReply(comment: VideoComment) {
        // The comment object comes from the event, so edits to its replies here also change the
        // data behind the first-level row.
        showSecondaryReplyView(comment)
    }

    /**
     * 隐藏一级评论的回复按钮界面
     * 显示二级界面
     */
    private fun showSecondaryReplyView(comment: VideoComment) {
        // Fades the first-level reply button area out over 200 ms. The delayed block below uses
        // the same 200 ms, so the panel swap happens only after the fade ends.
        val animation = AlphaAnimation(1f, 0f).apply { duration = 200 }
        getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).startAnimation(animation)

        getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).postDelayed({
            getView() ?: return@postDelayed   // the page was closed during the fade
            //二级评论界面的回复按钮
            getView()!!.findViewById<TextView>(R.id.frag_comment_second_reply_btn).setText("回复 ${comment.userInfo?.nickname}")
            getView()!!.findViewById<TextView>(R.id.frag_comment_second_reply_btn).setOnClickListener {
                showReplyDialog(comment)
            }
            addDataToSecondaryAdapter(comment)
            changeSecondaryReplyCount(comment.replies?.rows?.size)
            // INVISIBLE instead of GONE, so the first-level area keeps its layout space while the
            // reply panel covers it.
            getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).visibility = View.INVISIBLE
            getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).visibility = View.VISIBLE
            getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).startAnimation(
                    AnimationUtils.loadAnimation(context,
                            R.anim.up_from_bottom))

        }, 200)
    }

    private fun addDataToSecondaryAdapter(comment: VideoComment) {
        this.currentSecondaryComment = comment
        val adapter = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).adapter as VideoDetailAdapter

        // The list is cleared even when the comment has no replies, so rows from a previously
        // opened comment never stay.
        adapter.clear()
        comment.replies?.let { replies ->
            replies.rows.map {
                // map is used only for its side effect: each reply is flagged as secondary before
                // the adapter draws it.
                it.isSecondary = true
            }

            getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).adapter.apply {
                (this as VideoDetailAdapter).addAll(comment.replies?.rows ?: listOf())
            }
        }
    }

    /**
     * 判断二级评论界面是否正在显示，正在显示则将其隐藏
     * @return true: 二级界面正在显示
     */
    fun interceptOnBackEvent(): Boolean {
        // The reply panel's visibility is the only record of whether it is open.
        var isShown = getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).visibility == View.VISIBLE

        if (isShown) hideFragSecondaryReplyView()

        return isShown
    }

    /**
     * 隐藏二级评论界面
     */
    private fun hideFragSecondaryReplyView() {
        // Calls made while inAni is true are ignored until the delayed block clears it.
        if (!inAni) {
            inAni = true

            val outAnimation = AnimationUtils.loadAnimation(context, R.anim.down_from_bottom)
            getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).startAnimation(outAnimation)

            // After 400 ms the reply panel is hidden and the first-level area fades back in.
            getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container).postDelayed({
                getView() ?: return@postDelayed   // the page was closed during the slide-out
                getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).visibility = View.GONE


                //逐渐显示一级评论的回复按钮
                getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).visibility = View.VISIBLE
                // Starting from alpha 0 makes the area fade from transparent to opaque over 200
                // ms.
                getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).alpha = 0f
                getView()!!.findViewById<LinearLayout>(R.id.frag_comment_first_container_sub).animate().
                        alpha(1f).
                        setDuration(200).
                        start()

                inAni = false
            }, 400)
        }

    }

    /**
     * =================评论删除=================
     */
    private var isDelFirst = false
    /**
     * -1 means no delete is pending. A second delete request made while one is pending gets only a
     * toast.
     */
    private var delPosition = -1

    @Subscriber(tag = "comment_del")
    fun commentDel(position: Int) {
        if (delPosition != -1) {
            showToast("竟然还有这种操作！！！")
        } else {
            delPosition = position
            // The position refers to whichever list was visible when the delete was requested.
            isDelFirst = getView()!!.findViewById<LinearLayout>(R.id.frag_comment_second_container).visibility != View.VISIBLE
            val comment = if (isDelFirst) {
                adapter.allData[delPosition]
            } else {
                val adapter = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).adapter as VideoDetailAdapter
                adapter.getAllData()[delPosition]
            }

            // The result arrives in onDelCommentSuccess or onDelCommentFail, and both clear
            // delPosition.
            mPresenter?.delComment(comment.id)
        }
    }

    override fun onDelCommentSuccess() {
        showToast("成功删除")

        if (isDelFirst)
            adapter.remove(delPosition)
        else {//两边都要删除
            currentSecondaryComment?.let {
                // The reply is removed from the model list at the same index as the adapter row,
                // so reopening the panel and the shown reply count stay correct.
                it.replies?.rows?.removeAt(delPosition)//数据刷新
                val replyCount = it.replies?.rows?.size
                changeSecondaryReplyCount(replyCount)
            }
            val adapter = getView()!!.findViewById<EasyRecyclerView>(R.id.frag_comment_second_erv).adapter as VideoDetailAdapter
            adapter.remove(delPosition)


        }



        resetDelPosition()
    }

    /**
     * Writes the reply count to the panel header, showing 0 when the count is null. It also
     * redraws the first-level adapter so the parent row's reply count updates.
     */
    private fun changeSecondaryReplyCount(replyCount: Int? = 0) {
        getView()!!.findViewById<TextView>(R.id.frag_comment_second_reply_count).setText(
                "${replyCount ?: 0} 条回复"
        )
        adapter.notifyDataSetChanged()
    }

    override fun onDelCommentFail(msg: String?) {
        // Clears the pending delete so the next delete request can go through.
        resetDelPosition()
    }

    private fun resetDelPosition() {
        delPosition = -1
    }


    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so Umeng records the time spent on this page.
        MobclickAgent.onPageStart("评论页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("评论页")
    }

    override fun onCommentCountChange(isAdd: Boolean) {
        // Adds or removes one comment from the video's count and clamps it at zero: a count of 0
        // with isAdd false becomes -1 and then 0.
        video.videoStatistic.commentCount = if (isAdd) 1 + video.videoStatistic.commentCount else video.videoStatistic.commentCount - 1
        if(video.videoStatistic.commentCount<0) video.videoStatistic.commentCount = 0
        // Posts the updated video under the "video_comment_count_change" tag.
        EventBus.getDefault().post(video, "video_comment_count_change")
    }

    companion object {
        /**
         * Places the video and the background bitmap in the arguments bundle, where initView reads
         * them back by the same keys.
         */
        fun newInstance(video: VideoItem, background: Bitmap): VideoCommentFragment {
            val fragment = VideoCommentFragment()
            val args = Bundle()
            args.putParcelable("video", video)
            args.putParcelable("background", background)
            fragment.arguments = args
            return fragment
        }
    }
}
