/*
 * A plain holder with public, mutable fields and no constructor, so each field is null until it is
 * assigned.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model;

/** A student of the lessons, as stored in the database; key is the node's key. */
public class UserNote {
    public String key;
    public Boolean cancelado;
    public String displayName;
    public String photoURL;
}
