/*
 * Hosts a NavHostFragment driven by a bottom navigation bar, with a toolbar whose title follows
 * the current destination. The "more" item does not navigate: it fills the mainLayout list through
 * MoreMenu.show and reveals it over the current screen. A choice from that list hides it and
 * navigates to the chosen destination. Every other item hides the list and leaves the navigation
 * to NavigationUI.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.MoreMenu
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.acceptInvite
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Home screen with the bottom navigation menu: the Bible (MainNewFragment), the plans, the profile and "more", the
 * list of the other screens. The launch intent's extras (push routing) are left for the reading screen.
 */
class YourAppMainActivity : AppCompatActivity() {

    /**
     * Looked up on each use, so it is only valid after setContentView has placed the nav host.
     */
    private val navController get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        val modo = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // setTheme runs before super.onCreate so the views are built with the chosen theme; modo 0
        // keeps the manifest theme.
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, false))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_app_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(R.string.app_name)
        acceptInvite(this, intent.data)
        // The reading screen writes its own toolbar; the other destinations show their label.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.biblia_menu) setToolbarTitle(destination.label.toString())
        }
        findViewById<BottomNavigationView>(R.id.navBottomView).setOnItemSelectedListener { item ->
            if (item.itemId == R.id.more_menu) {
                MoreMenu.show(this, findViewById(R.id.mainLayout)) { navigate(it) }
                setMainLayoutVisible(true)
                // Returning true marks "more" as the selected item even though no destination
                // changed.
                true
            } else {
                setMainLayoutVisible(false)
                // Its result, whether navigation happened, decides whether the item shows as
                // selected.
                NavigationUI.onNavDestinationSelected(item, navController)
            }
        }
    }

    private fun navigate(destination: Int) {
        setMainLayoutVisible(false)
        navController.navigate(destination)
    }

    fun setToolbarTitle(title: String) {
        // Does nothing while no action bar is set.
        supportActionBar?.title = title
    }

    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    /** Shows or hides the "more" list laid over the current screen. */
    fun setMainLayoutVisible(visible: Boolean) {
        findViewById<RecyclerView>(R.id.mainLayout).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
