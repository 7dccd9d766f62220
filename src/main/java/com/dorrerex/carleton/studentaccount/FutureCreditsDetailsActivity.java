/*
 * Shows a breakdown of the FutureCredits object passed in the launching intent. It adds a header
 * with the total and a list of deposit, award and payroll rows, plus an OSAP row when that amount
 * is nonzero. onCreate requests the custom title feature before super.onCreate and setContentView,
 * then installs title_bar and wires its right button to a web page. The rows are Charge objects
 * built here and shown through StudentAccountChargeAdapter.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.models.studentaccount.Charge;
import com.dorrerex.carleton.models.studentaccount.FutureCredits;
import com.dorrerex.carleton.utils.FormatUtils;

public class FutureCreditsDetailsActivity extends ListActivity {

    public static final String EXTRA_FUTURE_CREDITS = "extra.futureCredits";

    private FutureCredits futureCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; calling this after
        // setContentView throws.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivity_general);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //init title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        TextView tvTitle = findViewById(R.id.title_bar_title);
        tvTitle.setText(R.string.account_future_credits_title);

        ImageButton ibInfo = findViewById(R.id.title_bar_button_right);
        ibInfo.setOnClickListener(infoClickListener);

        // The extra must be present, because init reads futureCredits straight away.
        futureCredits = getIntent().getParcelableExtra(EXTRA_FUTURE_CREDITS);
        init();
    }

    private void init() {
        initHeader();
        initListView();
    }

    private void initHeader() {
        LinearLayout llMainContainer = findViewById(R.id.main_container);

        //add header
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.listheader_student_accounts_future_credits, llMainContainer, false);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvFutureCredits = header.findViewById(R.id.future_credits_txt);
        tvFutureCredits.setText(getString(R.string.account_future_credits_amount, FormatUtils.getMoneyFormat(futureCredits.getTotal())));

        // The header goes in at index 0 of main_container, so it sits above the list.
        llMainContainer.addView(header, 0);
    }

    private void initListView() {
        Charge[] charges;
        // The array size depends on osap. With osap 0 there are three rows: deposits, awards and
        // payroll. With osap 150 a fourth OSAP row is added last, at index 3.
        if (futureCredits.osap == 0) {
            charges = new Charge[3];
        } else {
            charges = new Charge[4];
            charges[3] = new Charge(getString(R.string.account_future_credits_osap_aid), futureCredits.osap);
        }
        // Indices 0 to 2 are filled the same way in both branches, after the array has been sized.
        charges[0] = new Charge(getString(R.string.account_future_credits_deposit), futureCredits.deposits);
        charges[1] = new Charge(getString(R.string.account_future_credits_awards), futureCredits.awards);
        charges[2] = new Charge(getString(R.string.account_future_credits_payroll), futureCredits.payroll);

        StudentAccountChargeAdapter adapter = new StudentAccountChargeAdapter(this, charges);
        getListView().setAdapter(adapter);
    }


    /**
     * As a field initializer, this runs during construction, before onCreate attaches it to the
     * button.
     */
    private final View.OnClickListener infoClickListener = view -> {
        Intent intent = new Intent(FutureCreditsDetailsActivity.this, SimpleWebViewActivity.class);
        intent.putExtra("com.dorrerex.carleton.url", "http://www.university.example/financialservices/student-accounts-receivable/");
        startActivity(intent);
    };
}
