/*
 * Looks up every view on the feedback screen once, so FeedbackActivity can read and wire them
 * through final fields. It must be built after setContentView, because it searches the activity's
 * current layout, and any id missing there leaves its field null. The mSupport and mFeature ids
 * stored here as plain views are the same ids FeedbackActivity.isSupport compares with the group's
 * checked id.
 */
package com.dorrerex.carleton.feedback;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class FeedbackViewHolder {
    public final RadioGroup mFeedbackType;
    public final LinearLayout mFeedbackContent;
    public final TextView mFbNameCaption;
    public final TextView mFbEmailCaption;
    public final TextView mFbStudentNumberCaption;
    public final TextView mFbTextCaption;
    public final EditText mFbName;
    public final EditText mFbEmail;
    public final EditText mFbStudentNumber;
    public final EditText mFbText;
    public final Button mFbSend;
    /**
     * The two radio buttons are kept as plain views only so their clicks can hide the keyboard;
     * their checked state is read through mFeedbackType.
     */
    public final View supportButton;
    public final View featureButton;
    /**
     * title_field and main_layout are kept only so that taps on them hide the keyboard.
     */
    public final View titleField;
    public final View feedbackView;

    public FeedbackViewHolder(Activity root) {
        mFeedbackType = root.findViewById(R.id.mFeedbackType);
        mFeedbackContent = root.findViewById(R.id.mFeedbackContent);
        mFbNameCaption = root.findViewById(R.id.mFbNameCaption);
        mFbEmailCaption = root.findViewById(R.id.mFbEmailCaption);
        mFbStudentNumberCaption = root.findViewById(R.id.mFbStudentNumberCaption);
        mFbTextCaption = root.findViewById(R.id.mFbTextCaption);
        mFbName = root.findViewById(R.id.mFbName);
        mFbEmail = root.findViewById(R.id.mFbEmail);
        mFbStudentNumber = root.findViewById(R.id.mFbStudentNumber);
        mFbText = root.findViewById(R.id.mFbText);
        mFbSend = root.findViewById(R.id.mFbSend);
        supportButton = root.findViewById(R.id.mSupport);
        featureButton = root.findViewById(R.id.mFeature);
        titleField = root.findViewById(R.id.title_field);
        feedbackView = root.findViewById(R.id.main_layout);
    }
}
