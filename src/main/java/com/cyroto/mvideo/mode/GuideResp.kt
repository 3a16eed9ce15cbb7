/*
 * Nests a guide list: each GuideInfo holds a url and an optional platform with a name and a logo.
 */
package com.cyroto.mvideo.mode

/**
 * 完整视频的观看引导
 */
class GuideResp(var rows: List<GuideInfo> = listOf()) : HttpResponse()

class GuideInfo(var url: String? = null, var guidePlatform: GuidePlatform? = null)

class GuidePlatform(var platformName: String? = null, var logoUrl: String? = null)
