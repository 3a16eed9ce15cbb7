package com.cyroto.mvideo.mode

/**
 * 状态栏模式; Image* 模式的 id 为需要下移的 View 的 id
 */
enum class StatusBarMode(var id: Int) {
    Translucence(0), Transparent(1), ImageTranslucence(2), ImageTransparent(3), ImageViewInFragment(4)
}
