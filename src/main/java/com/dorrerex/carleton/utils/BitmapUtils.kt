package com.dorrerex.carleton.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

private const val MAX_DIMENSION = 1080.0

/**
 * Applies compressions and resolution reductions to an image described by the given [uri].
 */
@Throws(FileNotFoundException::class)
fun encodePhotoUri(context: Context, uri: Uri): String {
    val inputStream = context.contentResolver.openInputStream(uri)
    val bm = inputStream.use { BitmapFactory.decodeStream(it) }
    return encodeImage(resizeBitmap(bm))
}

/**
 * Resizes the given [bm] so that its dimensions are no larger than [MAX_DIMENSION]
 * If [bm] is already smaller than [MAX_DIMENSION], return it unmodified
 */
fun resizeBitmap(bm: Bitmap): Bitmap {
    val isPortrait = bm.height > bm.width
    // Only the longer side is compared; a square image counts as landscape, so its width decides.
    if ((!isPortrait && bm.width > MAX_DIMENSION) || (isPortrait && bm.height > MAX_DIMENSION)) {
        val maxDimension: Double = if (isPortrait) bm.height.toDouble() else bm.width.toDouble()
        // Example: 4000x3000 gives scale 0.27 and a 1080x810 result; toInt truncates fractional
        // pixels.
        val scale: Double = (MAX_DIMENSION / maxDimension)

        // The long side takes MAX_DIMENSION directly, so rounding cannot push it below the limit.
        val hScaled: Double = if (isPortrait) MAX_DIMENSION else bm.height * scale
        val wScaled: Double = if (isPortrait) bm.width * scale else MAX_DIMENSION
        return Bitmap.createScaledBitmap(bm, wScaled.toInt(), hScaled.toInt(), true)
    }
    return bm
}

/**
 * Converts the given [bm] into a base-64 string, returning that string
 */
fun encodeImage(bm: Bitmap): String {
    val stream = ByteArrayOutputStream()
    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    // Base64.DEFAULT inserts line breaks into the output.
    return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
}
