/*
 * About screen showing the app name, its version and a manual update check. Its presenter is an
 * EmptyPresenter.
 */
package com.cyroto.mvideo.ui.activity

import com.jaeger.library.StatusBarUtil
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.mode.network.async.VersionManager
import com.cyroto.mvideo.presenter.EmptyPresenter
import com.cyroto.mvideo.presenter.contract.EmptyContract
import com.cyroto.mvideo.utils.SysUtil
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们: 应用名称, 版本, 检查新版本
 */
class AboutUsActivity(override val layoutResourceId: Int = R.layout.activity_about_us) :
        SwipeBackActivity<EmptyContract.Presenter>(layoutResourceId), EmptyContract.View {

    override fun bindPresenter(): EmptyContract.Presenter? {
        return EmptyPresenter(this)
    }

    override fun setStatusBar() {
        // Passing null means no view is pushed below the status bar.
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun initViews() {
        nav_back.setOnClickListener { onBackPressed() }
        // Shows the installed versionName with a V in front: 1.2.0 becomes V1.2.0.
        about_us_version.text = "V${SysUtil.versionName}"
        about_us_check_version.setOnClickListener { VersionManager.checkVersion(true) }
    }
}
