/*
 * A mutable holder, filled by the notes screen and read by CardNotesAdapter. Chapter and verse are
 * boxed, so they can be absent.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

/** One card of the notes list: the note text (title), its reference (nota) and the verse it is on. */
public class CardNoteInfo {
    private String title;
    private String nota;
    /**
     * A 0-based book index, turned into a book code with ResourceUtils.bookCodeFromNumber.
     */
    private int book;
    /**
     * A null chapter or verse opens the reader at 1.
     */
    private Integer chapter;
    private Integer verse;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNota() { return nota; }
    public void setNota(String nota) { this.nota = nota; }
    public int getBook() { return book; }
    public void setBook(int book) { this.book = book; }
    public Integer getChapter() { return chapter; }
    public void setChapter(Integer chapter) { this.chapter = chapter; }
    public Integer getVerse() { return verse; }
    public void setVerse(Integer verse) { this.verse = verse; }
}
