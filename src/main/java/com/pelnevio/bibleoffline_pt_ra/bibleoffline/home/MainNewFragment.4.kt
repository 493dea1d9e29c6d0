package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import bibleapp.core.base.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import com.pelnevio.bibleoffline_ru_synodal_1876.R

class MainNewFragment : Fragment() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var displayMode: Int? = null

    private lateinit var mainView: View

    private var hasPremiumAccess: Boolean? = null

    private var versionId = "acf"

    private var bookAbbrev: String? = null
    private var chapter = 1

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()

    lateinit var chapterCounts: Array<Int>
    private var audioEnabled: Boolean? = null

    private var context: Context? = null
    private var analytics: FirebaseAnalytics? = null
    private var locale: String? = null

    private var verses: List<VerseItem>? = null
    private lateinit var timeversesarray: Array<String>
    private var verseCount2 = 0
    private var lastReadPosition = 0

    private var adLoaded = false

    private fun showAudioAnimation() {
        // Every failure is swallowed, including mainView not yet being initialized.
        try {
            Log.v("Marcel", "audioBIGAnimation")
            mainView.findViewById<LinearLayout>(R.id.audioPanel).visibility = View.VISIBLE
            mainView.findViewById<LinearLayout>(R.id.chapterHeader).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.chapterTitle).visibility = View.VISIBLE
            mainView.findViewById<Button>(R.id.chapterButton).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.bookTitle).visibility = View.VISIBLE
            mainView.findViewById<ImageButton>(R.id.copyButton).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.shareButton).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.highlightButton).visibility = View.GONE

            run {
                if (fabAva.visibility == View.VISIBLE) {
                    fabAva.hide()
                }
                if (fabVol.visibility == View.VISIBLE) {
                    fabVol.hide()
                }
                updateFabVisibility(false)
            }

        } catch (e: Exception) {
        }

    }

    /**
     * i1 must be a valid index into verses, and prefsEditor must be set. commit writes
     * synchronously before returning.
     */
    private fun setVerseColor(cores: String, i1: Int) {

        // "transparent" clears the highlight by removing the stored key instead of saving a value.
        // Only real colours are logged to analytics.
        if (cores.contentEquals("transparent")) {
            verses!![i1].cores = "transparent"
            verses!![i1].getBookmarkBack = ResourceUtils.bookmarkBackFor(verses!![i1].cores, context)
            verses!![i1].getTextColor = ResourceUtils.textColorFor(verses!![i1].cores, context, displayMode)
            // The key is "cores_<bookIndex>_<chapter>_<verse>", for example cores_1_3_16 when
            // bookIndex returns 1. The same key is used by put below, so remove and put address
            // one entry.
            prefsEditor!!.remove("cores_" + ResourceUtils.bookIndex(bookAbbrev) + "_" + chapter + "_" + verses!![i1].versiculo)
            prefsEditor!!.commit()
        } else {
            verses!![i1].cores = cores
            verses!![i1].getBookmarkBack = ResourceUtils.bookmarkBackFor(verses!![i1].cores, context)
            verses!![i1].getTextColor = ResourceUtils.textColorFor(verses!![i1].cores, context, displayMode)
            prefsEditor!!.putString("cores_" + ResourceUtils.bookIndex(bookAbbrev) + "_" + chapter + "_" + verses!![i1].versiculo, cores)
            prefsEditor!!.commit()
            try {
                val params = Bundle()
                params.putString("color", cores)
                params.putString("item_id", bookAbbrev.toString() + "_" + chapter + "_" + verses!![i1].versiculo)
                params.putString("versionsid", versionId)
                // An analytics failure is ignored so that the highlight itself is still saved.
                analytics!!.logEvent("highlightverse", params)
            } catch (e: Exception) {
            }

        }

    }

    private fun hideAudioAnimation() {
        // This must run after mainView is assigned. Unlike showAudioAnimation, nothing here
        // catches the lateinit access.
        Log.v("Marcel", "audioCLOSEAnimation")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioPanel).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.audioPanel).visibility = View.GONE
        Log.v("Marcel", "audioCLOSEAnimation GONE")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioPanel).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.chapterHeader).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.chapterTitle).visibility = View.VISIBLE
        mainView.findViewById<Button>(R.id.chapterButton).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.bookTitle).visibility = View.VISIBLE


        mainView.findViewById<ImageButton>(R.id.copyButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.shareButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.highlightButton).visibility = View.GONE

        run {
            // show is called only from GONE, so a fab left INVISIBLE stays hidden.
            if (fabAva.visibility == View.GONE) {
                fabAva.show()
            }
            if (fabVol.visibility == View.GONE) {
                fabVol.show()
            }
            updateFabVisibility(true)
        }

    }

    private fun subscribePushTopics() {
        // A flag that was never stored reads as 1, so every topic group is on by default.
        val mPrefsPushDay = prefs!!.getInt("pushday", 1)
        val mPrefsPushDayF = prefs!!.getInt("pushdayF", 1)
        val mPrefsPlanoF = prefs!!.getInt("pushplanoF", 1)
        val mPrefsDataF = prefs!!.getInt("pushdataF", 1)
        val mPrefsDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val mPrefsPushNewsF = prefs!!.getInt("pushnewsF", 1)
        val hasAp = prefs!!.getBoolean("compra_apostolica", false)

        var lang = ""

        try {
            // Any language code containing "pt" maps to "pt" and everything else to "en". Failures
            // fall back to "pt".
            if (Locale.getDefault().language != null) {
                lang = Locale.getDefault().language
                if (lang.contains("pt")) {
                    lang = "pt"
                } else {
                    lang = "en"
                }
            } else {
                lang = "pt"
            }
        } catch (e: Exception) {
            lang = "pt"
        }


        // This only ever subscribes. Clearing the purchase flag does not remove the topic here.
        if (hasAp) {
            FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica")
        }

        if (mPrefsDomingoF == 1) {
            // Each subscribe is paired with an unsubscribe from the other language, so a locale
            // change moves the device between topics instead of leaving it in both.
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo")
            }
        }
        if (mPrefsDataF == 1) {
            if (lang.contentEquals("pt")) {

                // Build flavour name compared with the "apostolica" flavour
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                }

            } else {

                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                }


            }
        }
        if (mPrefsPlanoF == 1) {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano")
            }
        }
        if (mPrefsPushNewsF == 1) {
            if (lang.contentEquals("pt")) {
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                }
            } else {
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                }
            }
        }
        if (mPrefsPushDay == 1) {


            ResourceUtils.resetVerseDaySchedule()
            val indexS = PreferenceManager.getDefaultSharedPreferences(M())
                    .getString("NEW_verseday_times", "14")

            // A stored value that is not an integer makes Integer.valueOf throw, and nothing in
            // this method catches it. When unset, the default "14" is used.
            ResourceUtils.scheduleVerseDay(ResourceUtils.verseDayTime(Integer.valueOf(indexS!!)))

        }


        if (mPrefsPushDayF == 1) {

            // This is the same reset-and-schedule pair as above, so with both flags at 1 it runs
            // twice in a row.
            ResourceUtils.resetVerseDaySchedule()

            val indexS = PreferenceManager.getDefaultSharedPreferences(M())
                    .getString("NEW_verseday_times", "14")

            ResourceUtils.scheduleVerseDay(ResourceUtils.verseDayTime(Integer.valueOf(indexS!!)))

        }
        // This subscription runs whatever the preference flags say.
        FirebaseMessaging.getInstance().subscribeToTopic("global")

    }


    private fun onSpeakVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekForwardToVerse(fragment.timeversesarray)
    }


    private fun onPlayVersesClick(fragment: MainNewFragment, view: View) {
        fragment.togglePlaybackState(fragment.timeversesarray)
    }


    private fun onReadVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekForwardToVerse(fragment.timeversesarray)
    }


    private fun onStopAudioClick(fragment: MainNewFragment, view: View) {
        fragment.seekBackToVerse(fragment.timeversesarray)
    }

    private fun onShuffleVersesClick(fragment: MainNewFragment, view: View) {
        fragment.togglePlaybackState(fragment.timeversesarray)
    }

    private fun onRepeatVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekBackToVerse(fragment.timeversesarray)
    }

    private fun onAudioButtonClick(fragment: MainNewFragment, view: View) {
        fragment.saveBookmarks()
    }


    private fun onAudioPlayClick(fragment: MainNewFragment, view: View) {
        fragment.openNotesEditor()
    }

    private fun onPauseAudioClick(fragment: MainNewFragment, view: View) {
        fragment.prepareNotesText(true)
    }

    private fun onVerseTouch(fragment: MainNewFragment, view: View, event: MotionEvent): Boolean {
        fragment.seekToProgress(view)
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false
    }

    private fun onBackKeyPressed(fragment: MainNewFragment, view: View, keyCode: Int, event: KeyEvent): Boolean {

        // Only ACTION_UP is handled, so one press (down plus up) pops the history once. Any
        // exception below, such as a missing or malformed entry, is swallowed and nothing further
        // is restored.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            /*
             * Pops the fragment history; when the popped entry was a reading screen,
             * the previous book, chapter and verse are restored from the back stack.
             */
            try {
                val size = fragment.prefs!!.getInt("tfragment_size", 0)
                if (size > 0) {
                    // The decrement is committed before the entry is read, so it sticks even when
                    // the restore below fails. For example, size 4 becomes 3 and entry tfragment_3
                    // is inspected.
                    val fragmentSize = size - 1
                    fragment.prefsEditor!!.putInt("tfragment_size", fragmentSize)
                    fragment.prefsEditor!!.commit()


                    val fragmentString = fragment.prefs!!.getString("tfragment_" + fragmentSize, "Zero")!!
                    if (fragmentString.contains("MainNewFragment")) {

                        // The history is stepped back by two entries and clamped to 0. For
                        // example, backstackkey_size 5 reads backstackkey_3, and size 1 gives -1,
                        // which reads backstackkey_0.
                        val newSizeHistory = fragment.prefs!!.getInt("backstackkey_size", 0) - 2
                        val newSizeHistory1 = if (newSizeHistory > -1) newSizeHistory else 0
                        val backstackStringgo = fragment.prefs!!.getString("backstackkey_" + newSizeHistory1, "falhou")!!
                        // A missing key yields the "falhou" default, which leaves ver, cap and
                        // livro untouched.
                        if (backstackStringgo.contains("falhou")) {

                        } else {

                            if (newSizeHistory1 < 0) {

                            } else {
                                val muodeismo = backstackStringgo

                                val delim = ";"
                                // Entries are "book;chapter;verse". With limit 0 plus
                                // dropLastWhile, a trailing ";" adds no empty field, so "Gn;3;7;"
                                // gives [Gn, 3, 7].
                                val listOfmuodeismo =
                                        Regex(delim).split(muodeismo, 0).dropLastWhile({ it.isEmpty() })


                                val separated = listOfmuodeismo.toTypedArray()

                                val subfragment0book = separated[0]
                                // Fewer than three fields or a non-numeric chapter or verse throws
                                // here, and the outer catch drops the restore.
                                val subfragment1chapter = separated[1].toInt()
                                val subfragment2verse = separated[2].toInt()




                                fragment.prefsEditor!!.putInt("ver", subfragment2verse)
                                fragment.prefsEditor!!.putInt("cap", subfragment1chapter)
                                fragment.prefsEditor!!.putString("livro", subfragment0book)
                                fragment.prefsEditor!!.putInt("backstackkey_size", newSizeHistory1)
                                // All four values go out in one commit, so the restored position
                                // and the new history size are written together.
                                fragment.prefsEditor!!.commit()


                            }


                        }


                    }


                }
            } catch (e: Exception) {
            }

        }
        // The event is never consumed, so default back handling still runs after the prefs are
        // updated.
        return false
    }

    private fun onPlayAudioClick(fragment: MainNewFragment, view: View) {
        fragment.advanceToNextChapter()
    }

}
