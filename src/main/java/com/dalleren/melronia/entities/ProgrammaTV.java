/*
 * Holds one TV programme as 28 fields, filled through the full constructor, the empty constructor
 * plus setters, or a Parcel. Many accessors reach fields with other names: getChannelId reads
 * duration, getDescription reads imageUrl and getWebLink reads description. Constructor and parcel
 * order follow the field names, while callers use the accessor names. Two derived keys combine
 * date, startTime and duration, one as an int (getNumericId) and one as a string
 * (getCompositeKey). Both need date and startTime set first.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * TV programme. Both the Parcel constructor and ListaProgrammiTV depend on the exact order in
 * which fields are written. Reminders are stored Java-serialized: the field names and
 * serialVersionUID are that stored form, so the fields keep the names of the saved files.
 */
public class ProgrammaTV implements Parcelable, Serializable {
    private static final long serialVersionUID = -6727582903161356167L;

    private int id;
    private String startTime;
    private String endTime;
    private String date;
    /**
     * Read and written through getEndDate and setEndDate.
     */
    private String channelName;
    /**
     * Read and written through getProgramType and setProgramType.
     */
    private String channelCode;
    private String category;
    private String title;
    /**
     * Read and written through getWebLink and setWebLink.
     */
    private String description;
    /**
     * Read and written through getImageLink and setImageLink.
     */
    private String shortDescription;
    /**
     * Read and written through getDescription and setDescription.
     */
    private String imageUrl;
    /**
     * Read and written through getChannelId and setChannelId; it is also the leading part of
     * getNumericId and the trailing part of getCompositeKey.
     */
    private int duration;
    private char kind;
    /**
     * Read and written through getEpisodeId and setEpisodeId.
     */
    private int episode;
    /**
     * Read and written through getEpisodeCount and setEpisodeCount.
     */
    private int rank;
    /**
     * Read and written through getMymoviesLink and setMymoviesLink; LinkOpener opens it when it is
     * non-empty.
     */
    private String url;
    /**
     * Read and written through getFavoritePosition and setFavoritePosition.
     */
    private String country;
    private float rating;
    /**
     * Read and written through getOriginalTitles and setOriginalTitles.
     */
    private String cast;
    private String genre;
    private int year;
    private String director;
    /**
     * Read and written through getCast and setCast.
     */
    private String credits;
    /**
     * Read and written through getTrailerLink and setTrailerLink.
     */
    private String originalTitle;
    /**
     * Read and written through getPosterLink and setPosterLink.
     */
    private String note;
    /**
     * Read and written through getCountry and setCountry.
     */
    private String audio;
    /**
     * Read and written through getImdbRating and setImdbRating.
     */
    private float score;
    /**
     * Read and written through getImdbKey and setImdbKey.
     */
    private String extra;

