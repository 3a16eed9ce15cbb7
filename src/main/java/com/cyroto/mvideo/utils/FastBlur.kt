/*
 * Box-blurs a bitmap: pass averages each colour channel over a window of 2*radius+1 pixels, first
 * along every row, then along every column, with edges clamped.
 */
package com.cyroto.mvideo.utils

import android.graphics.Bitmap

/**
 * 位图模糊: 横向、纵向各做一次半径为 radius 的均值模糊
 */
object FastBlur {

    fun blur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap {
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) sentBitmap
        else sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        // A radius below 1 returns the pixels unchanged.
        if (radius < 1) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pix = IntArray(w * h)
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)
        for (y in 0 until h) pass(pix, y * w, 1, w, radius)
        for (x in 0 until w) pass(pix, x, w, h, radius)
        bitmap.setPixels(pix, 0, w, 0, 0, w, h)
        return bitmap
    }

    // 对 pix[start + i * step] (i < n) 做一维均值模糊, 边缘取端点像素
    private fun pass(pix: IntArray, start: Int, step: Int, n: Int, r: Int) {
        // The line is copied first, because the loop overwrites pix and would otherwise read
        // pixels it has already averaged.
        val src = IntArray(n) { pix[start + it * step] }
        val div = 2 * r + 1
        var a = 0; var red = 0; var g = 0; var b = 0
        // Clamping repeats the edge pixel: with r=1 the first window is src[0], src[0], src[1].
        for (i in -r..r) {
            val p = src[i.coerceIn(0, n - 1)]
            a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
        }
        for (i in 0 until n) {
            // Integer division truncates: channel sums of 10, 11 and 12 with div 3 give 11.
            pix[start + i * step] = ((a / div) shl 24) or ((red / div) shl 16) or ((g / div) shl 8) or (b / div)
            val out = src[(i - r).coerceIn(0, n - 1)]
            // The sum slides one step by dropping the pixel leaving the window and adding the one
            // entering it, clamped at the far edge.
            val inp = src[(i + r + 1).coerceIn(0, n - 1)]
            a += (inp ushr 24) - (out ushr 24)
            red += ((inp shr 16) and 0xff) - ((out shr 16) and 0xff)
            g += ((inp shr 8) and 0xff) - ((out shr 8) and 0xff)
            b += (inp and 0xff) - (out and 0xff)
        }
    }
}
