/*
 * Shares a link through the share SDK: params become a web item with title, description and an
 * optional thumbnail, the platform panel opens, and a toast reports success or failure; start and
 * cancel are ignored.
 */
package com.cyroto.mvideo.ui.view

import android.app.Activity
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.mode.ShareParams
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * 分享：打开平台面板，把链接（标题、描述、缩略图）分享到选中的平台
 */
object ShareHelper {

    fun share(params: ShareParams, activity: Activity) {
        val web = UMWeb(params.url)
        web.setTitle(params.title)
        web.setDescription(params.content)
        // The thumbnail is only set when an image URL is given.
        params.imageUrl?.let { web.setThumb(UMImage(activity, it)) }
        ShareAction(activity).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA?) {}
            override fun onResult(platform: SHARE_MEDIA?) {
                App.instance.showToast("分享成功")
            }

            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                App.instance.showToast("分享失败")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {}
        }).open()
    }
}
