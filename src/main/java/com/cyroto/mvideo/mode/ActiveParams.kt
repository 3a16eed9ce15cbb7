/*
 * Data class pairing a user name with a code; equality compares both fields.
 */
package com.cyroto.mvideo.mode

data class ActiveParams(var userName: String, var code: String)
