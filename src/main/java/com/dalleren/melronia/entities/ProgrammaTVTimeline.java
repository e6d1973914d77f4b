/*
 * Holds one timeline entry: channel id, start and end as epoch milliseconds in boxed Longs, title,
 * sequence number, description and details. The entry is parcelable in that field order and also
 * Java-serializable. getTimeKey turns the start into a yyyyMMddHHmm string and appends the
 * sequence number, so entries starting in the same minute are told apart by their sequence.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgrammaTVTimeline implements Parcelable, Serializable {

    private int channelId;
    /**
     * Boxed Long. getTimeKey and writeToParcel unbox it, so it must be non-null before either is
     * called.
     */
    private Long startMillis;
    /**
     * Boxed Long that writeToParcel unboxes, so it must be non-null before parceling.
     */
    private Long endMillis;
    private String title;
    private int sequence;
    private String description;
    private String details;
    /**
     * Created per instance by the field initializer, which runs for every constructor, including
     * the Parcel one. It is not transient, so Java serialization stores it with the entry. It
     * formats in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    public ProgrammaTVTimeline(int channelId, Long startMillis, Long endMillis, String title, int sequence, String description, String details) {
        this.channelId = channelId;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.title = title;
        this.sequence = sequence;
        this.description = description;
        this.details = details;
    }

    // ----------------
    // --- Getters  ---
    // ----------------

    public Long getEndMillis() {
        return endMillis;
    }

    public Long getStartMillis() {
        return startMillis;
    }

    public String getDetails() {
        return details;
    }

    public int getSequence() {
        return sequence;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * The formatted start is followed by the sequence without padding. A start at 20:45 with
     * sequence 3 gives the date digits followed by "20453".
     */
    public String getTimeKey() {
        Date ora = new Date(this.startMillis);
        return dateFormat.format(ora) + this.sequence ;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    // ----------------
    // --- Setters  ---
    // ----------------

    public void setEndMillis(Long endMillis) {
        this.endMillis = endMillis;
    }

    public void setStartMillis(Long startMillis) {
        this.startMillis = startMillis;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    // ---------------------------------
    // --- Methods for Parcelable     ---
    // ---------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor and ListaProgrammiTVTimeline. dateFormat is
        // not written; the initializer recreates it.
        dest.writeInt(this.channelId);
        dest.writeLong(this.startMillis);
        dest.writeLong(this.endMillis);
        dest.writeString(this.title);
        dest.writeInt(this.sequence);
        dest.writeString(this.description);
        dest.writeString(this.details);
    }

    /**
     * Leaves startMillis and endMillis null, so they must be set before getTimeKey or parceling.
     */
    public ProgrammaTVTimeline() {
    }

    /**
     * Reads in writeToParcel order; readLong results are autoboxed into the Long fields.
     */
    protected ProgrammaTVTimeline(Parcel in) {
        this.channelId = in.readInt();
        this.startMillis = in.readLong();
        this.endMillis = in.readLong();
        this.title = in.readString();
        this.sequence = in.readInt();
        this.description = in.readString();
        this.details = in.readString();
    }

    /**
     * Lets Android rebuild an entry, or allocate an array of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<ProgrammaTVTimeline> CREATOR = new Parcelable.Creator<ProgrammaTVTimeline>() {
        @Override
        public ProgrammaTVTimeline createFromParcel(Parcel source) {
            return new ProgrammaTVTimeline(source);
        }

        @Override
        public ProgrammaTVTimeline[] newArray(int size) {
            return new ProgrammaTVTimeline[size];
        }
    };
}
