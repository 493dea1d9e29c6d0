/*
 * Public fields with no logic, filled by the home screen and read by ImageCardAdapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import android.graphics.drawable.Drawable;

/** One card of the Apostolica home grid: its icon, background colour (#RRGGBB) and title. */
public class MainCardItem {
    public Drawable image_icon;
    public String image_fundo;
    public String string_titulo;
}
