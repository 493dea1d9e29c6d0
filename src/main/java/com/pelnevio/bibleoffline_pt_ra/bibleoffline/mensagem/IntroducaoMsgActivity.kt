package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import androidx.appcompat.app.AppCompatActivity

/** The introduction to a book in A Mensagem (extra livro). For now it only opens, under its title (the manifest's label). */
class IntroducaoMsgActivity : AppCompatActivity()
