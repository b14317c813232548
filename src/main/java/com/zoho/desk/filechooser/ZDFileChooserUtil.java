/*
 * Static helpers for the chooser: a MIME type filter for media queries, and setting the action
 * bar's up icon and title.
 */
package com.zoho.desk.filechooser;

import android.database.DatabaseUtils;
import android.provider.MediaStore;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

public final class ZDFileChooserUtil {

    private ZDFileChooserUtil() {
    }

    /**
     * The selection that keeps only the given MIME types, or null for every type when there is no
     * list. The types are written into it, quoted, since the query passes no selection args.
     */
    public static String getMimeTypeSelection(ArrayList<String> mimeTypes) {
        // A null or empty list gives a null selection, which leaves the query unfiltered.
        if (mimeTypes == null || mimeTypes.isEmpty()) {
            return null;
        }
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE + " IN (");
        for (int i = 0; i < mimeTypes.size(); i++) {
            // sqlEscapeString wraps each type in single quotes and doubles any quote inside it;
            // for example, image/png and video/mp4 give mime_type IN ('image/png', 'video/mp4').
            selection.append(i == 0 ? "" : ", ").append(DatabaseUtils.sqlEscapeString(mimeTypes.get(i)));
        }
        return selection.append(")").toString();
    }

    public static void setActionBarIcon(int drawable, ActionBar actionBar, String title) {
        actionBar.setHomeAsUpIndicator(drawable);
        actionBar.setTitle(title);
    }
}
