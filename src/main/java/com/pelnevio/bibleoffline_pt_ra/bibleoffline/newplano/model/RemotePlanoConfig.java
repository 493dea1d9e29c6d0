/*
 * Has no setters and no constructor, so a parser must set its private fields by name through
 * reflection. Each getter returns the stored list itself, or null when the config lacked that key.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model;

import java.util.List;

/**
 * Remote Config "planos_online_destaque" (codes, featured, day counts, categories) and
 * "planos_online_texto" (titles, descriptions, category names): index-aligned lists.
 */
public class RemotePlanoConfig {
    private List<String> string_cod;
    private List<String> destaque;
    /**
     * The only Integer list. Entry i is read together with string_cod entry i, so callers should
     * keep i within the shortest list.
     */
    private List<Integer> date_cod;
    private List<String> cat_list;
    private List<String> cat_cod;
    private List<String> string_titulo;
    private List<String> string_descricao;
    private List<String> string_cat;

    public List<String> getString_cod() {
        return string_cod;
    }

    public List<String> getDestaque() {
        return destaque;
    }

    public List<Integer> getDate_cod() {
        return date_cod;
    }

    public List<String> getCat_list() {
        return cat_list;
    }

    public List<String> getCat_cod() {
        return cat_cod;
    }

    public List<String> getString_titulo() {
        return string_titulo;
    }

    public List<String> getString_descricao() {
        return string_descricao;
    }

    public List<String> getString_cat() {
        return string_cat;
    }
}
