package com.zenletia.fakechatconversation.instrumentation

object StringUtils {

    private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /**
     * Random letters and digits, used for the names of stored image files.
     */
    fun getRandomString(length: Int): String {
        return (1..length).map { CHARACTERS.random() }.joinToString("")
    }
}
