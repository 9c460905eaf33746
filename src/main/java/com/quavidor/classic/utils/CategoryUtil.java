/*
 * Resolves category metadata from the categories response cached by ClassicUtil, and tracks which
 * browse category is selected. Each name lookup scans the response for the first entry whose
 * identifier equals one of the numeric string constants and returns its name. It returns an empty
 * string when the response, its data or a match is missing. getCategoryPosition turns a category
 * into its list index. The static selected index is written by setCategorySelectedIndex and read
 * back by the getter and the title lookup, so it is shared process-wide.
 */
package com.quavidor.classic.utils;

import android.content.Context;

import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.CategoriesData;

import java.util.ArrayList;

public class CategoryUtil {

    public static final String OLD_CATEGORY = "1";

    public static final String CLASSIC_STUDIO = "2";

    public static final String WHATS_NEW = "3";

    public static final String RECOMMENDATION = "4";

    public static final String RECOMMENDATIONS = "5";

    public static final String MY_FAVORITE = "7";

    public static final String FILM_SONGS = "8";

    public static final String THEMES_OF_DAY = "9";

    public static final String THEME_OF_DAY = "10";

    public static final String CLASSICAL_TALENT = "11";

    public static final String LIVE_TALENT = "12";

    public static final String CARNATIC_CATEGORY = "CARNATIC";

    public static final String HINDUSTANI_CATEGORY = "HINDUSTANI";

    public static final String FUSION_CATEGORY = "FUSION";

    /**
     * Static and never initialized explicitly, so it is 0 until set, which makes
     * getCategorySelectedTitle return "Carnatic" by default.
     */
    private static int mCategoryIndex;

    /**
     * Looks up the RECOMMENDATION ("4") entry; getRecommendationsCategoryName is the same scan
     * with RECOMMENDATIONS ("5").
     */
    public static String getRecommendationCategoryName(Context context) {
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null != categoriesResponse && null != categoriesResponse.getData()) {
            ArrayList<Categories> categories = categoriesResponse.getData();
            for (Categories category : categories) {
                // First match wins; with duplicate identifiers the later entries are never
                // reached.
                if (RECOMMENDATION.equals(category.getIdentifier()))
                    return category.getName();

            }
        }
        return "";
    }

    public static String getRecommendationsCategoryName(Context context) {
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null != categoriesResponse && null != categoriesResponse.getData()) {
            ArrayList<Categories> categories = categoriesResponse.getData();
            for (Categories category : categories) {
                if (RECOMMENDATIONS.equals(category.getIdentifier()))
                    return category.getName();

            }
        }
        return "";
    }

    public static String getWhatsNewCategoryName(Context context) {
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null != categoriesResponse && null != categoriesResponse.getData()) {
            ArrayList<Categories> categories = categoriesResponse.getData();
            for (Categories category : categories) {
                if (WHATS_NEW.equals(category.getIdentifier()))
                    return category.getName();

            }
        }
        return "";
    }

    public static String getFilmCategoryName(Context context) {
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null != categoriesResponse && null != categoriesResponse.getData()) {
            ArrayList<Categories>  categories = categoriesResponse.getData();
            for (Categories category : categories) {
                if (FILM_SONGS.equals(category.getIdentifier()))
                    return category.getName();

            }
        }
        return "";
    }

    public static String getClassicalTalentCategoryName(Context context) {
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null == categoriesResponse || null == categoriesResponse.getData()) {
            return "";
        }

        ArrayList<Categories> categories = categoriesResponse.getData();

        for (Categories category : categories) {
            if (CategoryUtil.CLASSICAL_TALENT.equals(category.getIdentifier()))
                return category.getName();
        }

        return "";
    }

    /**
     * Returns the zero-based index of the matching category in the response list. Old-style
     * categories (id "1", the same value as OLD_CATEGORY) are matched by comparing categoryName
     * with getCategoryName; every other id is matched by identifier. For a list [A "3", B "4", C
     * "8"], id "8" gives 2. A miss or a missing response also gives 0, so it cannot be told apart
     * from a match at the first entry. categoryId must be non-null when data is present.
     */
    public static int getCategoryPosition(Context context, String categoryId, String categoryName) {
        int position = 0;
        CategoriesData categoriesResponse = ClassicUtil.getCategoryResponse(context);
        if (null != categoriesResponse && null != categoriesResponse.getData()) {
            ArrayList<Categories>  categories = categoriesResponse.getData();
            if (categoryId.equals("1")) {
                for (Categories category : categories) {
                    if (categoryName.equals(category.getCategoryName())) {
                        return position;
                    }
                    position++;
                }
            } else {
                for (Categories category : categories) {
                    if (categoryId.equals(category.getIdentifier())) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return 0;
    }

    public static void setCategorySelectedIndex(int index) {
        mCategoryIndex = index;
    }

    public static int getCategorySelectedIndex() {
        return mCategoryIndex;
    }

    /**
     * The toolbar title of the selected category; any index past Hindustani gives "Fusion".
     */
    public static String getCategorySelectedTitle() {
        switch (mCategoryIndex) {
            case 0:
                return "Carnatic";
            case 1:
                return "Hindustani";
            default:
                return "Fusion";
        }
    }

    /**
     * Maps the uppercase names held in CARNATIC_CATEGORY, HINDUSTANI_CATEGORY and FUSION_CATEGORY
     * to 0, 1 and 2. Matching is case-sensitive, so "Fusion" falls to 3, and a null name throws
     * NullPointerException from the string switch.
     */
    public static int getCategoryIndex(String name) {
        int categoryIndex = 3;
        switch (name) {
            case "CARNATIC":
                categoryIndex = 0;
                break;
            case "HINDUSTANI":
                categoryIndex = 1;
                break;
            case "FUSION":
                categoryIndex = 2;
                break;

            default:
                categoryIndex = 3;
        }

        return categoryIndex;
    }
}