    /**
     * Every parameter is stored in the same-named field. Parameter order equals declaration order
     * and parcel order, which lets ListaProgrammiTV pass its reads straight in.
     */
    public ProgrammaTV(int id, String startTime, String endTime, String date, String channelName, String channelCode, String category, String title, String description, String shortDescription, String imageUrl, int duration,
                       char kind, int episode, int rank, String url, String country, float rating, String cast, String genre, int year, String director, String credits, String originalTitle, String note, String audio, float score, String extra) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.channelName = channelName;
        this.channelCode = channelCode;
        this.category = category;
        this.title = title;
        this.description = description;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.duration = duration;
        this.kind = kind;
        this.episode = episode;
        this.rank = rank;
        this.url = url;
        this.country = country;
        this.rating = rating;
        this.cast = cast;
        this.genre = genre;
        this.year = year;
        this.director = director;
        this.credits = credits;
        this.originalTitle = originalTitle;
        this.note = note;
        this.audio = audio;
        this.score = score;
        this.extra = extra;
    }

    // ----------------
    // --- Getters  ---
    // ----------------

    public String getCountry() {
        return audio;
    }

    public float getImdbRating() {
        return score;
    }

    public String getCast() {
        return credits;
    }

    public char getKind() {
        return kind;
    }

    public String getOriginalTitles() {
        return cast;
    }

    public int getEpisodeCount() {
        return rank;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setTrailerLink(String trailerLink) {
        this.originalTitle = trailerLink;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndDate(String endDate) {
        this.channelName = endDate;
    }

    public void setDescription(String description) {
        this.imageUrl = description;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setProgramType(String programType) {
        this.channelCode = programType;
    }

    public void setChannelId(int channelId) {
        this.duration = channelId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEpisodeId(int episodeId) {
        this.episode = episodeId;
    }

    public void setImdbKey(String imdbKey) {
        this.extra = imdbKey;
    }

    public void setImdbRating(float imdbRating) {
        this.score = imdbRating;
    }

    public void setImageLink(String imageLink) {
        this.shortDescription = imageLink;
    }

    public void setCountry(String country) {
        this.audio = country;
    }

    public void setMymoviesLink(String mymoviesLink) {
        this.url = mymoviesLink;
    }

    public void setPosterLink(String posterLink) {
        this.note = posterLink;
    }

    public int getYear() {
        return year;
    }

    public void setWebLink(String webLink) {
        this.description = webLink;
    }

    public String getTrailerLink() {
        return originalTitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() { return date; }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getEndDate() {
        return channelName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return imageUrl;
    }

    public void setStartTime(String value) {
        // Keeps at most five characters, so "20:45:00" becomes "20:45" and shorter values stay as
        // they are. value must not be null.
        this.startTime = (value.length()> 5 ? value.substring(0,5) : value);
    }

    public String getGenre() {
        return genre;
    }

    public void setEndTime(String value) {
        // Truncates the same way as setStartTime, keeping at most five characters.
        this.endTime = (value.length()> 5 ? value.substring(0,5) : value);
    }

    public String getProgramType() {
        return channelCode;
    }

    public void setFavoritePosition(String favoritePosition) {
        this.country = favoritePosition;
    }

    // Returns an int formed like (duration)(day of month)(start time without ':').
    // If that does not fit an int, the duration is cut to its last 3 digits.
    public int getNumericId() {
        // Characters 8 and 9 of date, the day. date needs at least ten characters, or substring
        // throws before the try is reached.
        String day = this.date.substring(8,10);
        String mhours = this.startTime.replace(":","");
        // int + String concatenates rather than adds. With duration 12, day "07" and start
        // "20:45", this gives "12072045".
        String fullnumber = this.duration + day + mhours;

        int fnumber;
        try {
            fnumber = Integer.parseInt(fullnumber);
            return fnumber;
        } catch (Exception e) {
            // Reached when the number exceeds Integer.MAX_VALUE. Duration 12345, day "31" and
            // start "23:59" give "12345312359", which overflows, so "345312359" is used instead.
            // This fallback is not caught, so a non-numeric day or time still throws.
            String dur = Integer.toString(this.duration);
            if (dur.length() > 3)
                dur = dur.substring(dur.length()-3,dur.length());
            int smallnumber = Integer.parseInt(dur + day + mhours);

            return smallnumber;
        }
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getChannelId() {
        return this.duration;
    }

    public void setCast(String cast) {
        this.credits = cast;
    }

    public int getId() {
        return id;
    }

    public void setKind(char kind) {
        this.kind = kind;
    }

    public int getEpisodeId() {
        return episode;
    }

    public void setOriginalTitles(String originalTitles) {
        this.cast = originalTitles;
    }

    public String getImdbKey() {
        return extra;
    }

    public float getRating() {
        return rating;
    }

    public void setEpisodeCount(int episodeCount) {
        this.rank = episodeCount;
    }

    /**
     * A string, so unlike getNumericId it cannot overflow and keeps the full duration. The parts
     * are joined with no separator.
     */
    public String getCompositeKey() {
        // Composite key = date (without - ) + starttime (without : ) + duration
        return this.date.replace("-","") + this.startTime.replace(":","") + this.duration;
    }

    public String getImageLink() {
        return this.shortDescription;
    }

    public String getPosterLink() {
        return this.note;
    }

    public String getMymoviesLink() {
        return this.url;
    }

    public String getFavoritePosition() {
        return this.country;
    }

    public String getWebLink() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDirector() {
        return director;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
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
        dest.writeInt(this.id);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.date);
        dest.writeString(this.channelName);
        dest.writeString(this.channelCode);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.shortDescription);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.duration);
        dest.writeString(Character.toString(this.kind));
        dest.writeInt(this.episode);
        dest.writeInt(this.rank);
        dest.writeString(this.url);
        dest.writeString(this.country);
        dest.writeFloat(this.rating);
        dest.writeString(this.cast);
        dest.writeString(this.genre);
        dest.writeInt(this.year);
        dest.writeString(this.director);
        dest.writeString(this.credits);
        dest.writeString(this.originalTitle);
        dest.writeString(this.note);
        dest.writeString(this.audio);
        dest.writeFloat(this.score);
        dest.writeString(this.extra);
    }

    /**
     * Leaves every string null, so getNumericId and getCompositeKey throw until date and startTime
     * are set.
     */
    public ProgrammaTV() {
    }

    /**
     * Reads in writeToParcel order; charAt(0) recovers kind from its one-character string.
     */
    protected ProgrammaTV(Parcel in) {
        this.id = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.date = in.readString();
        this.channelName = in.readString();
        this.channelCode = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.shortDescription = in.readString();
        this.imageUrl = in.readString();
        this.duration = in.readInt();
        this.kind = in.readString().charAt(0);
        this.episode = in.readInt();
        this.rank = in.readInt();
        this.url = in.readString();
        this.country = in.readString();
        this.rating = in.readFloat();
        this.cast = in.readString();
        this.genre = in.readString();
        this.year = in.readInt();
        this.director = in.readString();
        this.credits = in.readString();
        this.originalTitle = in.readString();
        this.note = in.readString();
        this.audio = in.readString();
        this.score = in.readFloat();
        this.extra = in.readString();
    }

    /**
     * Lets Android rebuild a ProgrammaTV, or allocate an array of them, from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<ProgrammaTV> CREATOR = new Parcelable.Creator<ProgrammaTV>() {
        @Override
        public ProgrammaTV createFromParcel(Parcel source) {
            return new ProgrammaTV(source);
        }

        @Override
        public ProgrammaTV[] newArray(int size) {
            return new ProgrammaTV[size];
        }
    };
}
