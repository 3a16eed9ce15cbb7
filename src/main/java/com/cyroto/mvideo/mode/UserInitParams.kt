/*
 * Data class pairing a user name with a password; both are required, non-null strings.
 */
package com.cyroto.mvideo.mode

data class UserInitParams(var userName: String, var password: String)
