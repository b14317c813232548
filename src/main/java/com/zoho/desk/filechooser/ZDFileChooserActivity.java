/*
 * Full-screen picker that lists device files from the media store for a requested MIME type.
 * onCreate reads the type, an optional type list and a title from the launching intent, themes
 * window and toolbar, and binds a MediaAdapter to a FileChooserViewModel whose media data it
 * observes. It then checks the read permission that fits the type and Android version. Once
 * granted, there or in onRequestPermissionsResult, it sets a grid or list layout and queries the
 * media store, handing the cursor to the view model. A result for request 100 is passed back to
 * the caller together with the launching intent's payLoad extra.
 */
package com.zoho.desk.filechooser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.zoho.desk.filechooser.adapter.MediaAdapter;
import com.zoho.gc.gc_base.ZDThemeUtil;

import java.util.ArrayList;

public class ZDFileChooserActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public MediaAdapter adapter;


    /**
     * Turned into the query filter by ZDFileChooserUtil.getMimeTypeSelection; stays null when the
     * intent has no MIME_TYPES extra.
     */
    public ArrayList<String> mimeTypes = null;

    /**
     * Decides both which media collection is queried and which permission is requested; reset to
     * this catch-all when the intent carries no type.
     */
    public String mimeType = "*/*";

    public FileChooserViewModel viewModel;
    public FileChooserViewModelFactory viewModelFactory = new FileChooserViewModelFactory();
    public TextView titleView;
    public String title;

    public final void loadMedia() {
        if (mimeType == null) {
            return;
        }
        try {
            String selection = ZDFileChooserUtil.getMimeTypeSelection(mimeTypes);
            String[] selectionArgs = null;
            Uri collection;
            if (mimeType.contains("image")) {
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.contains("video")) {
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.contains("audio")) {
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                collection = MediaStore.Files.getContentUri("external");
            }
            Cursor cursor = getContentResolver().query(
                    collection,
                    null,
                    selection,
                    selectionArgs,
                    "date_added DESC"
            );
            if (cursor != null && cursor.getCount() > 0) {
                viewModel.setCursor(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK));
        setContentView(R.layout.zd_activity_file_chooser);

        findViewById(R.id.file_chooser_bg).setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND));


        Intent intent = getIntent();
        if (intent != null) {
            mimeType = getIntent().getType();
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (intent.hasExtra("MIME_TYPES")) {
                // The cast requires the extra to be an ArrayList of Strings; any other type throws
                // ClassCastException here.
                mimeTypes = (ArrayList<String>) intent.getExtras().get("MIME_TYPES");
            }
            if (intent.hasExtra("title")) {
                title = intent.getExtras().getString("title");
            } else {
                title = getString(R.string.ZohoDesk_FileChooser_Select);
            }
        }

        viewModel = new ViewModelProvider(this, viewModelFactory).get(FileChooserViewModel.class);

        recyclerView = findViewById(R.id.media_list);
        titleView = findViewById(R.id.title);

        adapter = new MediaAdapter(viewModel);
        recyclerView.setAdapter(adapter);

        titleView.setText(title);
        titleView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY));

        Toolbar toolbar = findViewById(R.id.desktoolbar);

        // A theme-supplied action bar gets the back icon and title, and the layout toolbar is
        // hidden. Otherwise the toolbar becomes the action bar, so the getSupportActionBar calls
        // below have a bar to act on.
        if (getSupportActionBar() != null) {
            ZDFileChooserUtil.setActionBarIcon(R.drawable.zd_baseline_arrow_back_24, getSupportActionBar(), title);
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
        }
        toolbar.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewModel.mediaData.observe(this, new MediaObserver(this));

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mimeType.contains("image")) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else if (mimeType.contains("video")) {
                permission = Manifest.permission.READ_MEDIA_VIDEO;
            } else if (mimeType.contains("audio")) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            } else {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }
        }

        // Request code 55 links this prompt to onRequestPermissionsResult; the layout manager is
        // set before loading so the list can show the cursor's rows.
        if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            updateLayoutManager();
            loadMedia();
        } else {
            requestPermissions(new String[]{permission}, 55);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 55) {
            // A grant follows the same path as onCreate. On denial the permission is worked out
            // again, since it is not kept in a field.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateLayoutManager();
                loadMedia();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (mimeType.contains("image")) {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    } else if (mimeType.contains("video")) {
                        permission = Manifest.permission.READ_MEDIA_VIDEO;
                    } else if (mimeType.contains("audio")) {
                        permission = Manifest.permission.READ_MEDIA_AUDIO;
                    } else {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                }
                // After a denial, false means the system will not show the prompt again, so the
                // app's settings page is opened for a manual grant; in both denied cases the
                // picker then closes.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (!showRationale) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    safedk_Context_startActivity(ZDFileChooserActivity.this, intent);
                }
                finish();
            }
        }
    }

    /**
     * Images and videos get a grid of 5 columns in landscape and 3 otherwise; every other type
     * gets a single-column list. Orientation is read at call time.
     */
    public final void updateLayoutManager() {
        if (mimeType == null) {
            return;
        }
        if (mimeType.contains("image") || mimeType.contains("video")) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 100 is forwarded: the chosen uri string and
        // the original payLoad go back together, then the picker closes. If reading the data
        // throws, for example on null data, the error is logged and the picker stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                try {
                    String uri = data.getStringExtra("uri");
                    Intent intent = new Intent();
                    intent.putExtra("uri", uri);
                    Parcelable payLoad = getIntent().getParcelableExtra("payLoad");
                    intent.putExtra("payLoad", payLoad);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    com.zoho.gc.gc_base.Logger.INSTANCE.checkAndLogMessage("File choosing exception "+e.getMessage());
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the picker without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs a debug line, then starts the activity; a null intent is ignored and nothing is
     * started.
     */
    public static void safedk_Context_startActivity(android.content.Context context, android.content.Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}
