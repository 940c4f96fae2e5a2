/*
 * Supplies one AbsListView cell per entry of filePaths. Existing image files become center-cropped
 * ImageViews, other existing files become TextViews showing the file name over a video or file
 * icon, and missing files become a text notice. Cells are 85 pixels square, or 250 when
 * AppUtils.isLargeScreen is true. Any Throwable raised while building a cell is shown in a confirm
 * dialog, sent as two tracker events, and answered with a fallback TextView. rowIds, category,
 * label and tracker are used only for that error reporting.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.R;

/**
 * An implementation of the BaseAdapter abstract class
 */
public final class AttachmentAdapter extends BaseAdapter {

    /**
     * One cell per entry; the array's length is the adapter's count.
     */
    private String[]               filePaths;
    private Context                context;
    private String                 category;
    private String                 label;
    private GoogleAnalyticsTracker tracker;
    private Activity               activity;
    /**
     * Appears only in the error message built in getView.
     */
    private Long[]                 rowIds;

    /**
     * Class constructor
     *
     * @param context
     * @param activity
     * @param filePaths
     * @param rowIds
     * @param tracker
     * @param category
     * @param label
     */
    public AttachmentAdapter(Context context, Activity activity, String[] filePaths, Long[] rowIds, GoogleAnalyticsTracker tracker, String category, String label) {
        this.context = context;
        this.filePaths = filePaths;
        this.rowIds = rowIds;
        this.tracker = tracker;
        this.category = category;
        this.label = label;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return filePaths.length;
    }


