package com.cyroto.mvideo.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyroto.mvideo.app.App
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.simple.eventbus.EventBus

/**
 * Fragment基类
 */
abstract class BaseFragment<T> : Fragment() {

    /** Context*/
    private var mContext: Context ?= null
    /** 是否视图创建 */
    private var isViewCreated: Boolean = false
    /** 是否请求数据 */
    private var dataRequested: Boolean = false
    /** Presenter */
    var mPresenter: T?= null
    /** rx事件订阅 */
    private var disposables: CompositeDisposable ?= null

    /**
     * 得到布局文件
     */
    abstract val layoutResourceId: Int
    /**
     * 初始化视图
     */
    protected abstract fun initView()
    /**
     * 获取Prensenter
     */
    abstract  fun bindPresenter(): T?


    protected fun getMContext(): Context?{
        return mContext
    }

    protected fun setMContext(mContext: Context?) {
        this.mContext = mContext
    }


    protected fun setDisposables(disposables : CompositeDisposable?){
        this@BaseFragment.disposables  = disposables
    }

    /**
     * 获取一个事件订阅，保证了getDisposables中实例不为空
     */
    protected  fun getDisposables(): CompositeDisposable? {
        // A new composite is created on demand. After unSubscribe clears it, the next addSubscribe
        // gets a fresh composite instead of a disposed one.
        disposables ?: let {
            this@BaseFragment.disposables = CompositeDisposable()
        }
        return disposables
    }

    fun unSubscribe(){
        getDisposables()?.dispose()
        disposables = null
    }

    fun addSubscribe(disposable: Disposable): Boolean? {
        return getDisposables()?.add(disposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context != null) {
            this@BaseFragment.mContext = context
        }
        else {
            // If no context is given, the host activity is used instead.
            this@BaseFragment.mContext = activity
        }
    }

    /**
     * @return 视图
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutResourceId, container, false)
        // Registration happens once per created view and is paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this)
        mPresenter = bindPresenter()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        doLazyWork()
    }

    /**
     * init View and Such, when activity created
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            doLazyWork()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        // Both flags are reset so lazyWork runs again for the next view.
        dataRequested = false
        isViewCreated = false
        if(mPresenter != null && mPresenter is RxPresenter){
            (mPresenter as RxPresenter).detachView()
        }
        mPresenter = null
        unSubscribe()
    }

    /**
     * 懒加载
     */
    open fun lazyWork(){
    }


    /**
     * lazyWork runs at most once per created view. It needs the fragment to be visible, the view
     * to be created (isViewCreated), and no earlier run (dataRequested). It is called from both
     * onViewCreated and setUserVisibleHint because either can come last. If the fragment is
     * already visible when its view is created, lazyWork runs before initView.
     */
    private fun doLazyWork() {
        if (userVisibleHint && !dataRequested && isViewCreated) {
            dataRequested = true
            lazyWork()
        }
    }

    protected fun showToast(str: String?) {
        App.instance.showToast(str)
    }
}
