/*
 * Plain holder for one event. Several field names (nome, desc, endereco, url_image, dataini,
 * datafim, freq) match the extras that ShowEventActivity reads.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model;

/** A church event as stored in the database; dataini and datafim in ms, freq 1 = weekly. */
public class EventData {
    public String nome;
    public String desc;
    public String uid;
    public String endereco;
    public long dataini;
    public long datafim;
    public String place_name;
    public String url_image;
    public String place_id;
    public int freq;

    /**
     * No-argument constructor, for code that creates the object first and fills the public fields
     * afterwards.
     */
    public EventData() {
    }

    public EventData(String nome, String desc, String uid, String endereco, long dataini, long datafim,
                     String place_name, String url_image, String place_id, int freq) {
        this.nome = nome;
        this.desc = desc;
        this.uid = uid;
        this.endereco = endereco;
        this.dataini = dataini;
        this.datafim = datafim;
        this.place_name = place_name;
        this.url_image = url_image;
        this.place_id = place_id;
        this.freq = freq;
    }
}
