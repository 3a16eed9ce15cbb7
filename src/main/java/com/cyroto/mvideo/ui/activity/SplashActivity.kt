package com.cyroto.mvideo.ui.activity

import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.presenter.SplashPresenter
import com.cyroto.mvideo.presenter.contract.SplashContract
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 启动页; the presenter's countdown is not disposed with the screen: it runs its 2 s even if the screen closes first.
 */
class SplashActivity(override val layoutResourceId: Int = R.layout.activity_splash) :
        BaseActivity<SplashContract.Presenter>(), SplashContract.View {

    override fun bindPresenter(): SplashContract.Presenter? {
        return SplashPresenter(this)
    }

    override fun initViews() {
        mPresenter?.start()
    }

    override fun showContent(list: List<String>) {
        // Fresco reads bundled assets only as asset:///, not in the file:///android_asset/ form
        splash_image.setImageURI(list.firstOrNull()?.replace("file:///android_asset/", "asset:///"))
    }

    override fun toMainActivity() {
        jumpTo(MainActivity::class.java)
        finish()
    }

    override fun toLoginActivity() {
        ThirdLoginActivity.start(this)
        finish()
    }
}
