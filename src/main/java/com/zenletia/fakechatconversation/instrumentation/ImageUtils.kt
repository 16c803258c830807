package com.zenletia.fakechatconversation.instrumentation

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import java.io.File

object ImageUtils {

    /**
     * Reads a bitmap from the "images" folder that EditOrCreateContactActivity writes to. Null
     * when there is no name or no such file.
     */
    fun loadImageFromStorage(context: Context, fileName: String?): Bitmap? {
        if (fileName == null) {
            return null
        }
        val file = File(ContextWrapper(context).getDir("images", Context.MODE_PRIVATE), fileName)
        return if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
    }

    /**
     * Scales the bitmap down to maxWidth, keeping its aspect ratio. A bitmap that is not wider is
     * returned as it is.
     */
    fun resizeFromMaxWidth(bitmap: Bitmap, maxWidth: Int): Bitmap {
        if (bitmap.width <= maxWidth) {
            return bitmap
        }
        val height = maxOf(1, bitmap.height * maxWidth / bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true)
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size. Null when it has no
     * size.
     */
    fun drawableToBitmap(context: Context, drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
