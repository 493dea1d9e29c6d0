/*
 * Everything is fixed at construction except playImage, which can be flipped later without
 * building a new note. The constructor checks nothing, so any value may be null.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model;

/**
 * One lesson card of a student, as the teacher sees it: the lesson key (videoID), the student's
 * key (commentLabel), the title, the cover image and whether the lesson is open (playImage).
 */
public class LessonNote {
    private final String videoID;
    private final String commentLabel;
    private final String tituloLabel;
    private final String key;
    private final String capaImageURL;
    private boolean playImage;

    public LessonNote(String videoID, String commentLabel, String tituloLabel, String key, String capaImageURL,
                      boolean playImage) {
        this.videoID = videoID;
        this.commentLabel = commentLabel;
        this.tituloLabel = tituloLabel;
        this.key = key;
        this.capaImageURL = capaImageURL;
        this.playImage = playImage;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getCommentLabel() {
        return commentLabel;
    }

    public String getTituloLabel() {
        return tituloLabel;
    }

    public String getKey() {
        return key;
    }

    public String getCapaImageURL() {
        return capaImageURL;
    }

    public boolean getPlayImage() {
        return playImage;
    }

    /**
     * The only setter; a list holding this note sees the new value without replacing the note.
     */
    public void setPlayImage(boolean playImage) {
        this.playImage = playImage;
    }
}
