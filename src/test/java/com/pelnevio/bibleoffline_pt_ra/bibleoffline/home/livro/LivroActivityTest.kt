/*
 * Drives the book picker, a ViewPager whose pages each hold a RecyclerView: a grid of
 * abbreviations, the book list, chapters and verses. Tapping a book, then a chapter, then a verse
 * writes livro, cap and ver in turn and moves to the next page; the last tap starts the reader.
 * Other tests cover sorting, accent-free search, the history menu and the purchase check on the
 * Apostolica intro. The helpers measure and lay out the window at 1080×1920 before reading a list,
 * because a RecyclerView only creates its view holders during layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChapterAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.GridAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LivroActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    @Before
    fun portuguese() {
        // Every test starts in the "acf" version with "compra_noads" set; a test may overwrite
        // these before it opens the screen.
        prefs.edit().putString("versaob", "acf").putBoolean("compra_noads", true).commit()
    }

    private fun open(): LivroActivity = Robolectric.buildActivity(LivroActivity::class.java).setup().get()

    private fun layout(activity: LivroActivity) {
        // Idling first lets pending page changes and adapter updates run before the measure.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** The list of the page showing now. */
    private fun page(activity: LivroActivity): RecyclerView {
        layout(activity)
        val pager = activity.findViewById<ViewPager>(R.id.main_pager)
        // ViewPager keeps each child's page index in a private LayoutParams field. The child order
        // need not follow the page order, so reflection reads that field to find the child whose
        // page is currentItem.
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { position.getInt(it.layoutParams) == pager.currentItem }.findViewById(R.id.hymn_recycler)
    }

    private fun tap(list: RecyclerView, position: Int): View {
        // Scrolling makes the holder for position exist once laid out; the !! fails the test if it
        // is still not bound.
        list.scrollToPosition(position)
        layout(list.context as LivroActivity)
        val cell = list.findViewHolderForAdapterPosition(position)!!.itemView
        cell.performClick()
        return cell
    }

    /** The titles of the book list, bound the way the list binds them. */
    private fun titles(list: RecyclerView): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            // A fresh holder of view type 0 for every position lets the test read all titles,
            // including those off screen.
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.bookTitle).text.toString()
        }
    }

    @Test
    fun pickingBookChapterAndVerseStoresThemAndOpensTheReader() {
        val activity = open()
        val books = page(activity)
        assertEquals(BookListAdapter::class.java, books.adapter!!.javaClass)
        // Position 42 of the unsorted list is João, stored as "43N": the number in the code is one
        // more than the position.
        assertEquals("João", tap(books, 42).findViewById<TextView>(R.id.bookTitle).text)
        assertEquals("43N", prefs.getString("livro", null))

        // Each tap moves the pager on, so page is called again to pick up the list that is now
        // showing.
        val chapters = page(activity)
        assertEquals(3, (chapters.adapter as ChapterAdapter).itemCount)
        // Position 1 stores chapter 2, and verse position 3 below stores 4: the stored numbers
        // start at 1.
        tap(chapters, 1)
        assertEquals(2, prefs.getInt("cap", 0))

        val verses = page(activity)
        assertEquals(5, verses.adapter!!.itemCount)
        tap(verses, 3)
        assertEquals(4, prefs.getInt("ver", 0))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theGridShowsAbbreviationsAndPicksTheBook() {
        val activity = open()
        // back_to_top switches to the grid page.
        activity.findViewById<View>(R.id.back_to_top).performClick()
        val grid = page(activity)
        assertEquals(GridAdapter::class.java, grid.adapter!!.javaClass)
        assertEquals(RuntimeEnvironment.getApplication().resources.getStringArray(R.array.ablivros_pt)[1],
            (tap(grid, 1) as TextView).text)
        assertEquals("02O", prefs.getString("livro", null))
        // Picking a book from the grid leaves the pager on page 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.main_pager).currentItem)
    }

    @Test
    fun sortOrdersTheBooksAlphabeticallyIgnoringAccents() {
        val activity = open()
        // Sorting stores 1 under "sort" and restarts LivroActivity instead of reordering the
        // running one, so a new activity is opened to check the order.
        shadowOf(activity).clickMenuItem(R.id.sort)
        assertEquals(1, prefs.getInt("sort", 0))
        assertEquals(LivroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val books = page(open())
        // Accents are ignored when comparing, so "1 Coríntios" comes before "1 Crônicas" because
        // "o" sorts before "r".
        assertEquals(listOf("1 Coríntios", "1 Crônicas", "1 João"), titles(books).take(3))
        tap(books, 0)
        // Tapping row 0 of the sorted list stores that book's own code, "46N", not the code at
        // position 0 of the unsorted list.
        assertEquals("46N", prefs.getString("livro", null))
    }

    @Test
    fun searchFindsBooksWithoutAccentsAndAnEmptySearchKeepsTheList() {
        val activity = open()
        val search = shadowOf(activity).optionsMenu.findItem(R.id.action_search).actionView as SearchView
        // An upper-case query without accents still finds "Gênesis".
        search.setQuery("GENESIS", false)
        assertEquals(listOf("Gênesis"), titles(page(activity)))
        // Clearing the query keeps the last filtered list rather than restoring every book.
        search.setQuery("", false)
        assertEquals(listOf("Gênesis"), titles(page(activity)))
        search.setQuery("jo", false)
        // Matches keep the books' own order, not alphabetical order, and include books where "jo"
        // follows a number, such as "1 João".
        assertEquals(listOf("Josué", "Jó", "Joel", "Jonas", "João", "1 João", "2 João", "3 João"), titles(page(activity)))
    }

    @Test
    fun historyOpensFromTheMenu() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.history_book)
        assertEquals(HistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theApostolicaIntroNeedsThePurchase() {
        // With "tabcapo" at 1 the picker opens on the chapter list, where livro_button sits beside
        // the list.
        prefs.edit().putString("versaob", "apostolica").putInt("tabcapo", 1).commit()
        var activity = open()
        clickIntro(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Without "compra_apostolica" the intro only shows a dialog, and its positive button leads
        // to the subscription screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SubApostolicaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        prefs.edit().putBoolean("compra_apostolica", true).putInt("tabcapo", 1).commit()
        activity = open()
        clickIntro(activity)
        val intro = shadowOf(activity).nextStartedActivity
        assertEquals(IntroCapituloAPOActivity::class.java.name, intro.component?.className)
        // No book was picked, so the intro receives "01O".
        assertEquals("01O", intro.getStringExtra("livro"))
    }

    private fun clickIntro(activity: LivroActivity) {
        val chapters = page(activity)
        assertEquals(ChapterAdapter::class.java, chapters.adapter!!.javaClass)
        (chapters.parent as View).findViewById<Button>(R.id.livro_button).performClick()
    }
}
