/*
 * Makes a list of ProgrammaTV parcelable as one value. The element count is written first, then
 * each programme's 28 fields. The Parcel constructor reads the count and rebuilds every programme
 * through ProgrammaTV's full constructor. The write sequence uses getters whose names differ from
 * the fields, yet it still follows field declaration order, so it matches what
 * ProgrammaTV.writeToParcel produces field for field.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListaProgrammiTV extends ArrayList<ProgrammaTV> implements Parcelable {
    public ListaProgrammiTV() {
    }

    private void readFromParcel(Parcel in) {
        ProgrammaTV p;
        // Empties the list so that it holds only the programmes from the parcel.
        this.clear();
        // The element count comes first; a count of 0 gives an empty list.
        int len = in.readInt();
        for(int i=0;i<len;i++) {
            // Java evaluates arguments left to right, so the 28 reads fill the constructor
            // parameters in field order. The thirteenth read is kind, taken as the first character
            // of a string.
            p = new ProgrammaTV(
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readInt(),
                    in.readString().charAt(0),
                    in.readInt(),
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readFloat(),
                    in.readString(),
                    in.readString(),
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readFloat(),
                    in.readString()
                    );

            this.add(p);
        }
    }

    protected ListaProgrammiTV(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = this.size();
        dest.writeInt(size);
        for(int i=0;i<size;i++) {
            ProgrammaTV p = this.get(i);
            // Getter names differ from the fields they read: getEndDate is channelName,
            // getProgramType is channelCode, getWebLink is description, getImageLink is
            // shortDescription, getDescription is imageUrl and getChannelId is duration. Together
            // the calls still write the fields in declaration order.
            dest.writeInt(p.getId());
            dest.writeString(p.getStartTime());
            dest.writeString(p.getEndTime());
            dest.writeString(p.getDate());
            dest.writeString(p.getEndDate());
            dest.writeString(p.getProgramType());
            dest.writeString(p.getCategory());
            dest.writeString(p.getTitle());
            dest.writeString(p.getWebLink());
            dest.writeString(p.getImageLink());
            dest.writeString(p.getDescription());
            dest.writeInt(p.getChannelId());
            // kind goes out as a one-character string, so charAt(0) on the read side always finds
            // a character.
            dest.writeString(Character.toString(p.getKind()));
            dest.writeInt(p.getEpisodeId());
            dest.writeInt(p.getEpisodeCount());
            dest.writeString(p.getMymoviesLink());
            dest.writeString(p.getFavoritePosition());
            dest.writeFloat(p.getRating());
            // getOriginalTitles reads cast, getCast reads credits, getTrailerLink reads
            // originalTitle, getPosterLink reads note and getCountry reads audio, keeping
            // declaration order.
            dest.writeString(p.getOriginalTitles());
            dest.writeString(p.getGenre());
            dest.writeInt(p.getYear());
            dest.writeString(p.getDirector());
            dest.writeString(p.getCast());
            dest.writeString(p.getTrailerLink());
            dest.writeString(p.getPosterLink());
            dest.writeString(p.getCountry());
            dest.writeFloat(p.getImdbRating());
            dest.writeString(p.getImdbKey());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ListaProgrammiTV> CREATOR = new Parcelable.Creator<ListaProgrammiTV>() {
        @Override
        public ListaProgrammiTV createFromParcel(Parcel source) {
            return new ListaProgrammiTV(source);
        }

        @Override
        public ListaProgrammiTV[] newArray(int size) {
            return new ListaProgrammiTV[size];
        }
    };

}
