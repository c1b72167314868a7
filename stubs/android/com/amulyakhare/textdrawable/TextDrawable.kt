// Stand-in for TextDrawable (com.amulyakhare.textdrawable), written for this app because no package
// registry serves that library. A filled circle of one colour with the text centred on it in white.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class TextDrawable private constructor(private val text: String, color: Int) : ShapeDrawable(OvalShape()) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (text.isEmpty()) return
        val box = bounds
        textPaint.textSize = minOf(box.width(), box.height()) / 2f
        val baseline = box.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, box.exactCenterX(), baseline, textPaint)
    }

    interface IShapeBuilder {
        fun buildRound(text: String, color: Int): TextDrawable
    }

    companion object {
        @JvmStatic
        fun builder(): IShapeBuilder = object : IShapeBuilder {
            override fun buildRound(text: String, color: Int) = TextDrawable(text, color)
        }
    }
}
