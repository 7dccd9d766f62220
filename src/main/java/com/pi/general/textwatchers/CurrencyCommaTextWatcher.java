package com.pi.general.textwatchers;

import android.widget.EditText;

import com.pi.general.adapters.TextWatcherAdapter;

import java.text.DecimalFormat;
import java.util.Locale;

import kotlin.ReplaceWith;

@kotlin.Deprecated(
        message = "Deprecated in favour of UniversalCurrencyTextWatcher, which can handle more issues",
        replaceWith = @ReplaceWith(expression = "UniversalCurrencyTextWatcher(editText)", imports = "com.pi.general.textwatchers.UniversalCurrencyTextWatcher")
)
public class CurrencyCommaTextWatcher extends TextWatcherAdapter {

    /**
     * 10e9 cents is $100,000,000.00. Only the display is capped here; cents itself keeps growing.
     */
    private static final double MAXIMUM_CENTS = 10e9;
    private final EditText editText;
    private static final String CURRENCY = "$";
    private static final double CENTS_PER_DOLLAR = 100d;
    private long cents;

    public CurrencyCommaTextWatcher(EditText editText) {
        this.editText = editText;
        cents = 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removed while the text is rewritten, so setText does not re-enter this method. It is
        // re-added at the end.
        editText.removeTextChangedListener(this);
        String text = s.toString();
        //Cash register effect: strip all formatting, then append the last character
        text = stripFormatting(text);

        // Comparing digit counts tells typing from deleting. With cents 123 ("$1.23"), typing 4
        // strips to "1234", which is longer, so cents becomes 1234 ("$12.34"). The new digit is
        // read from the end of s, so input is expected to be a digit appended at the end. Equal
        // lengths leave cents unchanged and only reformat, as does an emptied field at zero.
        if (cents == 0 && text.length() > 0 || text.length() > Long.toString(cents).length()) {
            cents *= 10; //Multiplies by 10
            //Add typed character to field. Done all whilst accounting for formatting
            cents += Integer.parseInt(s.charAt(s.length() - 1) + "");
        } else if (cents != 0 && text.length() < Long.toString(cents).length()) {
            //The text is shorter than the current value, so a digit was deleted
            cents /= 10;
        }
        String money = getFormattedCents();

        editText.setText(money);
        editText.setSelection(money.length());
        editText.addTextChangedListener(this);
    }

    /**
     * Returns a formatted string form of cents in dollars. Prepends the value with a dollar
     * sign
     *
     * @param cents Value to format into currency string
     * @return Currency string $_____.XX form
     */
    protected String getFormattedCents(long cents) {
        DecimalFormat format = new DecimalFormat("###,###,##0.00");
        String pattern;
        if (cents > MAXIMUM_CENTS) {
            pattern = format.format(MAXIMUM_CENTS / CENTS_PER_DOLLAR);
        } else {
            pattern = format.format(cents / CENTS_PER_DOLLAR);
        }
        // The "$" prefix is added here; the DecimalFormat pattern carries no currency sign.
        return String.format(Locale.CANADA, "$%s", pattern);
    }

    /**
     * Returns a formatted string form of cents in dollars. Prepends the value with a dollar
     * sign
     *
     * @return Currency string $_____.XX form
     */
    protected String getFormattedCents() {
        return getFormattedCents(cents);
    }

    private String stripFormatting(String original) {
        String stripped = original.replaceAll("\\" + CURRENCY, "").replaceAll("\\" +
                ".", "").replaceAll(",", "");
        //Strip ALL leading zeros
        while (stripped.length() > 0 && stripped.charAt(0) == '0') {
            stripped = stripped.substring(1, stripped.length());
        }
        return stripped;
    }

    /**
     * Returns the value of the text in the current {@link EditText} as cents
     *
     * @return Value of text as cents
     */
    public long getAmountCents() {
        return cents;
    }
}
