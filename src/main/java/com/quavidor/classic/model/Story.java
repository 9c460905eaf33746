/*
 * Carries one story: its id, name, picture, type, subtype, categories, active-content string, and
 * lists of songs and videos. It also has a special-edition flag that callers set. It can cross a
 * Parcel, with writeToParcel and the Parcel constructor handling the fields in one fixed order and
 * each Song going through Song.CREATOR.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Story implements Parcelable {

    private ArrayList<Song> songs;
    private ArrayList<Video> videos;
    private String _id;
    private String name;
    private String picture;
    private String type;
    private ArrayList<String> category;
    private String activeContent;
    private String subtype;
    /**
     * Not written to the Parcel, so a Story rebuilt from one starts with this flag false until
     * setSpecialEdition is called.
     */
    private boolean isSpecialEdition;


    /**
     * Must read in the order writeToParcel writes: songs, videos, _id, name, picture, type,
     * subtype, category, activeContent. A null list written by writeTypedList or writeStringList
     * comes back as null.
     */
    protected Story(Parcel in) {
        songs = in.createTypedArrayList(Song.CREATOR);
        videos = in.createTypedArrayList(Video.CREATOR);
        _id = in.readString();
        name = in.readString();
        picture = in.readString();
        type = in.readString();
        subtype = in.readString();
        category = in.createStringArrayList();
        activeContent = in.readString();

    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public String getPicture() {
        return picture;
    }

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getCategory() {
        return category;
    }

    public String getActiveContent() {
        return activeContent;
    }

    public boolean isSpecialEdition() {
        return isSpecialEdition;
    }

    public void setSpecialEdition(boolean specialEdition) {
        this.isSpecialEdition = specialEdition;
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeTypedList(songs);
        dest.writeTypedList(videos);
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(type);
        dest.writeString(subtype);
        dest.writeStringList(category);
        dest.writeString(activeContent);
    }
}