    @Override
    public Object getItem(int position) {
        // No item objects are exposed, so callers get null and must work from the position into
        // filePaths.
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fallback view returned when an error occurs and no errorText was built. It stays 85
        // pixels square even on large screens.
        TextView row = new TextView(this.context);

        row.setLayoutParams(new AbsListView.LayoutParams(85, 85));
        row.setBackgroundResource(R.drawable.attachmentBackground);
        row.setPadding(1, 0, 1, 0);
        row.setTextColor(this.context.getResources().getColor(R.color.textColor));
        row.setText("ERROR" + position + "FILE=" + this.filePaths);

        TextView errorText = null;
        // Cell size in pixels: 85 normally, or 250 on a large screen for every cell built below.
        int height = 85;
        int width = 85;

        if (AppUtils.isLargeScreen(this.context)) {
            height = width = 250;
        }

        try {

            View cell = null;

            File modFile = new File(this.filePaths[position]);

            // errorText is built only for an empty path and is returned only from the catch block
            // below; on the normal path it is discarded.
            if (modFile.getAbsolutePath() == null || modFile.getAbsolutePath().equalsIgnoreCase("")) {

                errorText = new TextView(this.context);

                errorText.setLayoutParams(new AbsListView.LayoutParams(width, height));

                errorText.setBackgroundResource(R.drawable.attachmentBackground);
                errorText.setPadding(1, 0, 1, 0);

                errorText.setTextColor(this.context.getResources().getColor(R.color.textColor));
                errorText.setText("NOT FOUND AT=" + position + "AND FILE=" + modFile);

            }


            // New cells are built unless an image cell is handed back for another image.
            if (convertView == null || !(convertView instanceof ImageView && modFile.exists() && AppUtils.isImageFile(modFile))) {


                // A new cell is needed here, and its kind depends on whether the file exists and
                // whether AppUtils.isImageFile accepts it.
                if (modFile.exists()) {


                    if (AppUtils.isImageFile(modFile)) {


                        cell = new ImageView(this.context);


                        // Example: on a large screen the ImageView is 250 by 250, filled from a
                        // bitmap decoded with 185 by 185 requested, then center-cropped to fit the
                        // cell.
                        cell.setLayoutParams(new AbsListView.LayoutParams(width, height));


                        ((ImageView) cell).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((ImageView) cell).setImageBitmap(AppUtils.decodeSampledBitmap(modFile.getAbsolutePath(), 185, 185));


                    }
                    else {


                        cell = new TextView(this.context);


                        cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
                        cell.setBackgroundResource(R.drawable.attachmentBackground);
                        cell.setPadding(1, 0, 1, 0);


                        boolean isMediaFile = false;

                        // A null mime type, or one not starting with "video" or "audio" after
                        // lowercasing, gets fileIcon. "video/mp4" or "audio/mpeg" gets videoIcon,
                        // so audio files share the video icon.
                        String mimeType = AppUtils.getMimeType(modFile);

                        if (mimeType != null) {
                            // Lowercased so that a value such as "Video/MP4" still counts as
                            // media.
                            mimeType = mimeType.toLowerCase();
                            if (mimeType.startsWith("video") || mimeType.startsWith("audio"))
                                isMediaFile = true;
                        }


                        if (isMediaFile) {
                            ((TextView) cell).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.videoIcon);
                        }
                        else {
                            ((TextView) cell).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.fileIcon);
                        }

                        ((TextView) cell).setTextColor(this.context.getResources().getColor(R.color.textColor));
                        ((TextView) cell).setText(" " + modFile.getName());


                    }

                }

                else {


                    // The file is missing, so this text cell reports the position instead of a
                    // file name.
                    cell = new TextView(this.context);

                    cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
                    cell.setBackgroundResource(R.drawable.attachmentBackground);
                    cell.setPadding(1, 0, 1, 0);

                    ((TextView) cell).setTextColor(this.context.getResources().getColor(R.color.textColor));
                    ((TextView) cell).setText(" FILE DOES NOT EXIST at INDEX =" + position);

                }

            }
            else {


                // Reused views are matched by exact class name. A subclass falls to the last
                // branch and gets a new TextView.
                String className = convertView.getClass().getName();

                if (className.equalsIgnoreCase("android.widget.TextView")) {

                    cell = convertView;


                    ((TextView) cell).setText(" " + modFile.getName());

                }
                else if (className.equalsIgnoreCase("android.widget.ImageView")) {
                    // A reused ImageView keeps its size and scale type and only gets a freshly
                    // decoded bitmap, again requested at 185 by 185.
                    cell = convertView;


                    ((ImageView) cell).setImageBitmap(AppUtils.decodeSampledBitmap(modFile.getAbsolutePath(), 185, 185));

                }
                else {

                    // The unrecognised convertView is dropped, not reused, and this cell shows the
                    // position and file.
                    cell = new TextView(this.context);

                    cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
                    cell.setBackgroundResource(R.drawable.attachmentBackground);
                    cell.setPadding(1, 0, 1, 0);

                    ((TextView) cell).setTextColor(this.context.getResources().getColor(R.color.textColor));
                    ((TextView) cell).setText("UNKNOWN" + position + " FILE=" + modFile);

                }

            }

            // Every branch above assigns cell, so this returns whenever no exception was thrown.
            if (cell != null) {
                return cell;
            }

        }

        catch (Throwable e) {
            // The dialog text joins the stack trace with the position and the filePaths and rowIds
            // arrays. The same failure is then sent as two tracker events, one with the exception
            // message and one with device info.
            String pos = "\n POSITION =" + position;
            String files = "\n Filepaths =" + this.filePaths;
            String rids = "\n ROWID=" + this.rowIds;


            String msg = AppUtils.stackTraceToString(e) + pos + files + rids;
            AppUtils.showConfirmDialog(this.activity, R.string.errorDialogTitle, R.string.errorDialogMessage, this.category, this.tracker, "5000 - Attachment Error :\n\n" + msg, this.label);

            this.tracker.trackEvent(this.category, "ERR:FileAtt:" + e.getMessage(), this.label, 0);
            this.tracker.trackEvent(this.category, "ERR:FileAtt:" + AppUtils.deviceInfo(), this.label, 0);

            // errorText exists only when the path was empty; otherwise the fallback row built at
            // the top is returned.
            if (errorText != null) {
                return errorText;
            }

        }

        return row;
    }

}
