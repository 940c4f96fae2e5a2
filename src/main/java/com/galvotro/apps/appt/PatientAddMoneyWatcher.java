package com.galvotro.apps.appt;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Locale;

/**
 * Keeps the current balance at last balance + fees - payment, with two decimals.
 */
final class PatientAddMoneyWatcher implements TextWatcher {
    private final PatientAdd activity;

    PatientAddMoneyWatcher(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        double balance = amount(activity.balanceField) + amount(activity.feesField)
                - amount(activity.paymentField);
        // Locale.US keeps "." as the decimal mark; the saved balance is parsed back as a Float.
        activity.currentBalanceField.setText(String.format(Locale.US, "%.2f", balance));
    }

    /** The field's number; blank or unparsable text counts as 0. */
    private static double amount(TextView field) {
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
