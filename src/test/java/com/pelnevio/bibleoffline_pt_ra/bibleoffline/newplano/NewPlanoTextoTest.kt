/*
 * Robolectric tests of NewPlanoTexto, the screen that shows one item of a reading plan as a list
 * of verse rows. The tests open it with the extras a plan screen passes, tap rows to build a
 * selection, and then drive the selection menu (mark, copy, bookmark, note, share). They also
 * cover the commentary gate, chapter audio, the video button, next and previous items, and the
 * toolbar. Results are read back from the "Options" preferences, the intents the screen starts,
 * the alarm manager and the bound AudioPlaybackService. setUp routes the screen's bindService to a
 * service built by the test and makes the screen's AsyncTasks run inline; tearDown removes the
 * audio test's local server and base-URL property.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.FacebookInitProvider
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class NewPlanoTextoTest {
    /**
     * A getter, so every use reads the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
    /**
     * Built by Robolectric in setUp. The screen binds to this same instance, and the audio test
     * hands it the start command directly.
     */
    private lateinit var service: AudioPlaybackService
    /**
     * Set only by the audio test, so tearDown stops it only when it exists.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Android starts the Facebook SDK's init provider (declared in the manifest) with the app; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The screen's tasks run on the calling thread, so their results are there when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        service = Robolectric.setupService(AudioPlaybackService::class.java)
        val intent = Intent(app, AudioPlaybackService::class.java)
        // Without this mapping the screen's bindService would not connect. With it, the screen
        // receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, AudioPlaybackService::class.java), service.onBind(intent))
        // Bible version "acf". It appears in the audio paths and the share lines that the tests
        // check.
        prefs.edit().putString("versaob", "acf").commit()
    }

    @After
    fun tearDown() {
        server?.stop(0)
        // Cleared so a later test does not download from a server that has already stopped.
        System.clearProperty("bibleoffline.baseUrl")
    }

    /**
     * A plan item with only its kind and its reference string set.
     */
    private fun item(namecod: String, nota: String) = PlanoItem().apply { this.namecod = namecod; this.nota = nota }

    // Started as DiasPlanoFragment / ImagemPlanoActivity start it: the plan, the day, the item's position in the
    // day, the plan's day count and the day's items.
    private fun open(items: ArrayList<PlanoItem>, day: Int = 0, position: Int = 0, days: Int = 3): NewPlanoTexto {
        val intent = Intent(app, NewPlanoTexto::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_teste")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, day)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, days)
            .putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, items)
        // setup() runs create, start and resume. idle() then runs what the screen posted while
        // loading the chapter.
        val activity = Robolectric.buildActivity(NewPlanoTexto::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * One "versiculo" item whose reference opens Gênesis chapter 2, with rows 1 to 3 (verses 2 to
     * 4) carrying the audio bar, as the first test asserts.
     */
    private fun openGenesis2() = open(arrayListOf(item("versiculo", "01O_2_2_4")))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(activity: NewPlanoTexto): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out at 1080 by 6000 pixels so that the rows the tests touch are bound
        // to view holders. An unlaid list returns null here, and the callers' !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return list
    }

    /**
     * Positions follow verse numbers minus one: position 0 is verse 1.
     */
    private fun row(activity: NewPlanoTexto, position: Int) = rows(activity).findViewHolderForAdapterPosition(position)!!.itemView

    // A finger tap on a verse row.
    private fun tap(activity: NewPlanoTexto, position: Int) {
        val list = rows(activity)
        val view = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The vertical middle of the row, in list coordinates. x = 100 falls inside the row.
        val y = view.top + view.height / 2f
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, reach the row through the list's own
        // touch handling as a tap rather than a long press. Calling performClick on the row would
        // skip that path.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, y, 0))
        idle()
    }

    private fun click(activity: NewPlanoTexto, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    // The player starts: startService with the "action_play" intent (bindService intents are recorded beside it).
    private fun playIntent(): Intent? =
        generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "action_play" }

    private fun barShown(activity: NewPlanoTexto, position: Int) =
        row(activity, position).findViewById<View>(R.id.rowAudioBar).visibility == View.VISIBLE

    @Test
    fun opensTheItemsPassageWithItsTitlesAndMarksItsVerses() {
        val activity = openGenesis2()
        val first = row(activity, 0)
        assertEquals("Título do capítulo 2 de Gênesis", first.findViewById<TextView>(R.id.rowVerseTitle).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.rowVerseText).text.contains("Texto do versículo 1 do capítulo 2 de Gênesis."))
        // Verses 2 to 4 (rows 1 to 3) carry the bar; verses 1 and 5 do not.
        assertEquals(listOf(false, true, true, true, false), (0 until 5).map { barShown(activity, it) })
        assertEquals(listOf("Gênesis", "2"), bookAndChapter(activity))
    }

    @Test
    fun aSelectedVerseTakesTheColourMarkerPicked() {
        val activity = openGenesis2()
        // Tapping row 1 selects verse 2 and opens the menu.
        tap(activity, 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menuLayout).visibility)
        click(activity, R.id.optionMark)
        val colours = activity.findViewById<RecyclerView>(R.id.recyclerCores)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hscrollcores).visibility)
        // The colour strip is a separate list, so it needs its own measure and layout before its
        // first holder exists.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        colours.layout(0, 0, 1080, 300)
        colours.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "Amarelo"
        idle()
        // The colour is stored under a key ending in chapter 2 and verse 2, and choosing it closes
        // the menu.
        assertEquals("amarelo", prefs.getString("cores_0_2_2", null))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menuLayout).visibility)
    }

    @Test
    fun copyPutsTheSelectedVersesWithTheirLinkOnTheClipboard() {
        val activity = openGenesis2()
        tap(activity, 0)
        // Verses 1 and 3 are selected, so the copied text joins them in verse order after "Gênesis
        // 2:".
        tap(activity, 2)
        click(activity, R.id.optionCopy)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.startsWith("Gênesis 2:1 Texto do versículo 1 do capítulo 2 de Gênesis. 3 Texto do versículo 3"))
        // The last line names version acf, book 01O, chapter 2 and the first selected verse, 1.
        assertTrue(clip, clip.endsWith("\n https://verse-links.example/app/acf/01O/2/1"))
    }

    @Test
    fun bookmarkIsSavedAndUndoRemovesIt() {
        val activity = openGenesis2()
        tap(activity, 2)
        click(activity, R.id.optionFavorite)
        // Defaulting to "" lets startsWith and contains run even when nothing was saved, and the
        // failure message then shows the saved value.
        val bookmark = prefs.getString("bookmark_0_2_3", "")!!
        assertTrue(bookmark, bookmark.startsWith("Gênesis 2: ") && bookmark.contains("3 Texto do versículo 3 do capítulo 2"))
        // The snackbar's undo action removes the key that was just written.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertNull(prefs.getString("bookmark_0_2_3", null))
    }

    @Test
    fun noteOpensTheNoteEditorForTheVerse() {
        val activity = openGenesis2()
        tap(activity, 3)
        click(activity, R.id.optionNote)
        // Row 3 is verse 4. The editor receives the book code, the chapter as an int, the verse as
        // a string, and the plan.
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AnotacoesNew::class.java.name, next.intent.component!!.className)
        assertEquals("01O", next.intent.getStringExtra("livrod"))
        assertEquals(2, next.intent.getIntExtra("capd", 0))
        assertEquals("4", next.intent.getStringExtra("verd"))
        assertEquals("internet_teste", next.intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        // The editor saves the note and answers with the verse: the chapter is read again and shows the note's mark.
        prefs.edit().putString("anotacoes_0_2_4", "Minha anotação").commit()
        // The preference is written before the result is delivered. A result carrying "veredit"
        // makes the screen read the chapter again, so the reload finds the note.
        shadowOf(activity).receiveResult(next.intent, android.app.Activity.RESULT_OK, Intent().putExtra("veredit", 4))
        idle()
        assertEquals(View.VISIBLE, row(activity, 3).findViewById<View>(R.id.rowNoteIcon).visibility)
    }

    private fun share(activity: NewPlanoTexto, option: Int): Intent {
        tap(activity, 0)
        tap(activity, 2)
        click(activity, R.id.optionShare)
        // The share dialog lists the targets, and the option index picks one.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog.listView).performItemClick(option)
        idle()
        // Returns the activity that the chosen target started, one per call.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun shareSendsTheVersesToFacebookWhatsAppAsAnImageOrToAnyApp() {
        val activity = openGenesis2()
        // Android grants the manifest's INTERNET permission at install; Robolectric grants only what a test says.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // Option 0 opens the Facebook SDK's activity.
        val facebook = share(activity, 0)
        assertEquals("com.facebook.FacebookActivity", facebook.component!!.className)
        // Option 1 addresses a single app package, with the verses and the share line as plain
        // text.
        val whatsapp = share(activity, 1)
        assertEquals("com.whatsapp", whatsapp.`package`)
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n https://verses.example/app/acf/01O/2/1"))
        val image = share(activity, 2)
        assertEquals(ShareImageActivity::class.java.name, image.component!!.className)
        // The selected verse numbers, without a leading separator.
        assertEquals("1;3", image.getStringExtra("sver"))
        val chooser = share(activity, 3)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Unlike the copied text, the shared text puts a space after the colon: "Gênesis 2: 1"
        // rather than "Gênesis 2:1".
        assertTrue(text, text.startsWith("Gênesis 2: 1 Texto do versículo 1 do capítulo 2 de Gênesis. 3 Texto do versículo 3"))
    }

    @Test
    fun apostolicaCommentaryStaysClosedWithoutThePurchase() {
        prefs.edit().putString("versaob", "apostolica").commit()
        // Commentary for book 01O is read from this JSON file under the app's files directory.
        // This one holds a single note, for chapter 2 verse 1.
        val notes = File(app.filesDir, "unzipFolder/files/notas/01O.json")
        notes.parentFile!!.mkdirs()
        notes.writeText("""[{"cap":"2","veri":"1","verf":"1","texto":"Comentário do versículo 1."}]""")

        var activity = openGenesis2()
        // Without "compra_apostolica", the buy button shows and the copy-note button stays hidden.
        // Tapping verse 1 then shows the purchase text instead of the note.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabbuy).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabcopiarnota).visibility)
        tap(activity, 0)
        assertEquals(activity.getString(R.string.apobuydialogtext), activity.findViewById<TextView>(R.id.textnotas).text.toString().trim())

        prefs.edit().putBoolean("compra_apostolica", true).commit()
        // The screen is reopened because the purchase flag is read when the screen opens.
        activity = openGenesis2()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabcopiarnota).visibility)
        tap(activity, 0)
        // The note shows its first verse, " : ", and then its text.
        assertEquals("1 : Comentário do versículo 1.", activity.findViewById<TextView>(R.id.textnotas).text.toString())
    }

    @Test
    fun chapterAudioIsDownloadedThenPlayedFollowingTheVersesAtTheChosenSpeed() {
        val mp3 = ByteArray(4096) { it.toByte() }
        // Port 0 lets the system pick a free port. The handler answers the chapter's audio path
        // with the 4096 test bytes.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/audio/acf/16/01O_2.mp3") { ex ->
                ex.sendResponseHeaders(200, mp3.size.toLong()); ex.responseBody.use { it.write(mp3) }
            }
            start()
        }
        // Points the screen's downloads at the local server. tearDown clears the property again.
        System.setProperty("bibleoffline.baseUrl", "http://127.0.0.1:" + server!!.address.port)
        // Where the screen is expected to save the download: the app's external files directory,
        // then the package name, the version and the chapter file.
        val file = File(app.getExternalFilesDir(null), app.packageName + "/acf/mp3/01O_2.mp3")
        // Robolectric needs metadata and media info registered for this exact file. The album
        // field holds the comma list that the highlighted rows follow. The player reports a 12000
        // ms duration and no preparation delay.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
            MediaMetadataRetriever.METADATA_KEY_ALBUM, "2.0,4.0,6.0,8.0,10.0")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(12000, 0))

        val activity = openGenesis2()
        shadowOf(activity).clickMenuItem(R.id.imageaudio)
        idle()
        // The first time, the storage permission is asked for (request 0); once the user grants it, the audio comes.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(0, request.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The grant is reported straight to the screen, as if the user had answered the dialog.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // Because the executor runs inline, the download has already finished here, byte for byte.
        assertTrue(mp3.contentEquals(file.readBytes()))
        val start = playIntent()!!
        // The service receives the file path relative to the external files directory. The extras
        // "01O" and "1" carry the book and the chapter.
        assertEquals("/" + app.packageName + "/acf/mp3/01O_2.mp3", start.getStringExtra("audio_url"))
        assertEquals("01O", start.getStringExtra("01O"))
        assertEquals(2, start.getIntExtra("1", 0))
        // Robolectric records startService without calling the service, so the test delivers the
        // intent itself.
        service.onStartCommand(start, 0, 1)
        // Advances the paused clock by 1000 ms. Playback is running, and row 0 (verse 1) carries
        // the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(service.isPlaying)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.audioExpandedLayout).visibility)
        assertEquals(listOf(true, false), listOf(barShown(activity, 0), barShown(activity, 1)))
        // After 2000 ms more (3000 ms in all), the bar has moved to row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf(false, true), listOf(barShown(activity, 0), barShown(activity, 1)))

        val speed = activity.findViewById<Button>(R.id.player_speed)
        assertEquals("1.00x", speed.text.toString())
        // One click steps the speed from 1.00x to 1.25x and stores the new value.
        speed.performClick()
        assertEquals("1.25x", speed.text.toString())
        assertEquals(1.25f, prefs.getFloat("speed_tipo", 0f))

        // The bar shown follows playback: its seek bar moves; play/pause pauses and then offers "play".
        assertTrue(activity.findViewById<SeekBar>(R.id.player_seekbar).progress > 0)
        val playPause = activity.findViewById<ImageButton>(R.id.player_play_pause)
        playPause.performClick()
        assertFalse(service.isPlaying)
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(playPause.drawable).createdFromResId)
        // Collapsed, then closed: the player goes.
        click(activity, R.id.player_collapse)
        click(activity, R.id.resInfoLayout)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.audioExpandedLayout).visibility)
    }

    @Test
    fun nivAudioOutsideTheFreeBooksAsksForThePurchase() {
        prefs.edit().putString("versaob", "niv").commit()
        // The permission is granted up front, so the audio item goes straight to the purchase
        // check without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = open(arrayListOf(item("versiculo", "02O_1")))
        shadowOf(activity).clickMenuItem(R.id.imageaudio)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.nivbuydialogtext), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No play intent is started while the purchase dialog is open.
        assertNull(playIntent())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(NivLiveBuyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theVideoButtonOpensTheChaptersVideoFromRemoteConfig() {
        // Defaults keyed by book code, each a JSON object with a list of videos.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("livro_01O" to """{"video":["abc","def"]}"""))
        // setDefaultsAsync completes through the main looper. Idling applies the defaults before
        // the screen reads them.
        idle()
        val activity = openGenesis2()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fabvideo).visibility)
        click(activity, R.id.fabvideo)
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        // Chapter 2 takes the list's second entry, "def".
        assertTrue(video.dataString!!, video.dataString!!.endsWith("def"))
    }

    @Test
    fun nextMarksTheItemDoneAndOpensTheNextItemAndPreviousGoesBack() {
        val items = arrayListOf(item("versiculo", "01O_2_2_4"), item("versiculo", "01O_3"))
        var activity = open(items, day = 1, position = 0, days = 3)
        // The previous button is hidden on the first item of a day.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabvol).visibility)
        click(activity, R.id.fabava)
        // The done flag is keyed by plan, day and item position.
        assertTrue(prefs.getBoolean("internet_teste_1_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, next.component!!.className)
        // The next screen gets the same day, position 1 and the same list, and the current screen
        // finishes.
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, -1))
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
        assertEquals(2, next.getParcelableArrayListExtra<PlanoItem>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)!!.size)
        assertTrue(activity.isFinishing)

        activity = open(items, day = 1, position = 1, days = 3)
        click(activity, R.id.fabvol)
        val back = shadowOf(activity).nextStartedActivity
        assertEquals(0, back.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
        // Going back from position 1 opens position 0 and carries the day count along.
        assertEquals(3, back.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, -1))
    }

    private val alarms get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // The daily reminder as ReflexaoTextoActivityAnimation / BoasVindasAnimation schedule it for a plan.
    private fun scheduleReminder(plan: String) {
        // The app can cancel this alarm only with an equal PendingIntent, meaning the same request
        // code (the plan key's hashCode) and an intent for the same receiver.
        val reminder = PendingIntent.getBroadcast(app, plan.hashCode(), Intent(app, Notification_Plano_Receiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, reminder)
    }

    private fun bookAndChapter(activity: NewPlanoTexto): List<String> {
        // Book and chapter are the texts of buttons inside two toolbar menu action views.
        val menu = shadowOf(activity).optionsMenu
        return listOf(menu.findItem(R.id.bible_livros).actionView!!.findViewById<Button>(R.id.bible_mode_livro).text.toString(),
            menu.findItem(R.id.bible_cap).actionView!!.findViewById<Button>(R.id.bible_mode_cap).text.toString())
    }

    @Test
    fun finishingTheLastItemOfTheLastDayCancelsThePlanReminder() {
        scheduleReminder("internet_teste")
        val items = arrayListOf(item("versiculo", "01O_1"))
        // The items came with the day count (3): day 1 is not the last one.
        var activity = open(items, day = 1, position = 0, days = 3)
        click(activity, R.id.fabava)
        // The reminder stays scheduled after day 1.
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
        assertTrue(activity.isFinishing)

        // Day index 2 is the last of three days, so finishing its only item cancels the reminder.
        activity = open(items, day = 2, position = 0, days = 3)
        click(activity, R.id.fabava)
        assertTrue(prefs.getBoolean("internet_teste_2_0", false))
        assertTrue(shadowOf(alarms).scheduledAlarms.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aResourcePlanDayReadsItsEntriesInTurnAndItsLastDayCancelsTheReminder() {
        scheduleReminder("conhecendojesus")
        // Started as ReflexaoTextoActivityAnimation.openPlan starts it: the plan's array, the day and its first item.
        fun openDay(day: Int, position: Int = 0): NewPlanoTexto {
            val intent = Intent(app, NewPlanoTexto::class.java)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "conhecendojesus")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, day)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position)
            return Robolectric.buildActivity(NewPlanoTexto::class.java, intent).setup().get().also { idle() }
        }
        var activity = openDay(1) // "40N_1;42N_2"
        assertEquals(listOf("Mateus", "1"), bookAndChapter(activity))
        click(activity, R.id.fabava)
        assertTrue(prefs.getBoolean("conhecendojesus_1_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))

        // The second entry of day 1, opened at position 1.
        activity = openDay(1, 1)
        assertEquals(listOf("Lucas", "2"), bookAndChapter(activity))
        click(activity, R.id.fabava)
        // This is the last item of day 1 but not of the plan, so the reminder stays.
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)

        activity = openDay(2) // the array's last entry: the plan's last day
        click(activity, R.id.fabava)
        assertTrue(shadowOf(alarms).scheduledAlarms.isEmpty())
    }

    @Test
    fun toolbarOpensTheFontScreenAndTheBannerShowsOnlyWithoutTheNoAdsPurchase() {
        // Font size 22 and font type 2 are stored before the screen opens.
        prefs.edit().putFloat("fonte", 22f).putInt("fonte_tipo", 2).commit()
        var activity = openGenesis2()
        val menu = shadowOf(activity).optionsMenu
        // The search and version-change items are hidden on this screen.
        assertFalse(menu.findItem(R.id.imagebusca).isVisible)
        assertFalse(menu.findItem(R.id.changeVer).isVisible)
        shadowOf(activity).clickMenuItem(R.id.changeFont)
        val font = shadowOf(activity).nextStartedActivity
        assertEquals(FontMainActivity::class.java.name, font.component!!.className)
        // The font screen starts from the values the reader shows.
        assertEquals(22f, font.getFloatExtra(ReflexaoTextoActivityAnimation.KEY_FONT_SIZE, 0f))
        assertEquals(2, font.getIntExtra(ReflexaoTextoActivityAnimation.KEY_FONT_NAME, -1))
        val ads = activity.findViewById<FrameLayout>(R.id.adContainer)
        // The banner is the first child of adContainer, created with the unit id from
        // banner_principal.
        assertEquals(activity.getString(R.string.banner_principal), (ads.getChildAt(0) as AdView).adUnitId)

        prefs.edit().putBoolean("compra_noads", true).commit()
        activity = openGenesis2()
        // With "compra_noads" set, the reopened screen hides the ad container.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adContainer).visibility)
    }
}
