/*
 * Hit tests against a Rect, counting points on the right and bottom edges as inside.
 */
package com.cyroto.mvideo.utils

import android.graphics.Rect

fun Rect.containsPoint(x: Int, y: Int): Boolean {
    return left < right && top < bottom
        && x >= left && x <= right && y >= top && y <= bottom
}

fun Rect.containPoints(left: Int, top: Int, right: Int, bottom: Int): Boolean {
    // Both x edges must fall within this rect, but only top or bottom must. For example,
    // (2,8,5,20) inside (0,0,10,10) passes.
    return this.left <= left && left <= this.right && this.left <= right && right <= this.right && // x
        (this.top <= top && top <= this.bottom || this.top <= bottom && bottom <= this.bottom) // y
}
