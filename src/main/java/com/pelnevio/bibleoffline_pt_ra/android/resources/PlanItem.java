package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

/**
 * A card of the plan lists: a plan (icon, background image name, gradient, title, description, code;
 * completed = started, progress = percent of days done) or a category (icon, title, position = colour).
 */
public class PlanItem {
    public Drawable icon;
    public String background;
    public int position;
    public Drawable gradient;
    public String title;
    public String description;
    public String code;
    public boolean completed;
    public int progress;
}
