/*
 * Makes a whole list of Canale parcelable as one value. writeToParcel writes the element count,
 * then each channel's twelve fields through its getters. The Parcel constructor reads the count
 * and rebuilds each channel with Canale's public constructor. Reads and writes must stay in step
 * field by field, following the field order of Canale's own parcel form.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListaCanali extends ArrayList<Canale> implements Parcelable {
    public ListaCanali() {
    }

    private void readFromParcel(Parcel in) {
        Canale c;
        // Empties the list so that it holds only the channels from the parcel.
        this.clear();
        // The element count comes first; a count of 0 gives an empty list.
        int len = in.readInt();
        for(int i=0;i<len;i++) {
            // Java evaluates arguments left to right, so each read lands on the parameter in the
            // same position: id, name, title, group, position, type, order, logo, url, favorite,
            // epg, description.
            c = new Canale(
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readInt(),
                    in.readString(),
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readByte() != 0,
                    in.readString(),
                    in.readString()
            );

            this.add(c);
        }
    }

    protected ListaCanali(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = this.size();
        dest.writeInt(size);
        for(int i=0;i<size;i++) {
            Canale c = this.get(i);
            // These getters read exactly those fields in that order (getLcn is position, getZone
            // is logo, getColor is description), which matches the reads above.
            dest.writeInt(c.getId());
            dest.writeString(c.getName());
            dest.writeString(c.getTitle());
            dest.writeString(c.getGroup());
            dest.writeInt(c.getLcn());
            dest.writeString(c.getLcnExtra());
            dest.writeInt(c.getSatCh());
            dest.writeString(c.getZone());
            dest.writeString(c.getLiveUrl());
            // Written as 1 or 0; the reader treats any nonzero byte as true.
            dest.writeByte(c.isOutOfZone()?(byte)1:(byte)0);
            dest.writeString(c.getFavoritePosition());
            dest.writeString(c.getColor());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ListaCanali> CREATOR = new Parcelable.Creator<ListaCanali>() {
        @Override
        public ListaCanali createFromParcel(Parcel source) {
            return new ListaCanali(source);
        }

        @Override
        public ListaCanali[] newArray(int size) {
            return new ListaCanali[size];
        }
    };
}
