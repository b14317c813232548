/*
 * Reads the ViewModel's current LiveData value on every bind and count, so the rows show whatever
 * list was last set. Whoever changes the list must call notifyDataSetChanged afterwards. Each
 * row's layout root is treated as a TextView.
 */
package com.zoho.desk.filechooser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.filechooser.FileChooserViewModel;
import com.zoho.desk.filechooser.R;
import com.zoho.desk.filechooser.ZDFileChooserActivity;

/**
 * A row per media item, showing its name. A tap returns the item's uri as the chooser's result.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FileChooserViewModel viewModel;

    public MediaAdapter(FileChooserViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous ViewHolder is enough, since binding works on itemView directly.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zd_media_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getValue is non-null here because the ViewModel starts with an empty list and setCursor
        // always sets one.
        FileChooserViewModel.Media media = viewModel.mediaData.getValue().get(position);
        ((TextView) holder.itemView).setText(media.name);
        // A tap calls the activity's onActivityResult directly, with request code 100, RESULT_OK
        // and the uri as a string extra named uri, as if another activity had returned it; the
        // context must be a ZDFileChooserActivity, or the cast throws.
        holder.itemView.setOnClickListener(view -> {
            Intent data = new Intent().putExtra("uri", media.uri.toString());
            ((ZDFileChooserActivity) view.getContext()).onActivityResult(100, Activity.RESULT_OK, data);
        });
    }

    @Override
    public int getItemCount() {
        return viewModel.mediaData.getValue().size();
    }
}
