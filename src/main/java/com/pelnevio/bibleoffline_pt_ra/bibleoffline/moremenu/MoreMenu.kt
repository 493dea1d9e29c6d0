/*
 * Builds the drawer or "more" list from fixed Entry tables and decides what each tap does. show
 * maps each entry to a MenuItemDto row and keeps the entries list, so a tapped position finds its
 * entry. Navigation entries call back to the host; the others start an Activity found by class
 * name through intentFor.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.adapter.NotesAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model.MenuItemDto
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The hosts' list of the screens that nothing else in the app opens (church events, hymnal, lessons, Apostolica,
 * verse of the day, maps, online plans, remove ads, "A Mensagem"), as MenuItemDto rows of NotesAdapter. A row that
 * names a navigation destination is handed to [navigate]; the others start their Activity by class name.
 */
object MoreMenu {
    /**
     * Package prefix joined to the relative class names of the entries below.
     */
    private const val P = "com.pelnevio.bibleoffline_pt_ra.bibleoffline."

    /**
     * When target is null, the row navigates to destination. Otherwise target is a full Activity
     * class name and destination stays 0.
     */
    private class Entry(val title: Int, val icon: Int, val target: String?, val destination: Int = 0)

    private val main = listOf(
        Entry(R.string.menu_biblia, android.R.drawable.ic_menu_agenda, null, R.id.biblia_menu),
        Entry(R.string.menu_planos, android.R.drawable.ic_menu_my_calendar, null, R.id.plano_menu),
        Entry(R.string.menu_perfil, android.R.drawable.ic_menu_myplaces, null, R.id.perfil_menu),
    )

    private val others = listOf(
        Entry(R.string.menu_eventos, android.R.drawable.ic_menu_mylocation, null, R.id.eventos_menu),
        Entry(R.string.menu_hinario, android.R.drawable.ic_menu_sort_alphabetically, "com.pelnevio.hinario.HinarioMainActivity"),
        Entry(R.string.menu_escola, android.R.drawable.ic_menu_edit, P + "sal.SalMainActivity"),
        Entry(R.string.menu_apostolica, android.R.drawable.ic_menu_info_details, P + "apostolica.subscribe.ApostolicaMainActivity"),
        Entry(R.string.menu_versiculo_dia, android.R.drawable.ic_menu_today, P + "devocional.VerseDayActivity"),
        Entry(R.string.menu_mapas, android.R.drawable.ic_menu_mapmode, P + "mapa.MapaActivity"),
        Entry(R.string.menu_planos_online, android.R.drawable.ic_menu_search, P + "newplano.SearchPlanoActivity"),
        Entry(R.string.menu_remover_anuncios, android.R.drawable.ic_menu_close_clear_cancel, P + "ads.RemoveAdsActivity"),
        Entry(R.string.menu_mensagem, android.R.drawable.ic_menu_send, P + "mensagem.BuyMsgActivity"),
    )

    /**
     * The lessons open as the teacher's screen once the user is a teacher (pref "sal_professor"), as the student's once
     * an invite made the user a student (pref "sal_aluno", see acceptInvite), else the teacher form.
     */
    private fun intentFor(activity: Activity, target: String): Intent = when {
        // The order of the cases matters. Every target except the lessons opens directly. For the
        // lessons, sal_professor is checked before sal_aluno, so a user who has both opens as
        // Professor.
        target != P + "sal.SalMainActivity" -> Intent().setClassName(activity, target)
        activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("sal_professor", false) ->
            Intent().setClassName(activity, target).putExtra("tipo", "Professor")
        activity.getSharedPreferences("Options", Context.MODE_PRIVATE).contains("sal_aluno") ->
            Intent().setClassName(activity, target).putExtra("tipo", "Aluno")
        else -> Intent().setClassName(activity, P + "sal.SalFormActivity")
    }

    /** Fills [list] with the entries (the drawer also lists the Bible, the plans and the profile first). */
    fun show(activity: Activity, list: RecyclerView, withMain: Boolean = false, navigate: (Int) -> Unit) {
        // Main entries come first, so with withMain, rows 0-2 are the Bible, the plans and the
        // profile, and the other rows shift down by three.
        val entries = if (withMain) main + others else others
        val items = entries.map { MenuItemDto(it.icon, activity.getString(it.title), null, 1) }
        // An existing layout manager is kept. One must be in place before the scroll below, which
        // dereferences it.
        list.layoutManager = list.layoutManager ?: LinearLayoutManager(activity)
        list.adapter = NotesAdapter(items, activity) { _, position ->
            val entry = entries[position]
            if (entry.target == null) navigate(entry.destination)
            else activity.startActivity(intentFor(activity, entry.target))
        }
        list.layoutManager!!.startSmoothScroll(MoreMenuSmoothScroller(activity).apply { targetPosition = 0 })
    }
}
