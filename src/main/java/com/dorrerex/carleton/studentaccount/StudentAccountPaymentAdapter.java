/*
 * Binds each Payment to a row showing its description, formatted amount and pay date. The row
 * count equals the array length, so an empty array shows no rows, unlike the charge adapter's
 * placeholder.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.studentaccount.Payment;
import com.dorrerex.carleton.utils.FormatUtils;

import java.lang.ref.WeakReference;

public class StudentAccountPaymentAdapter extends BaseAdapter {

    private Payment[] payments;
    private WeakReference<Context> weakContext;

    public StudentAccountPaymentAdapter(Context context, Payment[] payments) {
        this.payments = payments;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        // The payments array must be non-null, because its length is read directly.
        return payments.length;
    }

    @Override
    public Payment getItem(int i) {
        return payments[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Rows are inflated from the weakly held context, which must still be reachable at
            // this point.
            convertView = View.inflate(weakContext.get(), R.layout.listitem_student_account_payment, null);
        }

        ViewHolder viewHolder = new ViewHolder(convertView);
        // getItem(i) is called once per field, and each call returns the same array element.
        viewHolder.tvDescription.setText(getItem(i).description);
        viewHolder.tvAmount.setText(FormatUtils.getMoneyFormat(getItem(i).pay));
        viewHolder.tvDate.setText(getItem(i).payDate);

        return convertView;
    }

    private class ViewHolder {
        private final TextView tvDescription;
        private final TextView tvAmount;
        private final TextView tvDate;

        private ViewHolder(View view) {
            this.tvDescription = view.findViewById(R.id.student_account_payment_desc);
            this.tvAmount = view.findViewById(R.id.student_account_payment_amount);
            this.tvDate = view.findViewById(R.id.student_account_payment_date);
        }
    }
}
