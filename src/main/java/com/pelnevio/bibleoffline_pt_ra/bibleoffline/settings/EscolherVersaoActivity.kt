/*
 * Lets the user choose between two main-screen styles, a home screen or a drawer screen, saves
 * that choice in the "Options" preferences, and opens the matching activity. onCreate reads the
 * saved theme mode and menu choice, applies the theme before the layout is inflated, links the two
 * checkboxes so that checking one unchecks the other, and preselects the saved choice. The confirm
 * button and the confirm image both call launchSelectedActivity, which stores the final choice,
 * passes on the incoming intent's extras and data, and closes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R

class EscolherVersaoActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var menuChoice = 1

    /**
     * A checked home box stores 2 and opens YourAppMainActivity. Any other state stores 1 and
     * opens YourAppMainActivityDrawer. That includes the case where the user unchecked both boxes,
     * because unchecking one box never checks the other.
     */
    fun launchSelectedActivity() {
        val extras = intent.extras
        val data = intent.data
        var it = Intent(this@EscolherVersaoActivity, YourAppMainActivity::class.java)
        if (findViewById<CheckBox>(R.id.checkMenuHome).isChecked) {
            prefsEditor?.putInt("escolheumenu", 2)
            prefsEditor?.apply()
        } else {
            it = Intent(this@EscolherVersaoActivity, YourAppMainActivityDrawer::class.java)
            prefsEditor?.putInt("escolheumenu", 1)
            prefsEditor?.apply()
        }
        // The extras and data that started this screen are copied, so whatever launched it reaches
        // the chosen main activity unchanged.
        if (extras != null) {
            it.putExtras(extras)
        }
        if (data != null) {
            it.data = data
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        startActivity(it)
        // finish removes this chooser from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    /**
     * The view must be an ImageView, or the cast throws. Tapping either preview image checks its
     * matching checkbox, and that checkbox's listener then unchecks the other one.
     */
    fun checkImages(view: View) {
        val view_i = view as ImageView
        if (findViewById<ImageView>(R.id.imageMenuHome) == view_i) findViewById<CheckBox>(R.id.checkMenuHome).isChecked = true
        if (findViewById<ImageView>(R.id.imageMenuDrawer) == view_i) findViewById<CheckBox>(R.id.checkMenuDrawer).isChecked = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        val prefsName = "Options"
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // A missing key falls back to mode 0, which keeps the layout's default theme.
        mode = prefs?.getInt("modo", 0) ?: 0
        menuChoice = prefs?.getInt("escolheumenu", 1) ?: 1
        // "menufirst" is set to true on every open of this screen, not only the first.
        prefsEditor?.putBoolean("menufirst", true)
        prefsEditor?.apply()
        // setTheme must run before setContentView, or the views would be inflated with the old
        // theme.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.activity_escolher_versao)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<CheckBox>(R.id.checkMenuHome)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.checkMenuDrawer).isChecked = false
                    }
                }
            })
        findViewById<CheckBox>(R.id.checkMenuDrawer)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        findViewById<CheckBox>(R.id.checkMenuHome).isChecked = false
                    }
                }
            })
        findViewById<Button>(R.id.confirmButton).setOnClickListener { launchSelectedActivity() }
        findViewById<ImageView>(R.id.confirmImage).setOnClickListener { launchSelectedActivity() }
        // Only a stored 2 selects home. The default of 1, or any other value, preselects the
        // drawer.
        if (menuChoice == 2) {
            findViewById<CheckBox>(R.id.checkMenuHome).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.checkMenuDrawer).isChecked = true
        }
    }
}
