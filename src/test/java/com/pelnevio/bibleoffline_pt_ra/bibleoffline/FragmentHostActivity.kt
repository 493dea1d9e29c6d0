package com.pelnevio.bibleoffline_pt_ra.bibleoffline

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Tests' host for the profile and events fragments, as the home activities host them: the fragment
 * named by extra "fragment" in a container under the toolbar (R.id.toolbar, the support action bar).
 */
class FragmentHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(this).apply { id = R.id.toolbar }
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        root.addView(toolbar)
        root.addView(container, LinearLayout.LayoutParams(-1, -1))
        setContentView(root)
        setSupportActionBar(toolbar)
        val fragment = Class.forName(intent.getStringExtra("fragment")!!).newInstance() as Fragment
        supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
    }
}
