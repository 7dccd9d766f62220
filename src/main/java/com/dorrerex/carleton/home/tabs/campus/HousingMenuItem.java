/*
 * Defines the housing submenu entries that CampusFragment shows in place of the campus menu. Each
 * entry holds a title string, an icon selector and the address that a tap opens in the web view.
 */
package com.dorrerex.carleton.home.tabs.campus;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.tabs.MenuItem;

public enum HousingMenuItem implements MenuItem {
    CURRENT_STUDENTS(R.string.housing_current_students, R.drawable.ic_current_students_selector, "http://housing.university.example/current-students/?app=true"),
    HOUSING_FORMS(R.string.housing_forms, R.drawable.ic_housing_forms_selector, "http://housing.university.example/forms/?app=true"),
    DEADLINES(R.string.housing_deadlines, R.drawable.ic_deadlines_selector, "http://housing.university.example/important-dates-and-deadlines/?app=true"),
    WORK_ORDER(R.string.housing_work_order, R.drawable.ic_work_order_selector, "http://housing.university.example/current-students/maintenance-requests/?app=true"),
    STUDENT_SUPPORT(R.string.housing_student_support, R.drawable.ic_student_support_selector, "https://university.example/health/residence-counselling/?app=true"),
    GETTING_INVOLVED(R.string.housing_getting_involved, R.drawable.ic_getting_involved_selector, "http://housing.university.example/current-students/get-involved/?app=true");

    /**
     * The fields are public and final; onListItemClick reads url directly, since there is no
     * getter for it.
     */
    public final int titleId;
    public final int iconId;
    public final String url;


    /**
     * Takes the title before the icon, unlike the other menu enums; swapping them would put a
     * drawable id where a string id is expected.
     */
    HousingMenuItem(int titleId, int iconId, String url){
        this.titleId = titleId;
        this.iconId = iconId;
        this.url = url;
    }


    @Override
    public int getIconId(){
        return iconId;
    }
    @Override
    public int getTitleId(){
        return titleId;
    }
}
