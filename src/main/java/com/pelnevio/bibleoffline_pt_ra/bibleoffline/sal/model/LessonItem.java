/*
 * Firebase maps a node onto the public fields by name, so a field name must match its database key
 * exactly. A key with no match is skipped, and a missing key leaves the field null, or 0 for cor.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model;

import java.util.Map;

/**
 * A lesson node of the database (question, arguments, answer, a student's task state) and one row
 * of a lesson list, told apart by tipo.
 */
public class LessonItem {
    public String tipo;
    public String script;
    public String imagem;
    public String perguntaAluno;
    public String comentario;
    public String objetivo;
    public String instrucao;
    public String conclusao;
    public String livro;
    public String cap;
    public String ver;
    public String aulakey;
    public String alunokey;
    public String respostakey;
    public int cor;
    public Map<String, String> pergunta;
    public Map<String, String> resposta;
    public Map<String, Object> argumentos;
    public Map<String, Object> aurgumentos;
    public Map<String, Object> verisculos;
    /**
     * Boxed so a missing value stays null. Callers compare with true, so null counts as false.
     */
    public Boolean ativo;
    public Boolean certificado;

    public Boolean getAtivo() {
        return ativo;
    }

    public Boolean getCertificado() {
        return certificado;
    }
}
