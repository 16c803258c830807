package com.zenletia.fakechatconversation

import android.app.Application

import co.uk.rushorm.android.AndroidInitializeConfig
import co.uk.rushorm.core.RushCore

import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.one.EmojiOneProvider
import com.zenletia.fakechatconversation.database.Call
import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.database.Status

class FakeChatApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Before any EmojiEditText or EmojiTextView inflates.
        EmojiManager.install(EmojiOneProvider())

        // The entities are listed because the class finder can't always scan the app's dex files.
        val config = AndroidInitializeConfig(applicationContext)
        config.setClasses(listOf(Contact::class.java, ChatMessage::class.java, Call::class.java,
                Status::class.java, Status.SingleStatus::class.java))
        RushCore.initialize(config)
    }
}
