/*
 * Each click reads the template fresh from the database by key and builds a new dialog around it.
 * The insert button is added only when that template is non-empty. Save and cancel are always
 * offered. Insert and save each log a tracker event named after the key, using the stored category
 * and label.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.galvotro.apps.res.Strings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Template button beside a text field. Its dialog shows the template stored under the key and
 * offers to insert it at the cursor, or to save the field's text as the new template.
 */
final class TemplateNoteClickListener implements View.OnClickListener {
    /**
     * Serves both as the settings key and as the suffix of the event names, e.g. "TemplateInsert:"
     * plus the key.
     */
    final String key;
    /**
     * Event category for both tracker events.
     */
    final String category;
    final Activity activity;
    final EditText field;
    /**
     * Event label for both tracker events.
     */
    final String label;
    final Database database;
    final GoogleAnalyticsTracker tracker;

    /** Both callers pass their screen path and the device id twice; neither extra is needed. */
    TemplateNoteClickListener(String key, String category, String screen, Activity activity,
                              EditText field, String label, Database database,
                              GoogleAnalyticsTracker tracker, String deviceId) {
        this.key = key;
        this.category = category;
        this.activity = activity;
        this.field = field;
        this.label = label;
        this.database = database;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so a template saved from one dialog shows up in the next.
        final String template = database.fetchSetting(key);
        // Both null and "" count as no template.
        boolean hasTemplate = template != null && template.length() > 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Strings.templateDialogTitle);
        if (hasTemplate) {
            builder.setMessage(template);
            builder.setPositiveButton(Strings.templateInsertButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable text = field.getText();
                    int cursor = field.getSelectionStart();
                    // With no cursor (selection start below 0), the template is appended; e.g.
                    // "abc" plus template T gives "abcT". Any selected text is kept, and the
                    // template goes in before it.
                    text.insert(cursor < 0 ? text.length() : cursor, template);
                    tracker.trackEvent(category, "TemplateInsert:" + key, label, 0);
                }
            });
        } else {
            builder.setMessage(Strings.templateNoneMessage);
        }
        builder.setNeutralButton(Strings.templateSaveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the field's current text even when empty; an empty save makes the next
                // dialog report no template, because its length is 0.
                database.saveSetting(key, field.getText().toString(), "TEMPLATE");
                tracker.trackEvent(category, "TemplateSave:" + key, label, 0);
            }
        });
        builder.setNegativeButton(Strings.cancel, new NoOpCancelListener());
        builder.create().show();
    }
}
