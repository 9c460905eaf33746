package com.quavidor.classic.ui.SpecialCategory;

import com.quavidor.classic.model.Recommendation;
import com.quavidor.classic.model.ThemeOfDayResponse;

/**
 * Interface to notify the clients when an item in the recommendations or themes of the day list is selected.
 */
public interface SpecialCategoryItemSelected {
    /**
     * notify the activity when any item in the recommendations list is selected.
     *
     * @param position Position of the selected item.
     */
    void onRecommendationItemSelected(int position, Recommendation recommendation);

    /**
     * Notifies the activity when a theme of the day is selected, with its position and the theme
     * at that position.
     */
    void onThemesOfDaySelected(int pos, ThemeOfDayResponse.Theme selectedTheme);
}
