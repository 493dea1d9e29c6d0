/*
 * Picasso hands transform the decoded bitmap. It is cropped to a square, drawn as a circle into a
 * new ARGB bitmap through a shader, and both inputs are recycled before the new one is returned.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Picasso transformation for avatars: the square centre of the picture, cut to a circle. */
class AvatarTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // The crop is centred: a 300 by 200 source gives size 200, with x offset 50 and y offset
        // 0.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // createBitmap can hand back the source itself when nothing is cropped, so the square is
        // recycled only when it is a separate bitmap.
        if (square != source) square.recycle()
        source.recycle()
        return round
    }

    override fun key() = "avatar"
}
