/*
 * Reads the devotional cards from Firebase Remote Config and shows them in a vertical RecyclerView
 * through NotesAdapter. Nothing is fetched or activated here, so the list reflects the values
 * already activated. A key with no value gives an empty string, and so no cards. Taps pass the
 * card's link and comment to ResourceUtils.openUrl.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.NotesAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.model.Highlight
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The devotionals: the cards of Remote Config "devocionais" (a JSON list of {comment, link, tipo},
 * read the way the plan lists are read: an empty value gives no cards). A tap opens the card's
 * link in the app's web screen.
 */
class DevocionaisActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val modo = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // The theme must be set before setContentView; modo 0 keeps the theme declared for the
        // activity.
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, true))
        setContentView(R.layout.activity_devocionais)

        val json = FirebaseRemoteConfig.getInstance().getString("devocionais")
        // Gson maps each JSON object onto Highlight's comment, link and tipo fields.
        val cards = if (json.isEmpty()) emptyList() else Gson().fromJson(json, Array<Highlight>::class.java).toList()
        val list = findViewById<RecyclerView>(R.id.devocionaisList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = NotesAdapter(cards, this) { card, _ -> ResourceUtils.openUrl(this, card.link, card.comment) }
    }
}
