/*
 * Makes a list of ProgrammaTVTimeline parcelable as one value. The element count is written first,
 * then each entry's seven fields: channel id, start, end, title, sequence, description and
 * details. The Parcel constructor reads the count and rebuilds each entry with the public
 * constructor. This order must match the entry's own writeToParcel and Parcel constructor.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListaProgrammiTVTimeline extends ArrayList<ProgrammaTVTimeline> implements Parcelable {
    public ListaProgrammiTVTimeline() {
    }

    private void readFromParcel(Parcel in) {
        ProgrammaTVTimeline p;
        // Empties the list so it holds only the parcel's entries; a count of 0 gives an empty
        // list.
        this.clear();
        int len = in.readInt();
        for(int i=0;i<len;i++) {
            // Arguments are evaluated left to right, so the reads follow the write order. The two
            // readLong values are autoboxed into the Long parameters.
            p = new ProgrammaTVTimeline(
                    in.readInt(),
                    in.readLong(),
                    in.readLong(),
                    in.readString(),
                    in.readInt(),
                    in.readString(),
                    in.readString()
                    );

            this.add(p);
        }
    }

    protected ListaProgrammiTVTimeline(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = this.size();
        dest.writeInt(size);
        for(int i=0;i<size;i++) {
            ProgrammaTVTimeline p = this.get(i);
            dest.writeInt(p.getChannelId());
            // writeLong takes a primitive long, so the boxed start and end are unboxed here and
            // must both be non-null in every element.
            dest.writeLong(p.getStartMillis());
            dest.writeLong(p.getEndMillis());
            dest.writeString(p.getTitle());
            dest.writeInt(p.getSequence());
            dest.writeString(p.getDescription());
            dest.writeString(p.getDetails());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ListaProgrammiTVTimeline> CREATOR = new Parcelable.Creator<ListaProgrammiTVTimeline>() {
        @Override
        public ListaProgrammiTVTimeline createFromParcel(Parcel source) {
            return new ListaProgrammiTVTimeline(source);
        }

        @Override
        public ListaProgrammiTVTimeline[] newArray(int size) {
            return new ListaProgrammiTVTimeline[size];
        }
    };

}
