/*
 * Span that draws and measures text in a fixed typeface, faking any bold or italic the previous
 * typeface had but the new one lacks.
 */
package dk.velberel.bnet.utils.style

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
  private fun apply(paint: Paint) {
    val oldStyle: Int
    val old = paint.typeface
    oldStyle = old?.style ?: 0
    // Example: old style bold (1) and new style plain (0) give fake 1, so bold is faked.
    val fake = oldStyle and typeface.style.inv()
    if (fake and Typeface.BOLD != 0) {
      paint.isFakeBoldText = true
    }
    if (fake and Typeface.ITALIC != 0) {
      paint.textSkewX = -0.25f
    }
    paint.typeface = typeface
  }

  override fun updateDrawState(drawState: TextPaint) {
    apply(drawState)
  }

  override fun updateMeasureState(paint: TextPaint) {
    apply(paint)
  }

}
