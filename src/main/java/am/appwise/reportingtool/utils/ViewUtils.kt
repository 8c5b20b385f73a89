/*
 * Captures a view as a new ARGB_8888 bitmap at its current size.
 */
package am.appwise.reportingtool.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

fun View.screenshot(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
