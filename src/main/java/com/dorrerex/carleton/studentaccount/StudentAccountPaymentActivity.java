/*
 * Lists the payments passed as a Parcelable array extra, under the shared title bar with its info
 * link. onCreate requests the custom title feature and converts the extra with
 * Payment.getPaymentArray. onPostCreate then installs the title bar and sets a
 * StudentAccountPaymentAdapter on the list.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.models.studentaccount.Payment;

public class StudentAccountPaymentActivity extends ListActivity {

    public static final String EXTRA_PAYMENTS = "extra.payments";

    private Payment[] payments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request must come before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivity_general);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Parcelable arrays come back from an intent as Parcelable[], not Payment[], so they are
        // converted rather than cast.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(EXTRA_PAYMENTS);
        payments = Payment.getPaymentArray(parcelables);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        init();
    }

    private void init() {
        initTitleBar();
        setListAdapter(new StudentAccountPaymentAdapter(this, payments));
    }

    private void initTitleBar() {
        // The title views exist only after this call, so it must run before the lookups of
        // title_bar_title and title_bar_button_right.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        TextView tvTitle = findViewById(R.id.title_bar_title);
        tvTitle.setText(R.string.account_payment_title);

        ImageButton ibInfo = findViewById(R.id.title_bar_button_right);
        ibInfo.setOnClickListener(infoClickListener);
    }

    /**
     * As a field initializer, this runs during construction, before initTitleBar attaches it.
     */
    private final View.OnClickListener infoClickListener = view -> {
        Intent intent = new Intent(StudentAccountPaymentActivity.this, SimpleWebViewActivity.class);
        intent.putExtra("com.dorrerex.carleton.url", "http://www.university.example/financialservices/student-accounts-receivable/");
        startActivity(intent);
    };
}
