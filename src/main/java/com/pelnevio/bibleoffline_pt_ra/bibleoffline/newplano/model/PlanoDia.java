/*
 * A bean that the Firestore mapper fills by matching the field names of a day document. Each map
 * holds one item's fields as the document gives them, and a line the document lacks stays null.
 * Readers must treat a null line as absent, not as an empty item.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model;

import java.util.HashMap;

/** Firestore document planos/<code>/dias/<NNN>: the day's items, one map per line (linha00 … linha15). */
public class PlanoDia {
    /**
     * There are sixteen fixed slots, so a day holds at most sixteen items; a linha16 in the
     * document would have no field to land in.
     */
    public HashMap<String, Object> linha00;
    public HashMap<String, Object> linha01;
    public HashMap<String, Object> linha02;
    public HashMap<String, Object> linha03;
    public HashMap<String, Object> linha04;
    public HashMap<String, Object> linha05;
    public HashMap<String, Object> linha06;
    public HashMap<String, Object> linha07;
    public HashMap<String, Object> linha08;
    public HashMap<String, Object> linha09;
    public HashMap<String, Object> linha10;
    public HashMap<String, Object> linha11;
    public HashMap<String, Object> linha12;
    public HashMap<String, Object> linha13;
    public HashMap<String, Object> linha14;
    public HashMap<String, Object> linha15;

    /**
     * Each getter hands out the stored map itself, so changes a caller makes to it show in this
     * object.
     */
    public HashMap<String, Object> getLinha00() {
        return linha00;
    }

    public HashMap<String, Object> getLinha01() {
        return linha01;
    }

    public HashMap<String, Object> getLinha02() {
        return linha02;
    }

    public HashMap<String, Object> getLinha03() {
        return linha03;
    }

    public HashMap<String, Object> getLinha04() {
        return linha04;
    }

    public HashMap<String, Object> getLinha05() {
        return linha05;
    }

    public HashMap<String, Object> getLinha06() {
        return linha06;
    }

    public HashMap<String, Object> getLinha07() {
        return linha07;
    }

    public HashMap<String, Object> getLinha08() {
        return linha08;
    }

    public HashMap<String, Object> getLinha09() {
        return linha09;
    }

    public HashMap<String, Object> getLinha10() {
        return linha10;
    }

    public HashMap<String, Object> getLinha11() {
        return linha11;
    }

    public HashMap<String, Object> getLinha12() {
        return linha12;
    }

    public HashMap<String, Object> getLinha13() {
        return linha13;
    }

    public HashMap<String, Object> getLinha14() {
        return linha14;
    }

    public HashMap<String, Object> getLinha15() {
        return linha15;
    }
}
