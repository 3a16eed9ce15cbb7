/*
 * Edits the signed-in user's avatar and nickname. Saving sends the trimmed nickname with the
 * current avatar to the presenter's updateUser. A cropped picture from GalleryActivity arrives as
 * an EventBus event tagged USER_UPLOAD_AVATAR and goes to upLoadAvatar with the current nickname.
 * Both requests are built by updateParams on top of UserHelper.user. On success,
 * onUpdateUserSuccess writes the new values back into UserHelper.user and posts
 * USER_SETTING_CHANGED so other screens can refresh. The bus registration in onCreate and
 * unregistration in onDestroy bound the period in which crop events are received.
 */
package com.cyroto.mvideo.ui.activity

import android.os.Bundle
import com.jaeger.library.StatusBarUtil
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.UserProfileUpdateParams
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.presenter.UserSettingPresenter
import com.cyroto.mvideo.presenter.contract.UserSettingContract
import com.cyroto.mvideo.ui.view.DialogHelper
import com.cyroto.mvideo.widget.gallery.GalleryActivity
import kotlinx.android.synthetic.main.activity_user_setting.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 个人资料: 头像 (相册选取并裁剪) 和昵称
 */
class UserSettingActivity(override val layoutResourceId: Int = R.layout.activity_user_setting) :
        SwipeBackActivity<UserSettingContract.Presenter>(layoutResourceId), UserSettingContract.View {

    override fun bindPresenter(): UserSettingContract.Presenter? {
        return UserSettingPresenter(this)
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun initViews() {
        val user = UserHelper.user
        if (user != null) {
            user_info_avatar.setImageURI(user.avatar)
            user_info_nickname.setText(user.nickname)
        }
        nav_back.setOnClickListener { onBackPressed() }
        user_info_avatar_layout.setOnClickListener { GalleryActivity.startPickCropped(this) }
        user_info_save.setOnClickListener {
            val nickname = user_info_nickname.text.toString().trim()
            if (nickname.isEmpty()) {
                showToast("昵称不能为空")
            } else {
                // With no cached user, updateParams returns null and the tap does nothing beyond
                // the empty-nickname check.
                updateParams(UserHelper.user?.avatar, nickname)?.let { mPresenter?.updateUser(it) }
            }
        }
    }

    /**
     * 以当前用户资料为底, 换上新的头像和昵称
     */
    private fun updateParams(avatar: String?, nickname: String?): UserProfileUpdateParams? {
        // Every field not passed in is copied from the cached user, so a nickname edit keeps the
        // description, province and gender unchanged.
        val user = UserHelper.user ?: return null
        return UserProfileUpdateParams(avatar, user.description, user.id, nickname, user.provinceCode, user.gender, "")
    }

    /**
     * 相册裁剪后的头像路径
     */
    @Subscriber(tag = Constants.USER_UPLOAD_AVATAR)
    fun onAvatarCropped(path: String) {
        updateParams("file://$path", UserHelper.user?.nickname)?.let { mPresenter?.upLoadAvatar(it) }
    }

    override fun onUpdateUserSuccess(params: UserProfileUpdateParams) {
        val user = UserHelper.user
        if (user != null) {
            user.avatar = params.avatar
            user.nickname = params.nickname
            // The object is assigned back through the UserHelper.user setter after its fields are
            // changed, so the setter runs with the new avatar and nickname.
            UserHelper.user = user
            user_info_avatar.setImageURI(user.avatar)
        }
        EventBus.getDefault().post("", Constants.USER_SETTING_CHANGED)
        showToast("修改成功")
    }

    override fun onUpdateFail(msg: String?) {
        showToast(msg)
    }

    override fun showWaitingDialog() {
        DialogHelper.show(this)
    }

    override fun dismissWaitingDialog() {
        DialogHelper.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no crop event reaches this activity after its
        // views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
