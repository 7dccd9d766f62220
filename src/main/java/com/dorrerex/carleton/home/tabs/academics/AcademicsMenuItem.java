/*
 * Defines the Academics tab entries, each pairing an icon selector drawable with a title string
 * resource for TabMenuAdapter. Declaration order is display order, because AcademicsFragment
 * passes values() in that order and only removes TEACHER_EVALUATIONS when its mode flag is off.
 */
package com.dorrerex.carleton.home.tabs.academics;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.tabs.MenuItem;

public enum AcademicsMenuItem implements MenuItem {
    CU_LEARN(             R.drawable.ic_culearn_selector,       R.string.academics_culearn),
    CLASSES(              R.drawable.ic_classes_selector,       R.string.academics_classes),
    WEEKLY_SCHEDULE(      R.drawable.ic_weekly_classes_selector,R.string.academics_weekly_schedule),
    EXAMS(                R.drawable.ic_exams_selector,         R.string.academics_exams),
    GRADES(               R.drawable.ic_grades_selector,        R.string.academics_grades),
    LIBRARY(              R.drawable.ic_library_selector,       R.string.academics_library),
    ROOM_BOOKING(         R.drawable.ic_room_booking_selector,  R.string.campus_room_booking),
    ACCOUNTS(             R.drawable.ic_student_accounts_selector,R.string.academics_accounts),
    /**
     * Last entry, so removing it leaves the positions of the other entries unchanged.
     */
    TEACHER_EVALUATIONS(  R.drawable.ic_teacher_evaluation_selector, R.string.academics_teaching_evaluations);

    private int iconId;
    private int titleId;

    /**
     * Arguments are icon first, then title; HousingMenuItem takes them in the other order.
     */
    AcademicsMenuItem(int icon, int title){
        iconId = icon;
        titleId = title;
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
