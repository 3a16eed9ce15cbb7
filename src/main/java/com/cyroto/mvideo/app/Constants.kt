/*
 * Holds shared string keys for the app's broadcasts and stored preferences, a default duration
 * limit, and the cache directory paths. The const values are compile-time strings, while the
 * remaining vals are set when the object is first touched.
 */
package com.cyroto.mvideo.app

import java.io.File

/**
 * As a singleton object, all of its non-const fields are set together on first access.
 */
object Constants {

    //=================================
    // 广播
    //=================================

    /**
     * 个人信息更改广播
     */
    const val USER_CHANGED = "userInfoChanged"
    /**
     * 个人退出广播
     */
    const val USER_LOGOUT = "userLogout"
    /**
     * 用户头像更新成功
     */
    const val USER_UPLOAD_AVATAR = "userUploadAvatar"
    /**
     * 主页面 recyclerview 准备好了
     */
    const val HOMR_RECYCLER_VIEW_IS_READY = "home_recycler_view_is_ready"
    /**
     * 主页面 item view clicked
     */
    const val HOME_ITEM_VIEW_CLICKED = "home_item_view_clicked"
    /**
     * 默认时长限制
     */
    const val DEFAULT_DURATION_LIMIT = 300
    /**
     * main 页面颜色
     */
    const val INIT_MAIN_BACK_GROUND_COLOR = "init_main_background_color"
    /**
     * 评论广播
     */
    const val SHOW_COMMENT_DIALOG = "show_comment_dialog"
    /**
     * 显示更多操作
     */
    const val SHOW_MORE_OPERATION_DIALOG = "show_more_operation_dialog"
    /**
     * 回复二级评论
     */
    const val COMMENT_SECONDARY_REPLY = "comment_secondary_reply"
    /**
     * 删除某条评论
     */
    const val COMMENT_DEL = "comment_del"
    /**
     * 绑定推送别名
     */
    const val PUSH_BIND_ALIAS = "push_bind_alias"
    /**
     * 收藏变更
     */
    const val FAVORITE_CHANGED = "favorite_changed"
    /**
     * 关注用户变更(关注/取消关注)
     */
    const val SUBSCRIBE_CHANGED = "subscribe_changed"

    /**
     * 视频已观看广播
     */
    const val VIDEO_WATCHED = "video_watched"
    /**
     * search user item onclick
     */
    const val SEARCH_USER_ON_CLICKED = "search_result_user_onclick"

    /**
     * 视频评论数量修改
     */
    const val VIDEO_COMMENT_COUNT_CHANGE = "video_comment_count_change"

    /**
     * 用户信息变更
     */
    const val USER_SETTING_CHANGED = "user_setting_changed"

    //=================================
    // 存储相关
    //=================================

    /**
     * SharedPreferences 文件名
     */
    const val SHARE_PREF_NAME = "CYROTO_VIDEO_PREF"

    /**
     * SharedPreferences Client ID Key
     */
    const val SHARE_PREF_CLIENT_ID = "client_id"

    /**
     * 获取缓存路径
     */
    val PATH_DATA = App.instance.cacheDir.absolutePath + File.separator + "data"
    /**
     * PATH_DATA and PATH_CACHE are computed once, on first access to Constants, from App.instance,
     * so touching Constants before App.onCreate assigns instance throws. For a cache directory C
     * the results are C/data and C/data/NetCache.
     */
    val PATH_CACHE = PATH_DATA + File.separator + "NetCache"

    /**
     * 主题色
     */
    val PRIMARYCOLOR = "PRIMARYCOLOR"

    /**
     * Unlike the keys above, these are plain vals rather than const, so callers read them through
     * the object at run time instead of having them inlined.
     */
    val TITLECOLOR = "TITLECOLOR"

    val DISCOVERLASTPAGE = "DISCOVERLASTPAGE"

    val DATA_CACHE = "data_cache"

    val DATA_CACHE_VIDEO_CLASS = "data_cache_video_class"

    val FORGET_PASSWORD = "forget_password"

    val VERIFY_CODE = "verify_code"

    val USER_NAME = "userName"

}
