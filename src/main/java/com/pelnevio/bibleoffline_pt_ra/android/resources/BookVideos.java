/*
 * With no setter or constructor, video stays null until a reflective mapper fills it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import java.util.List;

/** Remote Config "livro_<code>": the video id of each chapter of a book (index = chapter - 1). */
public class BookVideos {
    private List<String> video;

    public List<String> getVideo() {
        return video;
    }
}
