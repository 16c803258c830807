package com.zenletia.fakechatconversation.ui

import android.support.v7.app.AppCompatActivity

/**
 * The base of the app's editor screens.
 */
open class BaseActivity : AppCompatActivity()
