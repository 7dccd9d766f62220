/*
 * Binds an array of Charge items to summary list rows, each showing the description parsed as HTML
 * and the formatted amount. An empty array still produces one placeholder row with a fixed title
 * and no item.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.studentaccount.Charge;
import com.dorrerex.carleton.utils.FormatUtils;

import java.lang.ref.WeakReference;

public class StudentAccountChargeAdapter extends BaseAdapter {

    private Charge[] charges;
    /**
     * The context is held weakly and is read back on each inflate in getView.
     */
    private WeakReference<Context> weakContext;

    public StudentAccountChargeAdapter(Context context, Charge[] charges) {
        this.charges = charges;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        // An empty array reports one row so that the placeholder is drawn. For example, length 0
        // gives 1 row and length 3 gives 3 rows.
        return charges.length == 0 ? 1 : charges.length;
    }

    @Override
    public Charge getItem(int i) {
        // This is valid only for a non-empty array. The placeholder row never reaches it, because
        // getView checks the length first.
        return charges[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = View.inflate(weakContext.get(), R.layout.listitem_studentaccount_financial_summary, null);
        }

        ViewHolder viewHolder = new ViewHolder(convertView);
        // For the placeholder, only the title is set; the amount view is not touched.
        if (charges.length == 0){
            viewHolder.tvTitle.setText(R.string.academics_accounts_charges);
        } else {
            Charge charge = getItem(i);
            viewHolder.tvTitle.setText(Html.fromHtml(charge.description));
            viewHolder.tvAmount.setText(FormatUtils.getMoneyFormat(charge.charge));
        }

        return convertView;
    }

    private class ViewHolder {
        private final TextView tvTitle;
        private final TextView tvAmount;

        private ViewHolder(View view) {
            this.tvTitle = view.findViewById(R.id.student_account_summary_title);
            this.tvAmount = view.findViewById(R.id.student_account_summary_amount);
        }
    }
}
