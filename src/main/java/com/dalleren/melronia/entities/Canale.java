/*
 * Holds one channel entry as twelve fields. An entry can be built through the full constructor,
 * through the empty constructor plus setters, or from a Parcel via CREATOR. Most accessors have
 * names unlike the fields they touch: getLcn reads position, getColor reads description and
 * isOutOfZone reads favorite. Code that maps accessors to the parcel layout must therefore go by
 * field, not by accessor name.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Channel entry. The field order in writeToParcel and Canale(Parcel) must match, and ListaCanali
 * parcels the same fields in the same order on its own. The channel cache is stored
 * Java-serialized: the field names and serialVersionUID are that stored form.
 */
public class Canale implements Parcelable, Serializable {
    private static final long serialVersionUID = 3833651912257967978L;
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
     * Each parameter goes to the same-named field. The accessors for position, type, order, logo,
     * favorite, epg and description are getLcn, getLcnExtra, getSatCh, getZone, isOutOfZone,
     * getFavoritePosition and getColor, and the matching setters.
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

    public String getColor() {
        // The colour accessors read and write the description field.
        return description;
    }

    public String getTitle() {return title;}

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public int getLcn() {
        return position;
    }

    public String getLcnExtra() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFavoritePosition() {
        return epg;
    }

    public int getSatCh() {
        return order;
    }

    public String getLiveUrl() {
        return url;
    }

    public String getZone() {
        return logo;
    }

    public boolean isOutOfZone() {
        return favorite;
    }

    // ----------------
    // --- Setters  ---
    // ----------------
    public void setColor(String color) {
        this.description = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOutOfZone(boolean outOfZone) {
        this.favorite = outOfZone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLcn(int lcn) {
        this.position = lcn;
    }

    public void setLcnExtra(String lcnExtra) {
        this.type = lcnExtra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavoritePosition(String favoritePosition) {
        this.epg = favoritePosition;
    }

    public void setSatCh(int satCh) {
        this.order = satCh;
    }

    public void setLiveUrl(String liveUrl) {
        this.url = liveUrl;
    }

    public void setZone(String zone) {
        this.logo = zone;
    }


    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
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
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.epg);
        dest.writeString(this.description);
    }

    /**
     * Leaves the ints at 0, the strings null and favorite false, ready for filling through
     * setters.
     */
    public Canale() {
    }

    /**
     * Reads in the exact write order; any nonzero byte becomes favorite = true.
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

    /**
     * Lets Android rebuild a Canale, or allocate an array of them, from a Parcel through the
     * protected constructor.
     */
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
