package com.galvotro.apps.appt;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Keeps the current balance at last balance + fees - payment, with two decimals.
 */
final class BalanceWatcher implements TextWatcher {
    private final PatientEdit activity;

    BalanceWatcher(PatientEdit activity) {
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
        double balance = AppUtils.parseAmount(activity.balanceView.getText().toString())
                + AppUtils.parseAmount(activity.feesEdit.getText().toString())
                - AppUtils.parseAmount(activity.paymentEdit.getText().toString());
        // Locale.US keeps "." as the decimal mark; the saved balance is parsed back as a Float.
        activity.currentBalanceView.setText(String.format(Locale.US, "%.2f", balance));
    }
}
