/*
 * Describes one colour button. Its only mutable part is selButton, which marks the chosen button;
 * the colour, name, label and "more" flag are fixed at construction.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

/** One highlight colour button: a named or custom colour, or the "more" entry. */
public class ColorButton {
    private final String nomeCor;
    private final int intCor;
    private final String label;
    private final boolean isMore;
    /**
     * The only field that can change after construction.
     */
    private boolean selButton;

    public ColorButton(String nomeCor, int intCor, String label, boolean isMore, boolean selButton) {
        this.nomeCor = nomeCor;
        this.intCor = intCor;
        this.label = label;
        this.isMore = isMore;
        this.selButton = selButton;
    }

    public String getNomeCor() {
        return nomeCor;
    }

    public int getIntCor() {
        return intCor;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMore() {
        return isMore;
    }

    public boolean getSelButton() {
        return selButton;
    }

    public void setSelButton(boolean selButton) {
        this.selButton = selButton;
    }
}
