/*
 * Base activity that sets up and tears down each screen in a fixed order. onCreate registers the
 * activity with App, sets the layout, binds the presenter, then calls initViews. The
 * setContentView override applies the status bar style from the current mode. onDestroy runs
 * destroy listeners, disposes Rx subscriptions, detaches an RxPresenter, dismisses dialogs and
 * unregisters from App. The jumpTo helpers start activities with a slide-in animation.
 */
package com.cyroto.mvideo.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.jaeger.library.StatusBarUtil
import com.cyroto.mvideo.R
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.mode.StatusBarMode
import com.cyroto.mvideo.ui.view.DialogHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Activity基类
 */
abstract class BaseActivity<T> : AppCompatActivity(){

    /**
     * StatsBar mode
     */
    private var mStatusMode: StatusBarMode = StatusBarMode.Translucence
    /**
     * StatusBar alpha
     */
    open val mStatusBarAlpha = 120

    /** Presenter */
    var mPresenter : T?= null

    interface OnDestroyListener{
        fun onDestroy()
    }

    /**
     * Created on the first addOnDestroyListener call, so null means no listener was ever
     * registered.
     */
    private   var onDestroyListeners : MutableList<OnDestroyListener>  ?= null
    protected val disposables: CompositeDisposable  by lazy{
        CompositeDisposable()
    }

    /**
     * 得到布局文件资源
     */
    abstract val layoutResourceId: Int
    /**
     * 绑定Presenter
     */
    abstract fun bindPresenter(): T?
    /**
     * 初始化视图
     */
    abstract fun initViews()



    /**
     * The mode is read only inside setStatusBar, which setContentView triggers, so set it before
     * onCreate sets the layout or call setStatusBar again afterwards.
     */
    open fun setMStatusMode(mode: StatusBarMode) {
        this.mStatusMode = mode
    }

    /**
     * StatsBar mode
     */
    open fun getMStatusMode(): StatusBarMode{
        return mStatusMode
    }

    private fun unSubscribe() {
        disposables.dispose()
    }

    /**
     * After onDestroy disposes the container, RxJava's CompositeDisposable disposes any newly
     * added item at once and returns false.
     */
    fun addSubscribe(disposable: Disposable): Boolean {
        return disposables.add(disposable)
    }

    fun addOnDestroyListener(l: OnDestroyListener) {
        onDestroyListeners ?: let {
            onDestroyListeners = mutableListOf<OnDestroyListener>()
        }
        onDestroyListeners?.add(l)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.registerActivity(this)
        setContentView(layoutResourceId)
        // The presenter is bound after the layout is set and before initViews, so initViews can
        // use both the views and mPresenter.
        mPresenter = bindPresenter()
        initViews()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setStatusBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners run before subscriptions are disposed and the presenter is cleared, so they
        // can still reach both.
        onDestroyListeners?.forEach{  it.onDestroy() }
        unSubscribe()
        if(mPresenter != null && mPresenter is RxPresenter){
            (mPresenter as RxPresenter).detachView()
        }
        mPresenter = null
        DialogHelper.dismiss()
        App.instance.unregisterActivity(this)
    }

    /**
     * Set statusBar
     */
    open fun setStatusBar(){
        // Runs on every setContentView call and uses whatever mode is current at that moment.
        when (getMStatusMode()) {
            StatusBarMode.Translucence -> {
                StatusBarUtil.setTranslucent(this, mStatusBarAlpha)
            }
            StatusBarMode.Transparent -> {
                //直接使用透明状态
                StatusBarUtil.setTransparent(this)
            }
            StatusBarMode.ImageTranslucence -> {
                StatusBarUtil.setTranslucentForImageView(this, 48,
                    if(getMStatusMode().id != 2) findViewById<View>(getMStatusMode().id) else null)
            }
            StatusBarMode.ImageTransparent -> {
                StatusBarUtil.setTransparentForImageView(this,
                    if(getMStatusMode().id != 3) findViewById<View>(getMStatusMode().id) else null)
            }
            StatusBarMode.ImageViewInFragment ->{
                StatusBarUtil.setTranslucentForImageViewInFragment(this, null)
            }
            else -> {
            }
        }
    }

    protected fun showToast(message: String?) {
        App.instance.showToast(message)
    }

    fun jumpTo(cls: Class<*>) {
        val intent = Intent(this, cls)
        jumpTo(intent)
    }

    fun jumpTo(intent: Intent) {
        startActivityWithAni(intent)
    }

    /**
     * overridePendingTransition must follow startActivity for the animation to apply to that
     * launch.
     */
    private fun startActivityWithAni(intent: Intent) {
        startActivity(intent)
        withAni()
    }

    /**
     * 动画
     */
    protected fun withAni() {
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.fade_out)
    }

    /**
     * finish is called in place of super, so this slide-out animation replaces the default back
     * transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.base_slide_right_out, 0)
    }

}
