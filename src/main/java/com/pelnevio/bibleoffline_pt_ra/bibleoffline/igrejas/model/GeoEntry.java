/*
 * Plain holder of one key and a latitude/longitude pair, filled field by field.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model;

/** An event key found by the location query, with its position. */
public class GeoEntry {
    public String key;
    public double lat;
    public double lon;
}
