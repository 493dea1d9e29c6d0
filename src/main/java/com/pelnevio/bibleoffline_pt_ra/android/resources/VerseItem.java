/*
 * A plain holder of public, mutable fields with no constructor or logic. Whoever builds a chapter
 * list fills it, and unset fields keep Java defaults: null for objects and boxed numbers, 0 for
 * ints, false for booleans.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.Typeface;
import android.text.Spanned;
import android.widget.LinearLayout;

/**
 * One row of a chapter list: a verse, or the "mark as read", NVT link, ad, audio copyright or
 * copyright row that follows the verses (told apart by read, nvt, publicidade, audiocopy and
 * copyright).
 */
public class VerseItem {
    public String versiculo;
    public String texto;
    /**
     * Text and its Spanned form are stored separately (texto/textoHTML, noti/notiHTML). Nothing
     * here keeps each pair in step.
     */
    public Spanned textoHTML;
    public Typeface tyfontes;
    /** Colour mode of the screen. */
    public Integer modo;
    /** Visibility of the verse's audio bar (View.VISIBLE, INVISIBLE or GONE). */
    public int audiobar;
    /**
     * Boxed, like modo, cap and notc, so it can be null. Unboxing an unset value throws a
     * NullPointerException.
     */
    public Float fonte;
    public Integer cap;
    /** Book code. */
    public String livro;
    /** Bible version. */
    public String linguaBan;
    public int visibilidade;
    /** Apostolica extras, set on the first verse only. */
    public boolean personagens;
    public boolean estudos;
    public boolean ofertas;
    public LinearLayout tup;
    /** Highlight colour name or custom colour code. */
    public String cores;
    public String anotacoes;
    /** Number of footnotes in the verse. */
    public Integer notc;
    public String rver;
    /** The verse as shown, with its number and notes. */
    public String noti;
    public Spanned notiHTML;
    public String titulo;
    public boolean copyright;
    public boolean read;
    public boolean nvt;
    public boolean publicidade;
    public boolean audiocopy;
    public int corAccent;
    public int getBookmarkBack;
    public int getTextColor;
    /** Pref key of the chapter's read flag; on the NVT row, the link. */
    public String readkey;
    public String readtotalkey;
    public boolean readchapter;
}
