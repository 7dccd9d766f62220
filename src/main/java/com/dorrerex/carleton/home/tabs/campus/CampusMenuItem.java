/*
 * Defines the Campus tab entries, each with an icon selector, a title string, a web address and an
 * analytics screen name. CampusFragment lists them in declaration order. For every entry except
 * CARD, MAP and HOUSING_AND_RESIDENCE, it opens getUrl in the web view and reports getScreenName.
 * The entries with a null address are CARD and HOUSING_AND_RESIDENCE, and each has its own case in
 * the fragment.
 */
package com.dorrerex.carleton.home.tabs.campus;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.tabs.MenuItem;

public enum CampusMenuItem implements MenuItem {
    MAP(R.drawable.ic_maps_selector, R.string.campus_maps, "https://university.example/campus/map/", AnalyticsConstant.SCREEN_CAMPUS_MAP),
    CARD(R.drawable.ic_campus_cards_selector, R.string.academics_campus_card, null, null),
    MENTAL_WELL(R.drawable.ic_wellness_selector, R.string.campus_mental_well, "https://university.example/wellness/home/app-homepage/?app=true", AnalyticsConstant.SCREEN_MENTAL_HEALTH_AND_WELL_BEING),
    STUDENT_SERVICES(R.drawable.ic_student_services_selector, R.string.campus_services, "https://students.university.example/service-cats/mobile-directory/?app=true", AnalyticsConstant.SCREEN_STUDENT_SERVICES),
    DINING(R.drawable.ic_student_dining_selector, R.string.campus_dining, "http://dining.university.example/?utm_source=mobileApp&utm_medium=App&utm_campaign=mobileAppDining", AnalyticsConstant.SCREEN_DINING_SERVICES),
    CU_START(R.drawable.ic_cu_start_selector, R.string.campus_cu_start, "http://start.university.example", AnalyticsConstant.SCREEN_CU_START),
    CAREERS(R.drawable.ic_careers_selector, R.string.campus_careers, "https://students.university.example/degree-to-future/?app=true", AnalyticsConstant.SCREEN_CAREERS),
    RAVENS(R.drawable.ic_ravens_selector, R.string.campus_athletics, "https://athletics.university.example/athletics-bookings/", AnalyticsConstant.SCREEN_GO_RAVENS),
    // Housing and residence cannot redirect like the others, so set these to null
    HOUSING_AND_RESIDENCE(R.drawable.ic_housing_selector, R.string.housing_title, null, null),
    TRANSIT(R.drawable.ic_transit_selector, R.string.campus_transit, "https://plan.octranspo.com/plan",AnalyticsConstant.SCREEN_TRANSIT),
    /**
     * SUSTAINABILITY has an address but no screen name, so the screen name passed to trackScreen
     * for it is null.
     */
    SUSTAINABILITY(R.drawable.ic_sustainability_selector, R.string.campus_sustainability, "https://university.example/sustainability/app/?app=true", null);


    private int iconId;
    private int titleId;
    private String webpageUrl;
    private String screenName;

    /**
     * Argument order is icon, title, address, then screen name.
     */
    CampusMenuItem(int iconId, int titleId, String url, String screenName){
        this.iconId = iconId;
        this.titleId = titleId;
        webpageUrl = url;
        this.screenName = screenName;
    }

    @Override
    public int getIconId(){
        return iconId;
    }
    @Override
    public int getTitleId(){
        return titleId;
    }

    /**
     * Null for CARD and HOUSING_AND_RESIDENCE.
     */
    public String getUrl() { return webpageUrl; }

    /**
     * Null for CARD, HOUSING_AND_RESIDENCE and SUSTAINABILITY.
     */
    public String getScreenName() { return screenName; }

}
