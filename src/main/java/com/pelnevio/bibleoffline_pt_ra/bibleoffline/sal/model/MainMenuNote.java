/*
 * Holds one menu entry that cannot change: the constructor sets all three values once, and the
 * getters only return them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model;

/** One entry of the lessons main menu: a drawable id (-1 when none), a title and a description. */
public class MainMenuNote {
    private final Integer imageInt;
    private final String titleLabel;
    private final String description;

    public MainMenuNote(Integer imageInt, String titleLabel, String description) {
        this.imageInt = imageInt;
        this.titleLabel = titleLabel;
        this.description = description;
    }

    public Integer getImageInt() {
        return imageInt;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    public String getDescription() {
        return description;
    }
}
