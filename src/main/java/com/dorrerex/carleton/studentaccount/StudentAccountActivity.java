/*
 * Top-level student account screen: a header with the amount to pay, then a list with a future
 * credits row followed by one row per term summary. The StudentAccount is read from the intent in
 * onCreate, but the screen is filled only in onPostCreate, after the connectivity and login
 * checks. When the user must log in, onActivityResult fills the screen on success and closes it
 * otherwise. Tapping a row opens FutureCreditsDetailsActivity or StudentAccountTermDetailActivity
 * with the matching data. ViewHolder finds the title bar and container views when it is built.
 */
package com.dorrerex.carleton.studentaccount;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.models.studentaccount.FinanceSummary;
import com.dorrerex.carleton.models.studentaccount.FutureCredits;
import com.dorrerex.carleton.models.studentaccount.StudentAccount;
import com.dorrerex.carleton.utils.ConnectionHelper;
import com.dorrerex.carleton.utils.FormatUtils;

public class StudentAccountActivity extends ListActivity {

    public static final String EXTRA_STUDENT_ACCOUNT = "extra.studentAccount";

    private StudentAccount studentAccount;
    private StudentAccountFinancialSummaryAdapter adapter;
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView runs.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivity_general);
        // The custom title layout is installed before the ViewHolder is built, so that
        // title_bar_title and title_bar_button_right can be found.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // ViewHolder's field initializers call findViewById when it is constructed, so it must
        // come after setContentView and setFeatureInt.
        viewHolder = new ViewHolder();
        studentAccount = getIntent().getParcelableExtra(EXTRA_STUDENT_ACCOUNT);
        viewHolder.tvTitle.setText(R.string.account_title);

        viewHolder.ibInfo.setOnClickListener(view -> {
            Intent intent = new Intent(StudentAccountActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("com.dorrerex.carleton.url", "http://www.university.example/financialservices/student-accounts-receivable/");
            startActivity(intent);
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Loading happens here, after onCreate. With no network, a dialog is shown and cancelling
        // it closes the screen. When logged out, login runs with REQUEST_CODE_LOGIN first.
        if (ConnectionHelper.isNetworkAvailable(this)) {
            if (!CarletonApplication.getProfile().isLogin()) {
                startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
            } else {
                init();
            }
        } else {
            new AlertDialog.Builder(StudentAccountActivity.this)
                    .setOnCancelListener(dialog -> {
                        finish();
                    })
                    .setMessage(getString(R.string.network_error_message)).show();
        }

    }

    private void init() {
        initPaymentHeader();
        // The adapter places futureCredits at row 0 and the term summaries after it.
        adapter = new StudentAccountFinancialSummaryAdapter(this, studentAccount);
        setListAdapter(adapter);
        // The header was added to the container, not to the ListView, so click positions match
        // adapter indices directly.
        getListView().setOnItemClickListener((adapterView, view, position, id) -> onListItemClick(position));
    }

    private void initPaymentHeader() {
        //add header
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.listheader_student_account_summary, viewHolder.llMainContainer, false);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvAmountToPay = header.findViewById(R.id.student_account_summary_amount_to_pay);

        String grandTotal = getString(R.string.account_payment_amount, FormatUtils.getMoneyFormat(studentAccount.financeResponse.getTotal()));
        tvAmountToPay.setText(grandTotal);

        viewHolder.llMainContainer.addView(header, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome finishes the activity, since the account cannot be shown without a
        // login. This covers a cancelled login and any other request code.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            init();
        } else {
            finish();
        }
    }

    private void onListItemClick(int position) {
        Object object = adapter.getItem(position);

        // Clicks are dispatched on the runtime type of the item. Row 0 yields FutureCredits and
        // later rows yield FinanceSummary.
        if (object instanceof FutureCredits) {
            Intent intent = new Intent(StudentAccountActivity.this, FutureCreditsDetailsActivity.class);
            intent.putExtra(FutureCreditsDetailsActivity.EXTRA_FUTURE_CREDITS, studentAccount.futureCredits);
            startActivity(intent);
        } else if (object instanceof FinanceSummary) {
            FinanceSummary financeSummary = (FinanceSummary) object;
            Intent intent = new Intent(StudentAccountActivity.this, StudentAccountTermDetailActivity.class);
            intent.putExtra(StudentAccountTermDetailActivity.EXTRA_FINANCE_SUMMARY, financeSummary);
            // The whole payments array is passed along with the selected term summary.
            intent.putExtra(StudentAccountTermDetailActivity.EXTRA_PAYMENTS, studentAccount.payments);
            startActivity(intent);
        }
    }

    /**
     * This is an inner, non-static class, so findViewById in its initializers calls the enclosing
     * activity's method.
     */
    private class ViewHolder {
        private LinearLayout llMainContainer = findViewById(R.id.main_container);
        private TextView tvTitle = findViewById(R.id.title_bar_title);
        private ImageButton ibInfo = findViewById(R.id.title_bar_button_right);
    }
}
