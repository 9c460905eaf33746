/*
 * Holds one language entry with its display text, language, song count and list of raaga names,
 * and carries it between Android components as a Parcelable. The parcel constructor reads the four
 * fields in the same order that writeToParcel writes them, so the two must always change together.
 * CREATOR is the hook the platform calls to rebuild instances from a parcel.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilmLanguage implements Parcelable {

    private String text;
    private String language;
    private int count;
    private ArrayList<String> raagas;

    /**
     * Reads text, language, count and then the raaga list; reordering any read without the same
     * change in writeToParcel would shift every later field.
     */
    protected FilmLanguage(Parcel parcel) {
        this.text = parcel.readString();
        this.language = parcel.readString();
        this.count = parcel.readInt();
        this.raagas = parcel.createStringArrayList();
    }

    public ArrayList<String> getRaagas() {
        return raagas;
    }

    public int getSongCount() {
        return count;
    }


    public String getText() {
        return text;
    }


    public String getLanguage() {
        return language;
    }

    public static final Creator<FilmLanguage> CREATOR = new Creator<FilmLanguage>() {
        @Override
        public FilmLanguage createFromParcel(Parcel in) {
            return new FilmLanguage(in);
        }

        @Override
        public FilmLanguage[] newArray(int size) {
            return new FilmLanguage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(language);
        dest.writeInt(count);
        // Written last, so it is read last by createStringArrayList in the parcel constructor.
        dest.writeStringList(raagas);
    }
}
