/*
 * Lets the user pick a colour with three sliders for hue, saturation and value, while a strip
 * above them shows the result. The start colour is split into the shared hsv array, which sets the
 * sliders. Every slider move reads all three bars back into that array and repaints the strip. The
 * OK button turns the same array, with the kept alpha, back into a colour.
 */
package de.selvevel.ldsoftlib

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog

/**
 * Picks a colour by hue, saturation and value, one slider each, with a preview of the colour.
 * OK hands the colour, with the alpha of the start colour, to the listener; cancel hands null.
 */
class HSVColorPickerDialog(
    context: Context,
    startColor: Int,
    private val listener: OnColorSelectedListener,
    themeResId: Int
) : AlertDialog(context, themeResId) {

    interface OnColorSelectedListener {
        fun colorSelected(color: Int?)
    }

    /**
     * The sliders have no alpha, so the start colour's alpha is kept and used for every colour the
     * dialog returns.
     */
    private val alpha = Color.alpha(startColor)
    /**
     * Holds hue in degrees, then saturation and value from 0 to 1; it starts from the start colour
     * and is then rewritten from the sliders.
     */
    private val hsv = FloatArray(3)
    private val preview = View(context)
    private val hue = SeekBar(context)
    private val saturation = SeekBar(context)
    private val value = SeekBar(context)

    init {
        Color.colorToHSV(startColor, hsv)
        hue.max = 360
        saturation.max = 100
        value.max = 100
        // Slider positions are rounded to whole degrees and percent, but until a slider moves, OK
        // still returns the unrounded start values. The listener is attached only further down, so
        // these writes fire no callback.
        hue.progress = Math.round(hsv[0])
        saturation.progress = Math.round(hsv[1] * 100)
        value.progress = Math.round(hsv[2] * 100)
        preview.setBackgroundColor(startColor)

        val changed = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // All three bars are read, not just the moved one, so one move puts the rounded
                // values of every slider into hsv.
                hsv[0] = hue.progress.toFloat()
                hsv[1] = saturation.progress / 100f
                hsv[2] = value.progress / 100f
                preview.setBackgroundColor(getColor())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPaddingRelative(40, 20, 40, 20)
        layout.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120))
        for (bar in listOf(hue, saturation, value)) {
            bar.setOnSeekBarChangeListener(changed)
            layout.addView(bar)
        }
        setView(layout)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)) { _, _ -> listener.colorSelected(getColor()) }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel)) { _, _ -> listener.colorSelected(null) }
    }

    private fun getColor(): Int {
        return Color.HSVToColor(alpha, hsv)
    }
}
