/*
 * Shows one lesson as a tabbed pager whose tabs depend on the user type: a "Professor" gets
 * objective, introduction, numbered questions and conclusion, and any other type gets instruction,
 * numbered items and conclusion. onCreate fills tabKeys and tabTypes index for index alongside the
 * tabs, and the pager adapter reads both lists by page position to create each QuestionFragment,
 * so they must be complete before the adapter is attached. The page count is periodCount, which
 * matches the size of both lists. Tabs and pages follow each other through a pair of listeners.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_sal_perguntas.*

class SalPerguntasActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var themeMode: Int = 0
    private var adsRemoved: Boolean? = null
    private var versaoBiblia: String? = null
    private var title: String? = null
    // Defaults to "aula01" when no extras arrive; other code can read it, but only this class sets
    // it.
    var lessonId: String = "aula01"
        private set
    private var userType: String = "Professor"
    // Stays 0 without extras, which gives no tabs and an adapter with no pages.
    var periodCount: Int = 0
        private set
    private var pagerAdapter: PerguntasPagerAdapter? = null
    val tabKeys = ArrayList<String>()
    val tabTypes = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)

        themeMode = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))
        if (themeMode >= 1) {
            setTheme(
                ResourceUtils.themeForMode(themeMode, false)
            )
        }   // mudar tema antes de definir a View
        setContentView(R.layout.activity_sal_perguntas)
        var extras = intent.extras
        if (extras != null) {
            title = extras.getString(EXTRA_SAL_TITLE, "")
            lessonId = extras.getString(EXTRA_SAL_ITEM, "aula01")
            userType = extras.getString(EXTRA_SAL_TIPO, "Professor")
            // A missing EXTRA_SAL_PER counts as 1, so a teacher gets at least 4 tabs and a student
            // at least 3.
            periodCount = if (userType == "Professor") {
                extras.getInt(EXTRA_SAL_PER, 1) + 3 //quantidade de períodos de estudo+3
            } else {
                extras.getInt(EXTRA_SAL_PER, 1) + 2 //quantidade de períodos de estudo+2
            }
        }

        // preparar tabs de períodos para alunos 
        if (userType != "Professor") {
            for (i in 1..periodCount) {               //i de 1 até 5 se forem 3 períodos
                tabTypes.add(userType)          //todos são aluno para o fragment
                if (i == 1) {
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sal_instrucao)))
                    tabKeys.add("instrucao")
                } else if (i == periodCount) {      //no caso de 5 períodos i=5 é conclusão
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sal_conclusao)))
                    tabKeys.add("conclusao")
                } else if (i != 1 && i < periodCount) {    //intermediários
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sal_pergunta) + " " + (i - 1)))
                    // The number is i - 1 because the first tab is the instruction, so i = 2 gives
                    // "item-01".
                    tabKeys.add(String.format("item-%02d", i - 1))
                }
            }
        }
        // preparar tabs de sessões para professor
        if (userType == "Professor") {
            // Example: EXTRA_SAL_PER = 3 makes periodCount 6, giving objetivo, introducao,
            // pergunta-01, pergunta-02, pergunta-03 and conclusao.
            for (i in 1..periodCount) {
                tabTypes.add("Professor")
                if (i == 1) {
                    tabLayout.addTab(
                        tabLayout.newTab().setText(getString(R.string.sal_objetivo))
                    )
                    tabKeys.add("objetivo")
                } else if (i == 2) {
                    tabLayout.addTab(
                        tabLayout.newTab().setText(getString(R.string.sal_introducao))
                    )
                    tabKeys.add("introducao")
                } else if (i == periodCount) {      //no caso de 5 períodos i=5 é conclusão
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sal_conclusao)))
                    tabKeys.add("conclusao")
                } else { //intermediários
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(getString(R.string.sal_pergunta) + " " + (i - 2))
                    )
                    // The number is i - 2 because the first two tabs are objective and
                    // introduction, so i = 3 gives "pergunta-01".
                    tabKeys.add(String.format("pergunta-%02d", i - 2))
                }
            }
        }

        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.title = title
        val fm = supportFragmentManager
        // With this behavior only the visible page's fragment is resumed and the others stop at
        // started; the state adapter saves and rebuilds pages that move off screen.
        pagerAdapter = PerguntasPagerAdapter(
            fm,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT //1
        )
        viewPager.adapter = pagerAdapter
        // The first listener moves the tab indicator on swipes and the second moves the pager on
        // tab taps, so the two stay in step both ways.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // tabs change text color
        if (themeMode > 1) {
            val navigationMenu = toolbar.navigationIcon
            if (navigationMenu != null) {
                navigationMenu.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            toolbar.setTitleTextColor(Color.WHITE)
            tabLayout.setTabTextColors(
                ContextCompat.getColor(
                    this,
                    R.color.linha_color
                ),  //unselected
                Color.WHITE      //selected
            )
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    inner class PerguntasPagerAdapter(fm: FragmentManager, behavior: Int) :
        FragmentStatePagerAdapter(fm, behavior) {
        /**
         * Position i indexes both lists, and both have periodCount entries, so every page the
         * adapter asks for exists.
         */
        override fun getItem(i: Int): Fragment {
            return QuestionFragment.factory.newInstance(
                i,
                lessonId,
                tabKeys[i],
                tabTypes[i]
            )
        }

        override fun getCount(): Int = periodCount
    }

    // Intent extra keys that callers use to pass the title, period count, user type and lesson id
    // read in onCreate.
    companion object {
        const val EXTRA_SAL_TITLE = "EXTRA_SAL_TITLE"
        const val EXTRA_SAL_PER = "EXTRA_SAL_PER"
        const val EXTRA_SAL_TIPO = "EXTRA_SAL_TIPO"
        const val EXTRA_SAL_ITEM = "EXTRA_SAL_ITEM"
    }
}
