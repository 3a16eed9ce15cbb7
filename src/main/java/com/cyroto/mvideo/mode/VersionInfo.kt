package com.cyroto.mvideo.mode

/**
 * 最新版本; forceUpgrade "1" 为强制升级
 */
class VersionInfo(
    var version: String? = null,
    var versionCode: String? = null,
    var releaseNote: String? = null,
    var forceUpgrade: String? = null,
    var downloadUrl: String = ""
) : HttpResponse()
