/*
 * Public fields read directly by the plan adapters. CategoryAdapter passes position as a colour
 * resource id; PlanAdapter parses background and layers gradient over it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

/**
 * One reading-plan card: icon, background (#RRGGBB), gradient over it, title, description, plan code,
 * position in its arrays, whether the plan has saved progress (completed) and that progress in percent.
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

    public String getTitle() {
        return title;
    }
}
