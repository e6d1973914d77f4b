package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Channel entry. The field order in writeToParcel and Canale(Parcel) must match, and ListaCanali
 * parcels the same fields in the same order on its own.
 */
public class Canale implements Parcelable, Serializable {
    private int id;
    private String name;
    private String title;
    private String group;
    private int position;
    private String type;
    private int order;
    private String logo;
    private String url;
    private boolean favorite;
    private String epg;
    private String description;

    /**
     * The parameter order follows the parcel field order, which ListaCanali relies on when it
     * builds channels straight from a parcel.
     */
    public Canale(int id, String name, String title, String group, int position, String type, int order, String logo, String url, boolean favorite, String epg, String description) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.group = group;
        this.position = position;
        this.type = type;
        this.order = order;
        this.logo = logo;
        this.url = url;
        this.favorite = favorite;
        this.epg = epg;
        this.description = description;
    }

    // ----------------
    // --- Getters  ---
    // ----------------

    public String getDescription() {
        return description;
    }

    public String getTitle() {return title;}

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getEpg() {
        return epg;
    }

    public int getOrder() {
        return order;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    // ----------------
    // --- Setters  ---
    // ----------------
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.group);
        dest.writeInt(this.position);
        dest.writeString(this.type);
        dest.writeInt(this.order);
        dest.writeString(this.logo);
        dest.writeString(this.url);
        // The boolean is stored as one byte, 1 for true. Reading treats any non-zero byte as true.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.epg);
        dest.writeString(this.description);
    }

    /**
     * Leaves every field at its default: strings null, ints 0, favorite false.
     */
    public Canale() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding a field means changing
     * both methods, and ListaCanali as well.
     */
    protected Canale(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.group = in.readString();
        this.position = in.readInt();
        this.type = in.readString();
        this.order = in.readInt();
        this.logo = in.readString();
        this.url = in.readString();
        this.favorite = in.readByte() != 0;
        this.epg = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<Canale> CREATOR = new Parcelable.Creator<Canale>() {
        @Override
        public Canale createFromParcel(Parcel source) {
            return new Canale(source);
        }

        @Override
        public Canale[] newArray(int size) {
            return new Canale[size];
        }
    };
}
