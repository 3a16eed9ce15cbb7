package com.cyroto.mvideo.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jaeger.library.StatusBarUtil
import com.example.captain_miao.grantap.CheckPermission
import com.cyroto.mvideo.R
import com.cyroto.mvideo.base.SwipeBackActivity
import com.cyroto.mvideo.presenter.EmptyPresenter
import com.cyroto.mvideo.presenter.contract.EmptyContract
import com.umeng.analytics.MobclickAgent
import im.delight.android.webview.AdvancedWebView
import kotlinx.android.synthetic.main.activity_kweb.*
import java.net.URISyntaxException

/**
 * @Description 网络 Web 页面
 */
class KWebActivity(override val layoutResourceId: Int = R.layout.activity_kweb) : SwipeBackActivity<EmptyContract.Presenter>(layoutResourceId), EmptyContract.View, AdvancedWebView.Listener {

    override fun bindPresenter(): EmptyContract.Presenter? {
        return EmptyPresenter(this)
    }

    override fun setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
    }

    override fun initViews() {
        // Calls the base back handling directly, so this button leaves the screen even when the
        // web view has history, unlike the system back key.
        nav_back.setOnClickListener {
            super.onBackPressed()
        }
        webview.webViewClient = object : WebViewClient() {
            // Returning true stops the web view from loading the URL itself; the super calls
            // return false and let it load.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    if (url.startsWith("intent://")) {//处理 intent协议
                        try {
                            // A malformed URI throws URISyntaxException, which is only logged; the
                            // URL then reaches the scheme check below and, not starting with
                            // "http", is sent as a VIEW intent.
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            // BROWSABLE plus a cleared component and selector limit the intent to
                            // activities that accept links, instead of a component named inside
                            // the page's URL.
                            intent.addCategory("android.intent.category.BROWSABLE")
                            intent.component = null
                            // setSelector exists only from API 15 on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.selector = null
                            }
                            val resolves = packageManager.queryIntentActivities(intent, 0)
                            if (resolves.isNotEmpty()) {
                                startActivityIfNeeded(intent, -1)
                            }
                            return true
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                        }
                    }
                    // Any URL not starting with "http", for example tel: or an app's own scheme,
                    // is handed to the system as a VIEW intent.
                    if (!url.startsWith("http")) { //处理自定义scheme协议
                        try {
                            val intent: Intent
                            try {
                                intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                startActivity(intent)
                                // This screen closes once another app takes the link.
                                finish()
                            } catch (e: Exception) {
                            }
                            // If no activity handles the scheme, the swallowed exception still
                            // leads here, so the page stays and nothing loads.
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return super.shouldOverrideUrlLoading(view, url)
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url) // 正常加载
                } catch (e: Exception) {
                    e.printStackTrace()
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Reveals the web view once a page has finished loading.
                webview.visibility = View.VISIBLE
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null or empty title leaves the current title text unchanged.
                if (title != null && title.isNotEmpty()) {
                    webview_title.text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Log.e("TAG", " ==newProgress==>: $newProgress")
                // The web view reports progress from 0 to 100, which is fed straight to the bar.
                webview_progress.progress = newProgress
            }
        }
        // This activity is both host and listener, receiving the page start, finish, error and
        // download callbacks below.
        webview.setListener(this, this)

        // Without a url extra nothing loads; show() always supplies one.
        val extraUrl = intent.getStringExtra("url")
        if (extraUrl != null)
            webview.loadUrl(extraUrl)
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {

    }

    /**
     * When write permission is already held the download starts at once; otherwise it starts only
     * after a grant, and a denial shows a fallback toast instead.
     */
    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
        if (!com.example.captain_miao.grantap.utils.PermissionUtils.hasPermissions(this, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            CheckPermission.from(this).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationaleConfirmText("请求获取读写文件权限")
                    .setDeniedMsg("提供该权限可以获得更好的服务支持")
                    .setPermissionListener(object : com.example.captain_miao.grantap.callback.PermissionCallback {
                        override fun onDenied() {
                            showToast("请自行去市场下载")
                        }

                        override fun onGranted() {
                            downloadApk(url, suggestedFilename)
                        }
                    }).check()
        } else {
            downloadApk(url, suggestedFilename)
        }
    }

    private fun downloadApk(url: String?, suggestedFilename: String?) {
        // Any exception from the helper counts as false, so the user always sees exactly one of
        // the two toasts.
        val canGo = try {
            AdvancedWebView.handleDownload(this, url, suggestedFilename)
        } catch (e: Exception) {
            false
        }
        showToast(if (canGo) "正在下载" else "请自行去市场下载")
    }

    override fun onExternalPageRequest(url: String?) {}
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        // The bar is visible from page start until finish; INVISIBLE keeps its layout space so the
        // page does not shift.
        webview_progress.visibility = View.VISIBLE
    }
    override fun onPageFinished(url: String?) {
        webview_progress.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        // The analytics page session opened here is closed in onPause under the same page name, so
        // both names must match.
        MobclickAgent.onPageStart("导流Web页")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
        MobclickAgent.onPageEnd("导流Web页")
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view after the activity's own teardown.
        webview.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Forwarded so the web view receives results of activities it started.
        webview.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        // AdvancedWebView returns false after going back in its own history; only when it has none
        // does this screen close.
        if (webview.onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * 加载H5
         * @param: ctx 是上下文，url 是要加载的web连接 */
        fun show(ctx: Context, url: String) {
            // The url is stored under the same "url" key that initViews reads.
            val intent = Intent(ctx, KWebActivity::class.java)
            intent.putExtra("url", url)
            ctx.startActivity(intent)
        }
    }
}
