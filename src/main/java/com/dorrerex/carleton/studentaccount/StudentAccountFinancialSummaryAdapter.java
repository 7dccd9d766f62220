/*
 * Presents a StudentAccount as a list. The first row is the future credits total, and each
 * remaining row is one entry of financeSummaries with its term balance. getItem maps positions to
 * these objects and getView chooses the text by the item's runtime type. StudentAccountActivity
 * dispatches clicks on the same types. Both kinds of row share one layout, with a title view and
 * an amount view.
 */
package com.dorrerex.carleton.studentaccount;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.studentaccount.FinanceSummary;
import com.dorrerex.carleton.models.studentaccount.FutureCredits;
import com.dorrerex.carleton.models.studentaccount.StudentAccount;
import com.dorrerex.carleton.utils.FormatUtils;

import java.lang.ref.WeakReference;

public class StudentAccountFinancialSummaryAdapter extends BaseAdapter {

    private final StudentAccount studentAccount;
    private final WeakReference<Context> weakContext;

    public StudentAccountFinancialSummaryAdapter(Context context, StudentAccount studentAccount) {
        this.studentAccount = studentAccount;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        // One extra row is added for future credits. For example, 2 term summaries give a count of
        // 3.
        return studentAccount.financeSummaries.length + 1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is future credits. Any later position i maps to financeSummaries[i - 1], so
        // position 2 returns financeSummaries[1].
        if (i == 0) {
            return studentAccount.futureCredits;
        } else {
            return studentAccount.financeSummaries[i - 1];
        }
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

        Object object = getItem(i);
        ViewHolder viewHolder = new ViewHolder(convertView);

        // A null futureCredits fails both instanceof checks, so that row binds no text.
        if (object instanceof FutureCredits) {
            FutureCredits futureCredits = (FutureCredits) object;
            // The context is dereferenced here, so it must still be reachable while rows are
            // drawn.
            viewHolder.tvSummaryTitle.setText(weakContext.get().getString(R.string.account_future_credits));
            viewHolder.tvSummaryAmount.setText(FormatUtils.getMoneyFormat(futureCredits.getTotal()));
        } else if (object instanceof FinanceSummary) {
            FinanceSummary financeSummary = (FinanceSummary) object;
            // The term description is parsed as HTML before it is displayed.
            viewHolder.tvSummaryTitle.setText(Html.fromHtml(financeSummary.termDesc));
            viewHolder.tvSummaryAmount.setText(FormatUtils.getMoneyFormat(financeSummary.termBalance));
        }

        return convertView;
    }

    private class ViewHolder {
        private final TextView tvSummaryTitle;
        private final TextView tvSummaryAmount;

        private ViewHolder(View view) {
            this.tvSummaryTitle = view.findViewById(R.id.student_account_summary_title);
            this.tvSummaryAmount = view.findViewById(R.id.student_account_summary_amount);
        }
    }
}
