package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.showBookIntroduction

/** The introduction to a book in A Mensagem (extra livro). */
class IntroducaoMsgActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBookIntroduction(this)
    }
}
