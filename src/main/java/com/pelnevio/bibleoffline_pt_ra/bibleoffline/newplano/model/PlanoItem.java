/*
 * Carries one item between data, adapters and activities, and as a Parcelable it can travel in an
 * Intent or a Bundle. The Parcel constructor and writeToParcel must list the fields in the same
 * order. The three boxed fields go through writeValue and readValue so that null survives the
 * round trip. The empty constructor and the setters let a mapper or a caller build an item field
 * by field.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a plan day. namecod tells its kind (texto, versiculo, video, imagem) and nota its
 * content: "<book code>_<chapter>_<verse>", a video id or an image URL.
 */
public class PlanoItem implements Parcelable {
    private String name;
    private String namecod;
    private String nota;
    private String tag;
    private String checkboxTAG;
    private Boolean checkboxClick;
    private Integer imgprogress;
    private Integer totalplano;
    private String linkbtn;
    private String titulobtn;
    private String title;

    /**
     * Leaves every field null until it is set.
     */
    public PlanoItem() {
    }

    /**
     * Uses the same order as writeToParcel: five strings, three values, then three strings. Moving
     * a field on one side shifts every field after it.
     */
    protected PlanoItem(Parcel in) {
        name = in.readString();
        namecod = in.readString();
        nota = in.readString();
        tag = in.readString();
        checkboxTAG = in.readString();
        // readValue gives back null when null was written, so an unset checkboxClick stays null
        // rather than becoming false.
        checkboxClick = (Boolean) in.readValue(Boolean.class.getClassLoader());
        imgprogress = (Integer) in.readValue(Integer.class.getClassLoader());
        totalplano = (Integer) in.readValue(Integer.class.getClassLoader());
        linkbtn = in.readString();
        titulobtn = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(namecod);
        dest.writeString(nota);
        dest.writeString(tag);
        dest.writeString(checkboxTAG);
        // writeValue tags the type, so a null Boolean or Integer is written as null, which
        // writeInt could not do.
        dest.writeValue(checkboxClick);
        dest.writeValue(imgprogress);
        dest.writeValue(totalplano);
        dest.writeString(linkbtn);
        dest.writeString(titulobtn);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild items from a Parcel, so the
     * name must not change.
     */
    public static final Creator<PlanoItem> CREATOR = new Creator<PlanoItem>() {
        @Override
        public PlanoItem createFromParcel(Parcel in) {
            return new PlanoItem(in);
        }

        @Override
        public PlanoItem[] newArray(int size) {
            return new PlanoItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamecod() {
        return namecod;
    }

    public void setNamecod(String namecod) {
        this.namecod = namecod;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCheckboxTAG() {
        return checkboxTAG;
    }

    public void setCheckboxTAG(String checkboxTAG) {
        this.checkboxTAG = checkboxTAG;
    }

    public Boolean getCheckboxClick() {
        return checkboxClick;
    }

    /**
     * Kept boxed: null means no state has been stored yet, which DiasPlanoAdapter shows as
     * unchecked.
     */
    public void setCheckboxClick(Boolean checkboxClick) {
        this.checkboxClick = checkboxClick;
    }

    public Integer getImgprogress() {
        return imgprogress;
    }

    public void setImgprogress(Integer imgprogress) {
        this.imgprogress = imgprogress;
    }

    public Integer getTotalplano() {
        return totalplano;
    }

    public void setTotalplano(Integer totalplano) {
        this.totalplano = totalplano;
    }

    public String getLinkbtn() {
        return linkbtn;
    }

    public void setLinkbtn(String linkbtn) {
        this.linkbtn = linkbtn;
    }

    public String getTitulobtn() {
        return titulobtn;
    }

    public void setTitulobtn(String titulobtn) {
        this.titulobtn = titulobtn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
