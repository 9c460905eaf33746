/*
 * Category detail with a type string and an info list, which getLanguages returns as film
 * languages.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class CategoryDetailModel {
    String type;
    ArrayList<FilmLanguage> info;

    public String getType() {
        return type;
    }

    public ArrayList<FilmLanguage> getLanguages() {
        return info;
    }
}
