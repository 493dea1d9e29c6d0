/*
 * Holds the preformatted texts and the icon resource that one events-list card shows;
 * EventCardAdapter reads these public fields directly when it binds a card.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model;

/** One card of the events list: name, formatted date, icon, church name and address. */
public class EventCard {
    public String nome;
    public String data;
    public int iconRes;
    public String placeName;
    public String endereco;

    public EventCard(String nome, String data, int iconRes, String placeName, String endereco) {
        this.nome = nome;
        this.data = data;
        this.iconRes = iconRes;
        this.placeName = placeName;
        this.endereco = endereco;
    }
}
