/*
 * Ignores the list it is handed and only asks the activity's adapter to rebind every row, so the
 * adapter must read the current list from its own source.
 */
package com.zoho.desk.filechooser;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Brings the chooser's list up to date whenever the media change.
 */
public class MediaObserver implements Observer<List<FileChooserViewModel.Media>> {

    private final ZDFileChooserActivity activity;

    public MediaObserver(ZDFileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<FileChooserViewModel.Media> media) {
        activity.adapter.notifyDataSetChanged();
    }
}
