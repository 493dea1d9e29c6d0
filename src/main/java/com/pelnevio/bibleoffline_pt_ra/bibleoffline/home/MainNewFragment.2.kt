package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.bible.app.data.model.ColorButton
import core.bible.app.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseClickListener
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.youtube.player.YouTubeIntents
import java.util.ArrayList

// Fragment that shows the Bible verse list with its notes panel and routes push-notification extras.
class MainNewFragment : Fragment() {

    private var verseCount: Int = 0
    private var hasVerseExtra = false
    private var pageIndex = 0
    private var verses: MutableList<VerseItem>? = null
    private var adapter: VerseAdapter? = null
    private var bookAbbrev: String? = null
    private var chapter = 1
    private var fontIndex = 1
    private var displayMode: Int? = null
    private var pendingRefresh: Boolean? = null
    private var backupManager: BackupManager? = null
    private lateinit var mainView: View
    private var chance = 0
    /**
     * Compared against "niv" and "apostolica" to choose how notes are shown when a verse is
     * toggled.
     */
    private var versionId: String? = "acf"
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var colorButtons = ArrayList<ColorButton?>()
    private var coresText: String? = null
    /**
     * This Handler is bound to the looper of the thread that creates the fragment.
     */
    private val handler = Handler()
    private var context: Context? = null
    private var adLoaded = false
    private var adView: AdView? = null
    private var bookmarked: Boolean? = null
    private lateinit var textnotas: TextView
    private lateinit var scrollnotas: ScrollView
    private var audioReady = false
    private var audioEnabled: Boolean? = null
    lateinit var bookNames: Array<String>

