/*
 * All the work happens in onCreate. It reads the starting values once and sets the three controls
 * from them, and only then attaches the listeners, so the initial setup stores nothing. Every
 * later change to any control runs store, which rewrites all three preferences from the controls'
 * current state and refreshes the size label.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.content.Context
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The reading font settings, in prefs "Options": the text size "fonte", the typeface "fonte_tipo" (the index into the
 * reading screens' DEFAULT, MONOSPACE, SANS_SERIF, SERIF) and the colour mode "modo" (0 light, 1 dark). It starts from
 * the values its caller hands it (NewPlanoTexto's KEY_FONT_*), else the stored ones, stores each choice and answers
 * RESULT_OK, so the reading screen that asked with [REQUEST_FONT] shows them on return.
 */
class FontMainActivity : AppCompatActivity() {

    private lateinit var size: SeekBar
    private lateinit var faces: RadioGroup
    private lateinit var modes: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        // The caller's colour scheme wins over the stored mode. The theme is applied before the
        // layout is inflated so that the views take it.
        val modo = intent.getIntExtra(ReflexaoTextoActivityAnimation.KEY_COLOR_SCHEME, prefs.getInt("modo", 0))
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, true))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_main)
        size = findViewById(R.id.seekFonte)
        faces = findViewById(R.id.radioFonteTipo)
        modes = findViewById(R.id.radioModo)
        // The bar counts from zero, so its progress is the size minus MIN_SIZE: a size of 18 gives
        // progress 6. toInt drops any fraction, so 18.7 also gives 6.
        size.progress = intent.getFloatExtra(ReflexaoTextoActivityAnimation.KEY_FONT_SIZE, prefs.getFloat("fonte", 18f)).toInt() - MIN_SIZE
        // The stored typeface index picks a radio child by its position, so the group's children
        // must stay in the order that the index means.
        faces.check(faces.getChildAt(intent.getIntExtra(ReflexaoTextoActivityAnimation.KEY_FONT_NAME, prefs.getInt("fonte_tipo", 0))).id)
        // Any mode that isDark accepts checks the second button, and any other mode checks the
        // first. store then writes back that button's index, so after the first change a stored
        // mode other than 0 or 1 becomes 0 or 1.
        modes.check(modes.getChildAt(if (ResourceUtils.isDark(modo)) 1 else 0).id)
        showSize()
        size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = store()
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        faces.setOnCheckedChangeListener { _, _ -> store() }
        modes.setOnCheckedChangeListener { _, _ -> store() }
    }

    private fun showSize() {
        // Shows the real size, progress plus MIN_SIZE, through the fonte_tamanho format string.
        findViewById<TextView>(R.id.textFonte).text = getString(R.string.fonte_tamanho, size.progress + MIN_SIZE)
    }

    /**
     * Writes all three values from the widgets together, not just the one that changed, and
     * answers RESULT_OK on every change.
     */
    private fun store() {
        getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
            .putFloat("fonte", (size.progress + MIN_SIZE).toFloat())
            .putInt("fonte_tipo", faces.indexOfChild(findViewById(faces.checkedRadioButtonId)))
            .putInt("modo", modes.indexOfChild(findViewById(modes.checkedRadioButtonId)))
            .apply()
        setResult(RESULT_OK)
        showSize()
    }

    companion object {
        /**
         * The request code that callers pass when they start this screen for a result, so they can
         * recognise its answer.
         */
        const val REQUEST_FONT = 600
        /**
         * The smallest size offered. The bar's progress is an offset above this value.
         */
        private const val MIN_SIZE = 12
    }
}
