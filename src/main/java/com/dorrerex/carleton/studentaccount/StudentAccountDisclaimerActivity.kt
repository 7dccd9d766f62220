/*
 * Shows a student's balance and payment policy text before opening the full account screen. On
 * create it checks the network and the login, starting a login first if needed. It then chains
 * three requests one after another: finance, details, then payments. Each reply is stored in a
 * field, and each success starts the next request. Any failure ends the chain through one handler,
 * which dismisses the loading dialog and may log out. Only after all three replies succeed is the
 * total shown and the continue button wired to pass the replies on.
 */
package com.dorrerex.carleton.studentaccount

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.dorrerex.carleton.AnalyticsConstant
import com.dorrerex.carleton.CarletonApplication
import com.dorrerex.carleton.R
import com.dorrerex.carleton.activity.LoginActivity
import com.dorrerex.carleton.activity.SimpleWebViewActivity
import com.dorrerex.carleton.models.studentaccount.StudentAccount
import com.dorrerex.carleton.network.NetworkInstance
import com.dorrerex.carleton.network.responses.FinanceDetailsResponse
import com.dorrerex.carleton.network.responses.PaymentsResponse
import com.dorrerex.carleton.network.responses.StudentFinanceResponse
import com.dorrerex.carleton.utils.ConnectionHelper
import com.dorrerex.carleton.utils.FormatUtils
import com.pi.rx.disposeWith

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_student_account_disclaimer.*
import kotlinx.android.synthetic.main.title_bar.*

class StudentAccountDisclaimerActivity : AppCompatActivity() {

    // Created in onCreate before any request starts, so every subscription in the chain has a
    // container to join.
    private var onDestroyDisposable: CompositeDisposable? = null
    private var progress: ProgressDialog? = null
    private var financeResponse: StudentFinanceResponse? = null
    private var detailsResponse: FinanceDetailsResponse? = null
    private var paymentsResponse: PaymentsResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to be called before setContentView. The later setFeatureInt
        // then puts the title_bar layout into the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        super.onCreate(savedInstanceState)

        CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_STUDENT_ACCOUNTS)
        setContentView(R.layout.activity_student_account_disclaimer)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar)
        supportActionBar?.hide()
        onDestroyDisposable = CompositeDisposable()

        tvTitle.setText(R.string.account_title)
        bInfo.visibility = View.GONE
        // With no network, an alert is shown instead and no request or login is started.
        // Cancelling the alert closes the screen.
        when (ConnectionHelper.isNetworkAvailable(this)) {
            true -> {
                when (CarletonApplication.getProfile().isLogin) {
                    true -> getStudentAccount()
                    else -> startActivityForResult(Intent(this, LoginActivity::class.java), LoginActivity.REQUEST_CODE_LOGIN)
                }
            }
            false -> {
                AlertDialog.Builder(this)
                        .setOnCancelListener { finish() }
                        .setMessage(getString(R.string.network_error_message))
                        .show()
            }
        }
    }

    // Clearing cancels any request still in flight once the screen is gone; while it is only
    // stopped, the requests go on and dismiss the loading dialog.
    override fun onDestroy() {
        super.onDestroy()
        onDestroyDisposable?.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_LOGIN is the login launched from onCreate. A cancelled or failed login
        // closes this screen.
        when (resultCode == Activity.RESULT_OK && requestCode == LoginActivity.REQUEST_CODE_LOGIN) {
            true -> {
                // getStudentAccount() shows the loading dialog itself
                getStudentAccount()
            }
            else -> {
                finish()
            }
        }
    }

    private fun displayLoadingDialog() {
        // Each call creates a new dialog and replaces the one held in progress.
        progress = ProgressDialog.show(this, null, CarletonApplication.getInstance().getString(R.string.account_loading))
        progress!!.setCanceledOnTouchOutside(false)
    }

    private fun setupPaymentPolicyText() {
        // Builds the text from late and then interest, each followed by a blank line and skipped
        // when null or empty. For example, late "A" with interest null gives "A\n\n".
        var paymentText = when (TextUtils.isEmpty(financeResponse?.late)) {
            true -> ""
            else -> "" + financeResponse?.late + "\n\n"
        }

        paymentText = when (TextUtils.isEmpty(financeResponse?.interest)) {
            true -> paymentText
            else -> paymentText + financeResponse?.interest + "\n\n"
        }

        // When both texts are absent, the policy view keeps its layout visibility and gets no
        // click handler.
        when (TextUtils.isEmpty(paymentText)) {
            true -> { }
            else -> {
                tvLatePolicy.text = paymentText
                tvLatePolicy.visibility = View.VISIBLE
                tvLatePolicy.setOnClickListener {
                    val intent = Intent(this, SimpleWebViewActivity::class.java)
                    // The deadlines value is passed on as the URL for the web view and may be
                    // null.
                    intent.putExtra("com.dorrerex.carleton.url", financeResponse?.deadlines)
                    startActivity(intent)
                }
            }
        }
    }

    // Starts the first of three chained calls. Each call uses the profile's nsid and token and
    // sends any error to onGetStudentAccountFail.
    private fun getStudentAccount() {
        displayLoadingDialog()

        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callbacks can update views.
        NetworkInstance.CARLETON_API.getStudentFinance(CarletonApplication.getProfile().nsid, CarletonApplication.getProfile().token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> onGetStudentAccountFail(throwable) },
                onSuccess = { response ->
                    financeResponse = response
                    onGetStudentFinanceSuccess()
                }
            ).disposeWith(onDestroyDisposable)
    }

    // Runs only after the finance reply has been stored, and requests the details next.
    private fun onGetStudentFinanceSuccess() {
        NetworkInstance.CARLETON_API.getFinanceDetails(CarletonApplication.getProfile().nsid, CarletonApplication.getProfile().token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> onGetStudentAccountFail(throwable) },
                onSuccess = { response ->
                    detailsResponse = response
                    onGetFinanceDetailSuccess()
                }
            ).disposeWith(onDestroyDisposable)
    }

    // Third and last call. Only when it succeeds are all three reply fields set and the results
    // shown.
    private fun onGetFinanceDetailSuccess() {
        NetworkInstance.CARLETON_API.getStudentPayments(CarletonApplication.getProfile().nsid, CarletonApplication.getProfile().token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> onGetStudentAccountFail(throwable) },
                onSuccess = { response ->
                    paymentsResponse = response
                    progress?.dismiss()
                    onGetStudentAccountSuccess()
                }
            ).disposeWith(onDestroyDisposable)
    }

    private fun onGetStudentAccountSuccess() {

        // A null total shows the account error text instead of an amount. The view is made visible
        // in either case.
        when (financeResponse?.total != null) {
            true -> {
                var paymentText = resources.getString(R.string.total_pay_amount)
                // The label string is followed directly by the formatted amount, so any spacing
                // between them must come from the resource.
                paymentText += FormatUtils.getMoneyFormat(financeResponse?.total)
                tvTotalAmount.text = paymentText
            }
            else -> {
                tvTotalAmount.setText(R.string.account_error)
            }
        }

        tvTotalAmount.visibility = View.VISIBLE
        setupPaymentPolicyText()
        // The continue handler is set only here, after all three replies have been stored.
        bContinue.setOnClickListener { startStudentAccountActivity() }
        progress?.dismiss()
    }

    private fun onGetStudentAccountFail(throwable: Throwable) {
        progress?.dismiss()
        // For errors that NetworkInstance marks as needing a logout, the profile's logout is
        // called before handleError reports the error. This method never finishes the screen
        // itself.
        if (NetworkInstance.shouldLogout(throwable)) {
            CarletonApplication.getProfile().logout(this)
        }
        NetworkInstance.handleError(this, throwable)
    }

    private fun startStudentAccountActivity() {
        // Bundles the three stored replies into one StudentAccount and sends it as a single extra
        // to the account screen.
        val account = StudentAccount(financeResponse, detailsResponse, paymentsResponse)
        val intent = Intent(this, StudentAccountActivity::class.java)
        intent.putExtra(StudentAccountActivity.EXTRA_STUDENT_ACCOUNT, account)
        startActivity(intent)
    }
}
