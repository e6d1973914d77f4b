package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * TV programme. Both the Parcel constructor and ListaProgrammiTV depend on the exact order in
 * which fields are written.
 */
public class ProgrammaTV implements Parcelable, Serializable {

    private int id;
    private String startTime;
    private String endTime;
    private String date;
    private String endDate;
    private String programType;
    private String category;
    private String title;
    private String webLink;
    private String imageLink;
    private String description;
    private int channelId;
    private char kind;
    private int episodeId;
    private int episodeCount;
    private String mymoviesLink;
    private String favoritePosition;
    private float rating;
    private String originalTitles;
    private String genre;
    private int year;
    private String director;
    private String cast;
    private String trailerLink;
    private String posterLink;
    private String country;
    private float imdbRating;
    private String imdbKey;

    /**
     * The parameter order matches the read order in ListaProgrammiTV, which builds items straight
     * from a parcel.
     */
    public ProgrammaTV(int id, String startTime, String endTime, String date, String endDate, String programType, String category, String title, String webLink, String imageLink, String description, int channelId,
                       char kind, int episodeId, int episodeCount, String mymoviesLink, String favoritePosition, float rating, String originalTitles, String genre, int year, String director, String cast, String trailerLink, String posterLink, String country, float imdbRating, String imdbKey) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.endDate = endDate;
        this.programType = programType;
        this.category = category;
        this.title = title;
        this.webLink = webLink;
        this.imageLink = imageLink;
        this.description = description;
        this.channelId = channelId;
        this.kind = kind;
        this.episodeId = episodeId;
        this.episodeCount = episodeCount;
        this.mymoviesLink = mymoviesLink;
        this.favoritePosition = favoritePosition;
        this.rating = rating;
        this.originalTitles = originalTitles;
        this.genre = genre;
        this.year = year;
        this.director = director;
        this.cast = cast;
        this.trailerLink = trailerLink;
        this.posterLink = posterLink;
        this.country = country;
        this.imdbRating = imdbRating;
        this.imdbKey = imdbKey;
    }

    // ----------------
    // --- Getters  ---
    // ----------------

    public String getCountry() {
        return country;
    }

    public float getImdbRating() {
        return imdbRating;
    }

    public String getCast() {
        return cast;
    }

    public char getKind() {
        return kind;
    }

    public String getOriginalTitles() {
        return originalTitles;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setTrailerLink(String trailerLink) {
        this.trailerLink = trailerLink;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public void setImdbKey(String imdbKey) {
        this.imdbKey = imdbKey;
    }

    public void setImdbRating(float imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMymoviesLink(String mymoviesLink) {
        this.mymoviesLink = mymoviesLink;
    }

    public void setPosterLink(String posterLink) {
        this.posterLink = posterLink;
    }

    public int getYear() {
        return year;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getTrailerLink() {
        return trailerLink;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() { return date; }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Keeps only the first five characters, e.g. "20:30:00" becomes "20:30". Shorter values are
     * kept as they are, and a null value throws.
     */
    public void setStartTime(String value) {
        this.startTime = (value.length()> 5 ? value.substring(0,5) : value);
    }

    public String getGenre() {
        return genre;
    }

    /**
     * Same trimming as setStartTime, e.g. "22:15:00" becomes "22:15".
     */
    public void setEndTime(String value) {
        this.endTime = (value.length()> 5 ? value.substring(0,5) : value);
    }

    public String getProgramType() {
        return programType;
    }

    public void setFavoritePosition(String favoritePosition) {
        this.favoritePosition = favoritePosition;
    }

    // Returns an int formed like (channelId)(day of month)(start time without ':').
    // If that does not fit an int, the channelId is cut to its last 3 digits.
    public int getNumericId() {
        // Expects a date in yyyy-MM-dd form, with the day in characters 8 and 9. A shorter date
        // throws.
        String day = this.date.substring(8,10);
        String mhours = this.startTime.replace(":","");
        // Example: channelId 90, day "17" and start "20:30" give "90172030", which parses as
        // 90172030.
        String fullnumber = this.channelId + day + mhours;

        int fnumber;
        try {
            fnumber = Integer.parseInt(fullnumber);
            return fnumber;
        } catch (Exception e) {
            // Fallback for overflow: channelId 12345 would give "12345172030", which exceeds an
            // int, so only "345" is kept, giving 345172030.
            String channel = Integer.toString(this.channelId);
            if (channel.length() > 3)
                channel = channel.substring(channel.length()-3,channel.length());
            int smallnumber = Integer.parseInt(channel + day + mhours);

            return smallnumber;
        }
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public int getId() {
        return id;
    }

    public void setKind(char kind) {
        this.kind = kind;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public void setOriginalTitles(String originalTitles) {
        this.originalTitles = originalTitles;
    }

    public String getImdbKey() {
        return imdbKey;
    }

    public float getRating() {
        return rating;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    /**
     * Example: start "20:30" and channelId 90 append "2030" and "90" to the date digits.
     */
    public String getCompositeKey() {
        // Composite key = date (without - ) + starttime (without : ) + channelId
        return this.date.replace("-","") + this.startTime.replace(":","") + this.channelId;
    }

    public String getImageLink() {
        return this.imageLink;
    }

    public String getPosterLink() {
        return this.posterLink;
    }

    public String getMymoviesLink() {
        return this.mymoviesLink;
    }

    public String getFavoritePosition() {
        return this.favoritePosition;
    }

    public String getWebLink() {
        return webLink;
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

    /**
     * The order here must match ProgrammaTV(Parcel) exactly; that constructor reads fields back
     * positionally.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.date);
        dest.writeString(this.endDate);
        dest.writeString(this.programType);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeString(this.webLink);
        dest.writeString(this.imageLink);
        dest.writeString(this.description);
        dest.writeInt(this.channelId);
        dest.writeString(Character.toString(this.kind));
        dest.writeInt(this.episodeId);
        dest.writeInt(this.episodeCount);
        dest.writeString(this.mymoviesLink);
        dest.writeString(this.favoritePosition);
        dest.writeFloat(this.rating);
        dest.writeString(this.originalTitles);
        dest.writeString(this.genre);
        dest.writeInt(this.year);
        dest.writeString(this.director);
        dest.writeString(this.cast);
        dest.writeString(this.trailerLink);
        dest.writeString(this.posterLink);
        dest.writeString(this.country);
        dest.writeFloat(this.imdbRating);
        dest.writeString(this.imdbKey);
    }

    /**
     * Leaves all fields at their defaults, with strings null.
     */
    public ProgrammaTV() {
    }

    /**
     * Reads fields back in the same order as writeToParcel.
     */
    protected ProgrammaTV(Parcel in) {
        this.id = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.date = in.readString();
        this.endDate = in.readString();
        this.programType = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.webLink = in.readString();
        this.imageLink = in.readString();
        this.description = in.readString();
        this.channelId = in.readInt();
        this.kind = in.readString().charAt(0);
        this.episodeId = in.readInt();
        this.episodeCount = in.readInt();
        this.mymoviesLink = in.readString();
        this.favoritePosition = in.readString();
        this.rating = in.readFloat();
        this.originalTitles = in.readString();
        this.genre = in.readString();
        this.year = in.readInt();
        this.director = in.readString();
        this.cast = in.readString();
        this.trailerLink = in.readString();
        this.posterLink = in.readString();
        this.country = in.readString();
        this.imdbRating = in.readFloat();
        this.imdbKey = in.readString();
    }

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
