/*
 * A plain mutable bean, filled by the list screens and read by BookListAdapter at bind time. Every
 * field is null, false or 0 until its setter runs.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

/** One row of BookListAdapter: a book of the book picker or a hymn of the hymnal's title list. */
public class BookModel {
    private String title;
    private BookItem bookItem;
    /**
     * Stored as a byte, so it holds only -128 to 127.
     */
    private byte id;
    /**
     * Joined with progressText on the row's progress line; when both are null that line is hidden.
     */
    private String percentText;
    private String progressText;
    /**
     * Drives the row's activated state.
     */
    private boolean selected;
    private String bookIndex;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BookItem getBookItem() { return bookItem; }
    public void setBookItem(BookItem bookItem) { this.bookItem = bookItem; }
    public byte getId() { return id; }
    public void setId(byte id) { this.id = id; }
    public String getPercentText() { return percentText; }
    public void setPercentText(String percentText) { this.percentText = percentText; }
    public String getProgressText() { return progressText; }
    public void setProgressText(String progressText) { this.progressText = progressText; }
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    /** Book code (e.g. "01O"), kept as the row's tag. */
    public String getBookIndex() { return bookIndex; }
    public void setBookIndex(String bookIndex) { this.bookIndex = bookIndex; }
}
