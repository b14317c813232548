/*
 * Keeps the chooser's media list in LiveData, so the list survives configuration changes and
 * drives the adapter. setCursor replaces the whole list in a single setValue, which LiveData
 * requires on the main thread.
 */
package com.zoho.desk.filechooser;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the media that the chooser lists.
 */
public class FileChooserViewModel extends ViewModel {

    /**
     * One media item: the content uri that the chooser returns, and the name that its row shows.
     */
    public static final class Media {
        public final Uri uri;
        public final String name;

        public Media(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }
    }

    /**
     * Starts as an empty list and setCursor always sets a list, so readers never get null.
     */
    public final MutableLiveData<List<Media>> mediaData = new MutableLiveData<>(new ArrayList<>());

    /**
     * Reads every row of a media query into mediaData, then closes the cursor.
     */
    public void setCursor(Cursor cursor) {
        List<Media> media = new ArrayList<>();
        // getColumnIndexOrThrow throws IllegalArgumentException if the query left out _ID or
        // DISPLAY_NAME.
        int id = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        int name = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
        // Every uri is built under the external Files collection, whatever table the cursor came
        // from; row id 42, for example, becomes that collection's uri with 42 appended.
        Uri files = MediaStore.Files.getContentUri("external");
        while (cursor.moveToNext()) {
            media.add(new Media(ContentUris.withAppendedId(files, cursor.getLong(id)), cursor.getString(name)));
        }
        // The cursor is closed here, so the caller must not use it afterwards.
        cursor.close();
        mediaData.setValue(media);
    }
}
