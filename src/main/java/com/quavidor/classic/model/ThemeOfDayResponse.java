/*
 * Maps a theme-of-the-day response: Meta, Pagination, and a list of Theme entries. Each Theme
 * holds an id, name, picture, type, subtype, category list, active-content string and banner. A
 * Theme can cross a Parcel, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ThemeOfDayResponse {
    private Meta meta;
    private Pagination pagination;
    private ArrayList<Theme> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<Theme> getData() {
        return data;
    }

    public static class Theme implements Parcelable {
        private String _id;
        private String name;
        private String picture;
        private String type;
        private String subtype;
        private ArrayList<String> category;
        private String activeContent;

        public String getBanner() {
            return banner;
        }

        private String banner;

        /**
         * Reads fields in the order writeToParcel writes them: _id, name, picture, type, subtype,
         * category, activeContent, banner. A new field must be added at the same place on both
         * sides, or later values shift into the wrong fields.
         */
        protected Theme(Parcel in) {
            _id = in.readString();
            name = in.readString();
            picture = in.readString();
            type = in.readString();
            subtype = in.readString();
            category = in.createStringArrayList();
            activeContent = in.readString();
            banner = in.readString();
        }

        public String getName() {
            return name;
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

        /**
         * Rebuilds each Theme through the Parcel constructor. newArray only allocates the typed
         * array.
         */
        public static final Creator<Theme> CREATOR = new Creator<Theme>() {
            @Override
            public Theme createFromParcel(Parcel in) {
                return new Theme(in);
            }

            @Override
            public Theme[] newArray(int size) {
                return new Theme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeString(_id);
            dest.writeString(name);
            dest.writeString(picture);
            dest.writeString(type);
            dest.writeString(subtype);
            // A null category list is written as a marker, and createStringArrayList turns it back
            // into null.
            dest.writeStringList(category);
            dest.writeString(activeContent);
            dest.writeString(banner);
        }

    }
}
