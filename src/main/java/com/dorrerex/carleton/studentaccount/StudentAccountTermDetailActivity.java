/*
 * Shows the charges for one account term: a header with the term's description, total charges and
 * balance sits above a list of charges. The term summary and its payments come in through the
 * launching intent. The charges are then fetched from the network, and their arrival fills the
 * list and replaces the header's placeholder total of zero. A button in the header opens the
 * payment screen with the same payments the activity received. The pending request is tied to the
 * activity's lifetime through a disposable container that is cleared on destroy.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.models.studentaccount.Charge;
import com.dorrerex.carleton.models.studentaccount.FinanceSummary;
import com.dorrerex.carleton.models.studentaccount.Payment;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.network.responses.AccountTermDetailsResponse;
import com.dorrerex.carleton.utils.FormatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class StudentAccountTermDetailActivity extends ListActivity {
    /**
     * Intent keys the launching screen must fill: a parcelable term summary and a parcelable
     * payment array; the payment key is reused when forwarding payments onward.
     */
    public static final String EXTRA_FINANCE_SUMMARY = "extra.financeSummary";
    public static final String EXTRA_PAYMENTS = "extra.payments";

    private FinanceSummary financeSummary;
    private Payment[] payments;
    private HeaderViewHolder headerViewHolder;
    /**
     * Holds the network subscription so it can be disposed when the activity is destroyed.
     */
    private CompositeDisposable onDestroyDisposable;

    /**
     * Caches the header's views, found once in init, so the network callback can update the total
     * without searching the tree again.
     */
    private class HeaderViewHolder{
        public final TextView tvTermDetailDesc;
        public final TextView tvTotalTermCharge;
        public final TextView tvTermChargeBalance;
        public final Button bPayment;

        public HeaderViewHolder(View row) {
            tvTermDetailDesc = row.findViewById(R.id.student_account_term_detail_desc);
            tvTotalTermCharge = row.findViewById(R.id.student_account_term_detail_total_charge);
            tvTermChargeBalance = row.findViewById(R.id.student_account_term_detail_balance);
            bPayment = row.findViewById(R.id.student_account_term_detail_view_payment_button);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // super.onCreate and setContentView; the custom title layout is applied afterwards through
        // setFeatureInt.
        this.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listactivity_general);

        // The custom title bar takes the action bar's place, so the support bar is hidden when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        this.onDestroyDisposable = new CompositeDisposable();

        this.financeSummary = getIntent().getParcelableExtra(EXTRA_FINANCE_SUMMARY);
        this.payments = Payment.getPaymentArray(getIntent().getParcelableArrayExtra(EXTRA_PAYMENTS));

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        TextView title = this.findViewById(R.id.actionbar_title_textview);
        title.setText(R.string.account_term_details);

        findViewById(R.id.actionbar_webview_icon).setOnClickListener(v -> {
            Intent intent = new Intent(StudentAccountTermDetailActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("com.dorrerex.carleton.url", "http://www.university.example/financialservices/student-accounts-receivable/");
            startActivity(intent);
        });

        // init must run before the request starts, because the success callback writes into
        // headerViewHolder, which init creates.
        this.init();

        //Fetch the charges for this term from network
        onDestroyDisposable.add(NetworkInstance
                .CARLETON_API
                .getStudentAccountTermDetails(CarletonApplication.getProfile().getNsid(), CarletonApplication.getProfile().getToken(), financeSummary.termCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AccountTermDetailsResponse response)->{
                    // The request runs on the IO scheduler and results are observed on the main
                    // thread, so this callback can touch views directly.
                    onGetStudentAccountTermDetailSuccess(response.charges);
                }, error -> {
                    NetworkInstance.handleError(this, error);
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any request still pending, so its callback cannot update views after the
        // activity is gone.
        onDestroyDisposable.clear();
    }

    private void init() {
        // The header is inflated against the container so its layout attributes resolve, but with
        // attachToRoot false; it is then inserted at index 0, above the list.
        LinearLayout layout = this.findViewById(R.id.main_container);

        View headerView = getLayoutInflater().inflate(R.layout.listheader_student_account_term_detail, layout, false);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);

        headerViewHolder = new HeaderViewHolder(headerView);

        headerViewHolder.tvTermDetailDesc.setText(financeSummary.termDesc);
        // The total starts at 0.0 and is overwritten once the charges arrive; the balance comes
        // straight from the passed summary.
        headerViewHolder.tvTotalTermCharge.setText(getString(R.string.account_term_charge_total, FormatUtils.getMoneyFormat(0.0)));
        headerViewHolder.tvTermChargeBalance.setText(getString(R.string.account_term_balance, FormatUtils.getMoneyFormat(financeSummary.termBalance)));


        headerViewHolder.bPayment.setOnClickListener(
                (View v) -> {
                    Intent intent = new Intent(StudentAccountTermDetailActivity.this, StudentAccountPaymentActivity.class);
                    intent.putExtra(EXTRA_PAYMENTS, payments);
                    startActivity(intent);
                });

        layout.addView(headerView, 0);
    }

    /**
     * Sets the list adapter, then sums each charge's amount for the header; for charges of 100.50
     * and 20.00 the header shows the money format of 120.50, and an empty array leaves it at 0.
     */
    public void onGetStudentAccountTermDetailSuccess(Charge[] charges){
        //displaying
        StudentAccountChargeAdapter adapter = new StudentAccountChargeAdapter(this, charges);
        this.setListAdapter(adapter);

        //calculating
        double totalChargePerTerm = 0;
        for(Charge charge: charges){
            totalChargePerTerm+=charge.charge;
        }

        //displaying
        this.headerViewHolder.tvTotalTermCharge.setText(getString(R.string.account_term_charge_total, FormatUtils.getMoneyFormat(totalChargePerTerm)));
    }
}
