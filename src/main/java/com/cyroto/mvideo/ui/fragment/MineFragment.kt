/*
 * Shows the "mine" page: a header with the user's avatar and nickname and a pager of three tabs
 * (collections, watch history, subscribed users). initView builds the tabs and then calls the
 * presenter's start, which hands the user to showUserInfo. The header shows a login prompt when
 * there is no user, and "userInfoChanged" and "userLogout" events redraw it.
 */
package com.cyroto.mvideo.ui.fragment

import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.base.BaseFragment
import com.cyroto.mvideo.mode.FragmentContentType
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.presenter.MinePresenter
import com.cyroto.mvideo.presenter.contract.MineContract
import com.cyroto.mvideo.ui.activity.SettingCenterActivity
import com.cyroto.mvideo.ui.adapter.SimpleFragmentStatePagerAdapter
import kotlinx.android.synthetic.main.fragment_mine.*
import org.simple.eventbus.Subscriber

/**
 * 我的：用户信息、收藏、观看历史、关注的用户
 */
class MineFragment(override val layoutResourceId: Int = R.layout.fragment_mine) :
        BaseFragment<MinePresenter>(), MineContract.View {

    companion object {
        fun newInstance(): MineFragment = MineFragment()
    }

    override fun bindPresenter(): MinePresenter = MinePresenter(this)

    override fun initView() {
        val frags = mutableListOf<BaseFragment<*>>(
                VideoGridFragment.newInstance(FragmentContentType.Collection),
                VideoGridFragment.newInstance(FragmentContentType.Watched),
                UsersSubscribedFragment.newInstance())
        val titles = mutableListOf("收藏", "历史", "关注")
        mine_pager.adapter = SimpleFragmentStatePagerAdapter(childFragmentManager, frags, titles)
        // With three pages and a limit of three, all three tab fragments stay alive while swiping.
        mine_pager.offscreenPageLimit = frags.size
        mine_tab_layout.setViewPager(mine_pager)
        mine_setting.setOnClickListener {
            (activity as BaseActivity<*>).jumpTo(SettingCenterActivity::class.java)
        }
        mPresenter?.start()
    }

    override fun showUserInfo(user: TokenRes?) {
        if (user == null) {
            // The cast selects the String overload of setImageURI, since a bare null would match
            // more than one overload.
            mine_avatar.setImageURI(null as String?)
            mine_nickname.text = "登录 / 注册"
            // Only the signed-out header opens login; the signed-in branch removes this listener
            // again.
            mine_header.setOnClickListener { toLoginActivity() }
        } else {
            mine_avatar.setImageURI(user.avatar)
            mine_nickname.text = user.nickname
            mine_header.setOnClickListener(null)
        }
    }

    override fun toLoginActivity() {
        App.instance.toLoginActivity()
    }

    @Subscriber(tag = "userInfoChanged")
    fun onUserChanged(user: TokenRes?) {
        showUserInfo(user)
    }

    @Subscriber(tag = "userLogout")
    fun onUserLogout(msg: String) {
        showUserInfo(null)
    }
}
