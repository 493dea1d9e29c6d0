/*
 * Applies the theme, sets the toolbar and the side drawer, then lets MoreMenu fill the drawer list
 * and send its taps to the navigation host. A tapped row closes the drawer before it navigates.
 * Every destination change except the Bible updates the toolbar title through setToolbarTitle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.MoreMenu
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.acceptInvite
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Home screen with the side drawer menu: the drawer lists the Bible, the plans, the profile and the other screens;
 * the Bible (MainNewFragment) is the start. The launch intent's extras (push routing) are left for the reading screen.
 */
class YourAppMainActivityDrawer : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the window and the views built afterwards
        // use it; modo 0 keeps the manifest theme.
        val modo = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, false))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_app_main_drawer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.app_name)
        acceptInvite(this, intent.data)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_abrir, R.string.menu_fechar)
        drawer.addDrawerListener(toggle)
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open or
        // closed.
        toggle.syncState()
        // The layout's nav_host_fragment must be a NavHostFragment, or this cast throws.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The reading screen writes its own toolbar; the other destinations show their label.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.biblia_menu) setToolbarTitle(destination.label.toString())
        }
        MoreMenu.show(this, findViewById(R.id.drawerList), true) {
            drawer.closeDrawer(GravityCompat.START)
            navController.navigate(it)
        }
    }

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Makes the system build the options menu again, so fragments can change the toolbar items
     * after their state changes.
     */
    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }
}
