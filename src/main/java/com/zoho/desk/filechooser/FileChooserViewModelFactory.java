/*
 * Builds FileChooserViewModel with no arguments for ViewModelProvider; the cast throws
 * ClassCastException when any other model class is requested.
 */
package com.zoho.desk.filechooser;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FileChooserViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return modelClass.cast(new FileChooserViewModel());
    }
}
