/*
 * Dims this text view to half opacity while it is pressed and restores full opacity on release,
 * driven by the pressed-state changes the framework sends through setPressed.
 */
package com.calvanix.photoeditor.crosspromotion

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class TouchTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : TextView(context, attrs)
{
    val touchWithSelector = true
    val alphaVaule = -50f
    val BG_PRESSED = floatArrayOf(
        1f, 0f, 0f, 0f, alphaVaule,
        0f, 1f, 0f, 0f, alphaVaule,
        0f, 0f, 1f, 0f, alphaVaule,
        0f, 0f, 0f, 1f, 0f
    )
    val BG_NORMAL = floatArrayOf(
        1f, 0f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f, 0f,
        0f, 0f, 1f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f
    )

    override fun setPressed(pressed: Boolean)
    {
        // The alpha change is applied before the superclass records the new state, so the view is
        // dimmed for the whole time the pressed flag is set.
        applyPressedAlpha(pressed)
        super.setPressed(pressed)
    }

    fun applyPressedAlpha(pressed: Boolean)
    {
        // touchWithSelector is a constant true, so this branch runs on every press change.
        if (touchWithSelector)
        {
            if (pressed)
            {
                // 0.5 while pressed; the else branch puts it back to 1, fully opaque.
                alpha = 0.5f
            }
            else
            {
                alpha = 1f
            }
        }
    }

}
