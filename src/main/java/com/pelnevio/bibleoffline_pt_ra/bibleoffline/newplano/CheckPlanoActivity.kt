/*
 * Shows the progress of one reading plan and lets the user go to a missed day, restart the plan at
 * the first unread day, or mark all days up to a chosen one as read. onCreate reads the plan key
 * and extras from the launching intent and takes the plan's start date from SharedPreferences.
 * From these it builds the missed-day list, day labels, percentage and date range, all resting on
 * read flags stored under keys of the form planKey_day_part. Every action closes the screen with a
 * result. Picking a missed day returns RESULT_OK with a tab position. The restart and day-picker
 * actions rewrite the start date and return code 365 with a restart extra.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.DayItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapter.CheckPlanoAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class CheckPlanoActivity : AppCompatActivity() {

    /**
     * prefsEditor is created once in onCreate and shared by every write on this screen, including
     * the Firestore callbacks. Each write is followed by apply.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Read from the "modo" preference; 1 or more selects a theme before the layout is inflated.
     */
    private var mode = 0
    private var adFree: Boolean? = null
    private var bibleVersion: String? = null
    /**
     * Prefix of every preference key this screen reads or writes. For example, day 4, part 0 of
     * all365day is stored as all365day_4_0.
     */
    var planKey: String = "all365day"
        private set
    private var title: String? = null
    private var subtitle: String? = null
    private lateinit var startDate: Date
    private var daysElapsed: Int = 0
    private var selectedIndex: Int = 0
    private var currentDay: Int = 0
    /**
     * Set equal to currentDay in onCreate. Days up to it count as reached, and days before it can
     * count as missed.
     */
    var lastDay: Int = 0
        private set
    private var startDay = 0
    private var lastIndex: Int = 0
    var dayCount = 0
        private set
    private var parcelableDays: ArrayList<PlanoItem>? = null

    var dayArray: TypedArray? = null
        private set
    val dayLabels: MutableList<String> = ArrayList()

    /**
     * Moves the start date so that the first unread reached day becomes today. For example, with
     * lastDay 10 and day 3 the first day whose part 0 is unread, the start becomes now minus 3
     * days, so the next open computes currentDay 3. If all earlier days are read, the date stays
     * unchanged.
     */
    private fun restartPlan(activity: CheckPlanoActivity, nows: Date, view: View) {
        for (i in 0 until activity.dayCount) {
            if (i < activity.lastDay) {
                val enviado: Boolean =
                    activity.prefs!!.getBoolean(activity.planKey + "_" + i + "_" + 0, false)
                if (enviado == false) {
                    val novaData: Date = ResourceUtils.addDays(nows, -i)
                    activity.prefsEditor?.putLong(activity.planKey + "_date", novaData.time)
                    activity.prefsEditor?.apply()
                    break
                }
            }
        }
        // Result code 365 with restart=true tells the caller the start date changed, then the
        // screen closes.
        val intent = Intent()
        intent.putExtra("restart", true)
        activity.setResult(365, intent)
        activity.finish()
    }

    /**
     * Lists every day label in a dialog. Picking item i marks days 0 through i as read and moves
     * the start so day i is today. For example, picking "Day 5" (i = 4) marks days 0 to 4 and sets
     * the start to now minus 4 days.
     */
    private fun showDayPicker(activity: CheckPlanoActivity, nows: Date, view: View) {
        val builder = AlertDialog.Builder(activity)

        val items: List<String> = activity.dayLabels.toList()
        val adapter =
            ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items)

        builder.setNegativeButton(activity.getString(android.R.string.cancel)) { dialog: DialogInterface, id: Int ->
            dialog.dismiss()
        }

        builder.setTitle(activity.getString(R.string.diasemdiaplanoAdianTitle))
        builder.setAdapter(
            adapter
        ) { dialog: DialogInterface, i: Int ->
            for (j in 0 until activity.dayCount) {
                // Plans whose key starts with internet_ read each day's parts from Firestore.
                // These calls are asynchronous, so their callbacks may run after the screen has
                // finished.
                if (activity.planKey.startsWith("internet_")) {
                    // The day document id is the index padded to three digits, for example 7 gives
                    // "007".
                    FirebaseFirestore.getInstance().collection("planos").document(activity.planKey).collection("dias")
                        .document((j.toString().padStart(3, '0')))
                        .get()
                        .addOnSuccessListener { documentSnapshot: DocumentSnapshot? -> onDaysLoaded(activity, j, documentSnapshot) }
                        .addOnFailureListener { e: Exception -> onLoadError(e) }
                } else {
                    // Local plans hold one string per day with ';'-separated readings. Each
                    // reading gets a flag: "a;b;c" sets parts 0, 1 and 2.
                    val listaDiasJson: String = activity.dayArray!!.getString(j)!!
                    val listaDias: Array<String> =
                        listaDiasJson.split(";").toTypedArray()
                    for (k in 0 until listaDias.size) {
                        activity.prefsEditor?.putBoolean(activity.planKey + "_" + j + "_" + k, true)
                        activity.prefsEditor?.apply()
                    }
                }
                // The break runs after day i has been marked, so day i itself also counts as read.
                if (j == i) {
                    val novaData: Date = ResourceUtils.addDays(nows, -j)
                    Log.v("Devin", nows.time.toString())
                    Log.v("Devin", novaData.time.toString())
                    activity.prefsEditor?.putLong(activity.planKey + "_date", novaData.time)
                    activity.prefsEditor?.apply()
                    break
                }
            }
            val intent = Intent()
            intent.putExtra("restart", true)
            activity.setResult(365, intent)
            activity.finish()
        }
        builder.show()
    }

    /**
     * Marks one part flag per field in the day document. A null snapshot or null data marks
     * nothing. Errors on a single write are swallowed, so the loop continues.
     */
    private fun onDaysLoaded(
        activity: CheckPlanoActivity,
        j: Int,
        documentSnapshot: DocumentSnapshot?
    ) {
        var data: Map<String, Any?>?
        if (documentSnapshot != null) {
            data = documentSnapshot.data
            val contador: Int
            contador = if (data != null) {
                data.size
            } else {
                0
            }
            // For example, a document with 3 fields sets planKey_j_0, planKey_j_1 and planKey_j_2.
            for (j1 in 0 until contador) {
                try {
                    activity.prefsEditor
                        ?.putBoolean(activity.planKey + "_" + j + "_" + j1, true)
                    activity.prefsEditor?.apply()
                } catch (_e: Exception) {
                }
            }
        }
    }

    // The screen has already returned its result: the user hears that the days were not marked.
    private fun onLoadError(exception: Exception) {
        Toast.makeText(applicationContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adFree = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        // The theme has to be set before setContentView, or the views already inflated keep the
        // default theme.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_check_plano)

        // Without the extra the screen falls back to all365day, which also decides which
        // preference keys and array resource are used.
        planKey = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO) ?: "all365day"
        title = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO)
        subtitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE)
        startDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        parcelableDays = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        findViewById<TextView>(R.id.titleText).text = title
        val now = System.currentTimeMillis()
        val nows: Date = Date(now)
        // With no stored start date, today is used, so daysElapsed is 0 and only day 1 counts as
        // reached.
        startDate =  Date(
            prefs!!.getLong(
                planKey + "_" + "date", nows.time
            )
        )
        daysElapsed =
            ResourceUtils.daysBetween(ResourceUtils.toDayStart(startDate), ResourceUtils.toDayStart(nows))
        val dateFullFormat: DateFormat =
            SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val dateShortFormat: DateFormat =
            SimpleDateFormat("dd MMM", Locale.getDefault())

        //construir modelo
        if (parcelableDays != null) {
        // When the intent carries a day list, only the count comes from the intent. dayArray then
        // stays null, and the picker's local branch cannot read it.
        dayCount = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        lastIndex = dayCount - 1

        } else {
            // Looks up a string-array resource whose name equals the plan key.
            dayArray = resources.obtainTypedArray(
                resources.getIdentifier(
                    planKey,
                    "array",
                    getPackageName()
                )
            )
            val array: TypedArray = resources.obtainTypedArray(R.array.string_cod)
            selectedIndex = 0
            var favoritoPlano: String
            var fullSize = array.length()
            var iCount = 0
            // Scans all codes, so the last match wins. No match leaves selectedIndex at 0.
            while (iCount < fullSize) {
                favoritoPlano = array.getString(iCount)!!
                if (favoritoPlano.contentEquals(planKey)) {
                    selectedIndex = iCount
                }
                iCount++
            }

            dayCount = (if ((dayArray != null)) dayArray!!.length() else 0)
            lastIndex = (if ((dayArray != null)) dayArray!!.length() else 0) - 1
        }
        val dias_corridos = daysElapsed
        val dias_projeto = lastIndex
        // Clamps to the plan length. With lastIndex 364, 400 elapsed days give 364, while 12
        // elapsed days give 12.
        currentDay =  if ((dias_corridos > dias_projeto)) dias_projeto else dias_corridos
        lastDay = currentDay

        val dayList: ArrayList<DayItem> = ArrayList()
        var enviados = 0
        var enviadostotal = 0

        // A label is built for every day for the picker, but read state is checked only for
        // reached days.
        for (i in 0 until dayCount) {
            val dataNow: Date = ResourceUtils.addDays(startDate, i)
            dayLabels.add(String.format("%s %s - %s", getString(R.string.day), i+1, dateFullFormat.format(dataNow)));
            if (i <= lastDay) { // impedir de mostrar dias futuros
                val enviado: Boolean =
                    prefs!!.getBoolean(planKey + "_" + i + "_" + 0, false)
                if (enviado == true) {
                    enviadostotal++
                    enviados++
                } else {
                    // Today (i == lastDay) is never listed as missed, even when unread.
                    if (i < lastDay) {
                        val dataString: String = dateFullFormat.format(dataNow)
                        val dayOfWeek: String = String.format("%s %s", getString(R.string.day), i+1)
                        val tab_index: Int = i
                        dayList.add(
                            DayItem(
                                dataString,
                                dayOfWeek,
                                planKey + "_" + i + "_" + 0,
                                planKey,
                                dayArray,
                                tab_index
                            )
                        )
                    }
                }
            }
        }
        if (dayList.isEmpty()) {
            findViewById<TextView>(R.id.missedDaysText).text = getString(R.string.diasemdiaplano)
        } else {
            findViewById<TextView>(R.id.missedDaysText).text = String.format(getString(R.string.check_misseddays), dayList.size)
        }

        // Integer percent of all plan days. For example, 73 of 365 gives 20.
        // A plan without days is at 0.
        val percentDone = if (dayCount > 0) enviadostotal * 100 / dayCount else 0
        // Shows the day as 1-based. For example, currentDay 9 and lastIndex 364 give day 10 of
        // 365.
        findViewById<TextView>(R.id.subtitleText).text = String.format(getString(R.string.check_subtitle), currentDay + 1, lastIndex + 1, percentDone)

        findViewById<ProgressBar>(R.id.progressBar).progress = percentDone

        val dataInicialStr = dateFullFormat.format(startDate)
        findViewById<TextView>(R.id.startDateText).text = String.format(getString(R.string.check_datestart), dataInicialStr)

        // The end date is the start date plus lastIndex days, which is the last day of the plan.
        val dataFinalStr = dateFullFormat.format(ResourceUtils.addDays(startDate, lastIndex))
        findViewById<TextView>(R.id.endDateText).text = String.format(getString(R.string.check_dateend), dataFinalStr)

        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)

        // Configurar o layout manager e o adapter
        val recyclerLayoutManager: LinearLayoutManager = GridLayoutManager(this, 1)

        recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        val orientation = recyclerLayoutManager.getOrientation()

        // configuring layout manager
        recyclerView.setLayoutManager(recyclerLayoutManager)
        val itemDecoration = DividerItemDecoration(
            this,
            orientation
        )
        recyclerView.addItemDecoration(itemDecoration)

        // Returns RESULT_OK with the tapped item's dia_plano as tabPosition, then closes the
        // screen.
        val selectionHandler: (DayItem?, Int) -> Unit = { item: DayItem?, i: Int ->
            Log.v("Devin", "${item?.checkBoxId} $i")
            val intent: Intent = Intent()
            intent.putExtra("tabPosition", item?.dia_plano)
            setResult(RESULT_OK, intent)
            finish()
        }

        recyclerView.setAdapter(
            CheckPlanoAdapter(
                dayList, this@CheckPlanoActivity, selectionHandler))


        //Restart action
        findViewById<Button>(R.id.restartButton).setOnClickListener {
            restartPlan(this@CheckPlanoActivity, nows, it)
        }

        //Show days
        findViewById<Button>(R.id.showDaysButton).setOnClickListener {
            showDayPicker(this@CheckPlanoActivity, nows, it)
        }




    }


    /**
     * The toolbar home button behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val pos = item.itemId
        if (pos == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
