/*
 * A custom view that strokes a 3-pixel yellow circle centered on focusCircle, with radius
 * focusCircle.width() / 1.2, so a 120-wide rect gives radius 100. Nothing is drawn while
 * focusCircle is null. Assigning it does not redraw, so callers must invalidate the view.
 */
package net.quaritor.snap.ui.activities

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FocusCircleView(
        context: Context,
        attributeSet: AttributeSet
) : View(context, attributeSet) {
    private val circlePaint: Paint = Paint()
    var focusCircle: RectF? = null

    init {
        circlePaint.setColor(Color.parseColor("#FFD400"))
        circlePaint.setStyle(Paint.Style.STROKE)
        circlePaint.strokeWidth = 3f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (focusCircle != null) {
            val radius = focusCircle!!.width() / 1.2f
            canvas.drawCircle(focusCircle!!.centerX(), focusCircle!!.centerY(), radius, circlePaint)
        }
    }
}
