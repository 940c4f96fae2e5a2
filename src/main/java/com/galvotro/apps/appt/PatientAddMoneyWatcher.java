package com.galvotro.apps.appt;

import android.text.Editable;
import android.text.TextWatcher;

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
        double balance = AppUtils.parseAmount(activity.balanceField.getText().toString())
                + AppUtils.parseAmount(activity.feesField.getText().toString())
                - AppUtils.parseAmount(activity.paymentField.getText().toString());
        // Locale.US keeps "." as the decimal mark; the saved balance is parsed back as a Float.
        activity.currentBalanceField.setText(String.format(Locale.US, "%.2f", balance));
    }
}