    /**
     * Routes a push notification. "classw" picks a screen to open; without it, "livrow", "capw"
     * and "verw" set the book, chapter and verse. Each handled extra is removed from the
     * activity's intent, and any exception ends handling silently.
     */
    private fun handlePushIntent() {
        try {
            if (activity != null) {
                if (activity?.intent != null) {
                    val extras = activity?.intent?.extras
                    if (extras != null) {
                        Log.v("Push", extras.toString())
                        val stringPush = extras.getString("classw")
                        if (stringPush != null) {
                            Log.v("Push", stringPush)
                            var escolheuMenu: Int
                            // Without preferences the menu style defaults to 1, which navigates
                            // through the nav controller. Any other value selects the item on the
                            // bottom navigation bar instead.
                            if (prefs == null) {
                                escolheuMenu = 1
                            } else {
                                escolheuMenu = prefs!!.getInt("escolheumenu", 1)
                            }
                            // The extra is removed before routing, so handling the same intent
                            // again, for example after the fragment is recreated, does not open
                            // the screen a second time.
                            requireActivity().intent.removeExtra("classw")
                            if (stringPush.contentEquals("nivlivebuy")) {
                                // Both sides are fixed strings, so only the else branch runs in
                                // this build.
                                if ("ru_synodal_1876" == "huaapp") {
                                    startActivity(Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")))
                                } else {
                                    startActivity(Intent(activity, NivLiveBuyActivity::class.java))
                                }
                            } else if (stringPush.contentEquals("devocional")) {
                                startActivity(Intent(activity, DevocionaisActivity::class.java))
                            } else if (stringPush.contentEquals("mapa")) {
                                if ("ru_synodal_1876" == "huaapp") {
                                    startActivity(Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity")))
                                } else {
                                    startActivity(Intent(activity, MapaActivity::class.java))
                                }
                            } else if (stringPush.contentEquals("plano")) {
                                // "plano", "newplano" and "newplanoapo" all lead to the same
                                // destination.
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("newplano")) {
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("newplanoapo")) {
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("lang")) {
                                startActivity(Intent(activity, LangNewActivity::class.java))
                            } else if (stringPush.contentEquals("bookmark")) {
                                startActivity(Intent(activity, CardBookmark::class.java))
                            } else if (stringPush.contentEquals("busca")) {
                                startActivity(Intent(activity, NewBuscaActivity::class.java))
                            } else if (stringPush.contentEquals("dicionario")) {
                                startActivity(Intent(activity, DicionarioActivity::class.java))
                            } else if (stringPush.contentEquals("hinario")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("notes")) {
                                startActivity(Intent(activity, CardNote::class.java))
                            } else if (stringPush.contentEquals("pesquisa")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("splitscreen")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("land")) {
                                startActivity(Intent(activity, SubApostolicaActivity::class.java))
                            } else if (stringPush.contentEquals("meusplanos")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("oracaoapostolica")) {
                                startActivity(Intent(activity, OracaoAPOActivity::class.java))
                            } else if (stringPush.contentEquals("inbox")) {
                                startActivity(Intent(activity, InboxMainActivity::class.java))
                            } else if (stringPush.contentEquals("webview")) {
                                val webuso = extras.getString("urlw")
                                val webtitulo = extras.getString("titlew")
                                if (webuso != null && activity != null) {
                                    if (webuso.contains("applinks.example")) {
                                        // This reuses the activity's own intent. The link becomes
                                        // its data and the push extras are stripped, so the
                                        // restarted activity does not route this push again. The
                                        // activity then finishes and starts over to handle the
                                        // link.
                                        var intent = requireActivity().intent
                                        if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        if (intent != null) intent!!.data = Uri.parse(webuso)
                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        activity?.finish()
                                        startActivity(intent)
                                    } else if (webuso.contains("youtu.be")) {
                                        val youtubeid = webuso.substringAfterLast("/")
                                        val intentyoutube = YouTubeIntents.createPlayVideoIntent(activity, youtubeid)
                                        try {
                                            startActivity(intentyoutube)
                                        } catch (anf: ActivityNotFoundException) {
                                            ResourceUtils.openWebView(activity, webuso, webtitulo)
                                        } catch (ex: Exception) {
                                            ResourceUtils.openWebView(activity, webuso, webtitulo)
                                        }
                                    } else {
                                        ResourceUtils.openWebView(activity, webuso, webtitulo)
                                    }
                                }
                            } else if (stringPush.contentEquals("games")) {
                                startActivity(Intent(activity, GameMainActivity::class.java))
                            } else if (stringPush.contentEquals("profetizando")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "profetizando")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("talmidim")) {
                                startActivity(Intent(activity, TalmidimActivityAnimation::class.java))
                            }  else if (stringPush.contentEquals("miaf")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "miaf")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("lumo")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "lumo")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("nmm")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                // The "nmm" push passes "tab_devocionais_nmn_1" as the type, not
                                // its own key.
                                intent.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(intent)
                            }

                        } else {
                            val chatPushMessageColle = extras.getString("livrow")
                            if (chatPushMessageColle != null) {
                                bookAbbrev = ResourceUtils.toBookName(chatPushMessageColle)
                                requireActivity().intent.removeExtra("livrow")
                            }
                            val comentarioPushColle = extras.getString("capw")
                            if (comentarioPushColle != null) {
                                // Only digits and dots are kept, so "Cap 12" becomes "12". A value
                                // like "cap. 3" becomes ".3", and that or a result with no digits
                                // makes Integer.valueOf throw. The outer catch swallows the error,
                                // so "capw" is not removed and "verw" is never read.
                                val tempcap = comentarioPushColle.replace("[^\\d.]".toRegex(), "")
                                chapter = Integer.valueOf(tempcap)
                                requireActivity().intent.removeExtra("capw")
                            }
                            val versiculoPushColle = extras.getString("verw")
                            if (versiculoPushColle != null) {
                                // Only a verse extra saves the position and opens the Bible
                                // screen; a book or chapter on its own just updates the fields.
                                // Book and chapter are read first, so the three values saved
                                // together come from the same push.
                                hasVerseExtra = true
                                val tempver = versiculoPushColle.replace("[^\\d.]".toRegex(), "")
                                fontIndex = Integer.valueOf(tempver)
                                requireActivity().intent.removeExtra("verw")
                                prefsEditor?.putInt("ver", fontIndex)
                                prefsEditor?.putInt("cap", chapter)
                                prefsEditor?.putString("livro", bookAbbrev)
                                // commit writes synchronously, so the position is stored before
                                // navigating. dataChanged then asks the backup service to back up
                                // the new values.
                                prefsEditor?.commit()
                                backupManager?.dataChanged()
                                NavHostFragment.findNavController(this).navigate(R.id.biblia_menu)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Toggles a verse between expanded (1 in getRadif) and collapsed (0). Expanding shows the
     * notes panel and marks the verse "cinza"; collapsing restores the color saved in preferences.
     * Any exception is only logged, and changes already made stay in place.
     */
    private fun toggleVerse(verseIndex: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0");
        try {
            Log.d("Pergunta", "Cheguei no inicio");
            requireActivity().invalidateOptionsMenu()
            var isExpanded = 0

            if (verseIndex <= verseCount) {

                if (getRadif()[verseIndex] == 1) {
                    // For "niv", collapsing swaps in getNotifications and expanding swaps in
                    // getNotes. Either happens only when the verse has at least one note.
                    if ((versionId!!.contentEquals("niv"))) {
                        if (getNoteCounts()[verseIndex]!! > 0) {
                            verses!![verseIndex].noti = getNotifications()[verseIndex]
                            verses!![verseIndex].notiHTML = HtmlCompat.fromHtml(getNotifications()[verseIndex].toString(), 0)
                        }
                    }
                    // The key uses the 1-based verse number, so index 0 in chapter 3 reads
                    // "cores_<bookKey>_3_1". Collapsing puts the saved color back in place of the
                    // "cinza" highlight.
                    coresText = prefs!!.getString("cores_" + ResourceUtils.bookKey(bookAbbrev) + "_" + chapter + "_" + (verseIndex + 1), "")
                    verses!![verseIndex].cores = coresText
                    verses!![verseIndex].getBookmarkBack = ResourceUtils.bookmarkColor(coresText,context)
                    verses!![verseIndex].getTextColor = ResourceUtils.textColor(coresText,context,displayMode)

                    getRadif()[verseIndex] = 0

                } else {
                    getRadif()[verseIndex] = 1
                    if ((versionId!!.contentEquals("niv"))) {
                        if (getNoteCounts()[verseIndex]!! > 0) {
                            verses!![verseIndex].noti = getNotes()[verseIndex]
                            verses!![verseIndex].notiHTML = HtmlCompat.fromHtml(getNotes()[verseIndex].toString(), 0)
                        }
                    }

                    if ((versionId!!.contentEquals("apostolica"))) {
                        // Without notes access, the panel shows the purchase text in place of the
                        // verse's note.
                        if (ResourceUtils.hasNotesAccess(bookAbbrev,bookmarked)) {
                            textnotas.text = getBookList()[verseIndex]
                        } else {
                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        scrollnotas.scrollTo(0, 0)
                        if (getBookList()[verseIndex] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }

                    showNotesPanel(verseIndex)
                    // The saved color is read before the verse's cores is overwritten with "cinza"
                    // below. This way the selected button reflects the stored color, not the
                    // temporary highlight.
                    coresText = prefs!!.getString("cores_" + ResourceUtils.bookKey(bookAbbrev) + "_" + chapter + "_" + (verseIndex + 1), "")
                    // mark the color button that matches the verse's saved color
                    for (index in 0..colorButtons.size - 1) {
                        colorButtons[index]?.setSelButton(colorButtons[index]?.intCor == ResourceUtils.bookmarkColor(coresText,activity))
                    }

                    mainView.findViewById<RecyclerView>(R.id.colorList).adapter?.notifyDataSetChanged()
                    verses!![verseIndex].cores = "cinza"
                    verses!![verseIndex].getBookmarkBack = ResourceUtils.bookmarkColor(verses!![verseIndex].cores,context)
                    verses!![verseIndex].getTextColor = ResourceUtils.textColor(verses!![verseIndex].cores,context,displayMode)

                }
            }
            adapter!!.notifyDataSetChanged()
            // The color panel stays open while any verse is expanded, so hideContent runs only
            // once none remains.
            if (verseCount > 0) {
                for (i in 0 until verseCount) {
                    if (getRadif()[i] == 1) {
                        isExpanded = 1
                    }
                }
            }
            if (isExpanded == 0) {
                hideContent()
            }
            Log.d("Pergunta", "Cheguei no final");
        } catch (e: Exception) {

            Log.d("Pergunta", "Error pos = "+e.localizedMessage);
        }
    }

    private fun setupAdapter() {
        adapter = VerseAdapter(verses, activity)
        // clickable recyclerview item
        adapter?.setOnVerseClickListener(object :
            VerseClickListener {

            override fun onItemClickListener(position: Int) {
                // NO_POSITION arrives for an item that is no longer bound, such as during removal.
                // Used as an index it would be out of range.
                if (position != RecyclerView.NO_POSITION) {
                    toggleVerse(position)
                }
            }

            // A long press behaves exactly like a tap.
            override fun onItemLongClickListener(position: Int) {
                onItemClickListener(position)
            }

            // Swipes in either direction are ignored.
            override fun onSwipeRightListener(position: Int) {
            }

            override fun onSwipeLeftListener(position: Int) {
            }
        })

        mainView.findViewById<RecyclerView>(R.id.verses).adapter = adapter
    }

    /**
     * Closes the color panel once no verse is expanded. Floating buttons that are GONE get t() and
     * become clickable again; ones already shown are left as they are. The list is then refreshed.
     */
    private fun hideContent() {
        getCoresLayout().visibility = View.GONE
        if ((versionId!!.contentEquals("apostolica"))) {
            scrollnotas.visibility = View.GONE
        }
        if (getFabVol().visibility == View.GONE) {
            getFabVol().t()
            getFabVol().isClickable = true
        }
        if (getFabAva().visibility == View.GONE) {
            getFabAva().t()
            getFabAva().isClickable = true
        }
        updateFabVisibility(true)
        refreshVerses()
    }

    // Reads a position from the verse list's GridLayoutManager; returns 0 on any failure
    private fun getGridSpanCount(): Int {
        try {
            // This cast throws when there is no layout manager or it is not a GridLayoutManager,
            // and the catch then returns 0.
            val gridlayoutManager = mainView.findViewById<RecyclerView>(R.id.verses).layoutManager as GridLayoutManager
            return gridlayoutManager.Y1()
        } catch (r: Exception) {
            return 0
        }
    }

}
