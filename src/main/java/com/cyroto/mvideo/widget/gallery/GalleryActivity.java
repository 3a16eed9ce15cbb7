/*
 * Lists the device's JPEG images or MP4 videos from MediaStore in a three-column grid and returns
 * what the user picks. initViews reads the launch extras, then builds the grid. Once read-storage
 * permission is held, it queries MediaStore off the main thread and hands results to
 * GalleryAdapter in batches on the main thread. Selection lives in the selected flag of each
 * MediaItem in mediaItems: onItemSelect edits it by position and the done button collects it. In
 * crop mode a tap opens UCrop instead, and the square result is posted on EventBus. In image mode
 * a camera tile starts a capture whose file name is kept in extraParams until onActivityResult
 * inserts the new photo.
 */
package com.cyroto.mvideo.widget.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.mvideo.R;
import com.cyroto.mvideo.base.SwipeBackActivity;
import com.yalantis.ucrop.UCrop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.simple.eventbus.EventBus;

public class GalleryActivity extends SwipeBackActivity implements MediaPickerListener {

    /**
     * Request codes for the two runtime permission prompts, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_STORAGE = 1001;
    public static final int REQUEST_CAMERA = 1002;

    /**
     * Intent keys read by readIntentExtras and readSelectedUrls, and written into the result
     * Intent built by the done button.
     */
    public static final String EXTRA_MEDIA_TYPE = "mediaType";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_MAX_NUMBER = "maxNumber";
    public static final String EXTRA_MEDIA_URLS = "mediaUrls";
    public static final String EXTRA_MEDIA_URL = "mediaUrl";
    public static final String EXTRA_CROP = "crop";

    /**
     * Values of EXTRA_MEDIA_TYPE; image is used when the extra is absent.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Request codes the caller's onActivityResult sees after startPickCropped or startPick.
     */
    public static final int REQUEST_PICK_CROP = 6666;
    public static final int REQUEST_PICK = 6667;

    /**
     * Code for the camera capture, handled in this activity's onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 1000;

    /**
     * Rows gathered before a batch is posted to the adapter; queryVideos lowers it to 9, and
     * because it is static that value stays for the rest of the process.
     */
    private static int batchSize = 30;

    private int mediaType = MEDIA_TYPE_IMAGE;
    private boolean crop = false;
    /**
     * Longest video the video query lets through, in milliseconds: 300 * 1000 = 300000, five
     * minutes.
     */
    private int maxVideoDurationMs = 300 * 1000;

    /**
     * Column count and pixel gap fed to calculateItemWidth and the grid layout.
     */
    private int spanCount = 3;
    private int itemSpacing = 0;
    /**
     * When non-null, the done button starts an activity with this action instead of returning a
     * result.
     */
    private String action;

    /**
     * The list handed to GalleryAdapter; onItemSelect, countSelected and getSelectedItems index
     * and scan it by the positions the adapter reports.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();

    private TextView selectedCountView;
    private RecyclerView recyclerView;

    /**
     * Holds the camera capture's details under the keys fileName, origUri, viewType and
     * thumbnailUri. createImageFile and onActivityResult fill it, and insertCapturedItem receives
     * it.
     */
    private HashMap<String, String> extraParams;

    /**
     * Defaults to 9 when EXTRA_MAX_NUMBER is absent; readIntentExtras forces it to 1 for video.
     */
    private int maxNumber = 9;

    /**
     * File paths the caller passed as already chosen; stays null when none were passed. Each
     * queried row's DATA path is matched against it.
     */
    private Set<String> selectedUrls;


    /**
     * The layout id goes to the base class, which inflates the screen.
     */
    public GalleryActivity() {
        super(R.layout.activity_media_picker);
    }


    /**
     * Single-image pick in crop mode. The cropped file is not returned through setResult;
     * uploadAvatar posts it on EventBus instead.
     */
    public static void startPickCropped(Activity context){
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_MAX_NUMBER, 1);
        intent.putExtra(EXTRA_CROP, true);
        context.startActivityForResult(intent, REQUEST_PICK_CROP);
    }

    /**
     * Single-image pick. Because maxNumber is 1, the result carries EXTRA_MEDIA_URL with the
     * chosen path as well as EXTRA_MEDIA_URLS.
     */
    public static void startPick(Activity context){
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_MAX_NUMBER, 1);
        context.startActivityForResult(intent, REQUEST_PICK);
    }


    /**
     * Returns with selectedUrls still null when the extra is missing or empty, so the queries skip
     * the membership check. Otherwise it gathers every item's filePath, and duplicate paths
     * collapse in the set.
     */
    private void readSelectedUrls() {
        ArrayList<MediaItem> selected = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_URLS);
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            return;
        }
        selectedUrls = new HashSet<>();
        for (MediaItem item : selected) {
            selectedUrls.add(item.filePath);
        }
    }


    /**
     * Must run before setupViews, because the toolbar title, bottom bar, camera tile and the
     * choice of query all read these fields. Video mode forces single choice whatever
     * EXTRA_MAX_NUMBER says.
     */
    private void readIntentExtras() {
        mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, MEDIA_TYPE_IMAGE);
        maxNumber = getIntent().getIntExtra(EXTRA_MAX_NUMBER, maxNumber);
        if (mediaType == MEDIA_TYPE_VIDEO) {
            maxNumber = 1;
            initVideoLimits();
        }
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        action = getIntent().getStringExtra(EXTRA_ACTION);
    }


    /**
     * 300 s * 1000 = 300000 ms, the same as the field's default.
     */
    private void initVideoLimits() {
        int seconds = 300;
        maxVideoDurationMs = (int) (seconds * 1000f);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The adapter and camera tile are set up before ensureStoragePermission can start loadMedia,
     * so the camera item is added before any query batch. selectedCountView is looked up before
     * initBottomBar, which hides or updates it.
     */
    private void setupViews() {
        setupToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.gallery_rv);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        GalleryAdapter adapter = new GalleryAdapter(mediaItems, calculateItemWidth(), this);
        recyclerView.setAdapter(adapter);
        addCameraItem(adapter);
        selectedCountView = (TextView) findViewById(R.id.gallery_selected_count_tv);
        ensureStoragePermission();
        initBottomBar();
    }


    /**
     * In crop mode a tap goes straight to the cropper, so there is no bottom bar to confirm with.
     */
    private void initBottomBar() {
        if (crop) {
            findViewById(R.id.media_bottom_layout).setVisibility(View.GONE);
        } else {
            setupPreview();
            setupDoneButton();
        }
    }


    private void setupDoneButton() {
        View doneButton = findViewById(R.id.pick_done);
        // With only one allowed item, the count badge is never shown.
        if (maxNumber == 1) {
            selectedCountView.setVisibility(View.GONE);
        }
        // For video the button spans the full width and takes its right padding on all four sides.
        if (mediaType == MEDIA_TYPE_VIDEO) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int padding = doneButton.getPaddingRight();
            doneButton.setPadding(padding, padding, padding, padding);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the picker closes without calling setResult.
                ArrayList<MediaItem> selected = getSelectedItems();
                if (selected == null) {
                    finish();
                    return;
                }
                if (selected.isEmpty()) {
                    finish();
                    return;
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra(EXTRA_MEDIA_URLS, selected);
                // Single-choice callers also get the one path directly, with no need to unpack the
                // list.
                if (maxNumber == 1) {
                    result.putExtra(EXTRA_MEDIA_URL, selected.get(0).filePath);
                }


                // With an action, the selection is sent forward to a new activity; otherwise it is
                // returned to the caller.
                if (action == null) {
                    setResult(RESULT_OK, result);
                } else {
                    result.setAction(action);
                    startActivity(result);
                }
                finish();
            }
        };

        doneButton.setOnClickListener(onClickListener);
        // Only image mode lets the badge act as a second done button. It is seeded with the
        // preselected count, so three passed-in paths show 3 before any query finishes.
        if (mediaType == MEDIA_TYPE_IMAGE) {
            selectedCountView.setOnClickListener(onClickListener);
            if(selectedUrls != null && !selectedUrls.isEmpty()) {
                updateSelectedCount(selectedUrls.size());
            }
        }

    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        // The title depends on mediaType alone, so it is set after readIntentExtras has run.
        toolbar.setTitle(mediaType == MEDIA_TYPE_VIDEO ? "视频" : "图片");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The preview button is hidden for video. For images it only warns when getSelectedUrlsJson
     * returns null, meaning nothing is selected.
     */
    private void setupPreview() {
        if (mediaType == MEDIA_TYPE_VIDEO) {
            findViewById(R.id.media_preview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.media_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String json = getSelectedUrlsJson();
                    if (TextUtils.isEmpty(json)) {
                        Toast.makeText(getApplicationContext(), "请先选择图片再进行预览", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Image mode only: adds an item whose mediaType 1 marks it as the camera tile. onCameraPress
     * is the tap target for that tile.
     */
    private void addCameraItem(GalleryAdapter adapter) {
        if (mediaType != MEDIA_TYPE_IMAGE) {
            return;
        }

        MediaItem item = new MediaItem();
        item.thumbnailUri = "res:///2131230813";
        // camera entry
        item.mediaType = 1;
        adapter.addItem(item);
    }


    /**
     * If the permission is missing on API 23 and up, it asks for it, and loadMedia runs later from
     * onRequestPermissionsResult. Below 23, a missing permission leaves the grid without media.
     */
    private void ensureStoragePermission() {
        int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ_STORAGE);
            }
        } else {
            loadMedia();
        }
    }


    /**
     * Width of one cell: screen width minus the gaps before, between and after the columns, split
     * across the columns. For a 1080 px screen, 3 columns and 10 px spacing: (1080 - 4*10) / 3 =
     * 346.67. With the default spacing of 0 it is 360.
     */
    private float calculateItemWidth() {
        return (1f * 1f * (getScreenWidth() - (spanCount + 1) * itemSpacing) / spanCount);
    }

    /**
     * Width in pixels of the default display.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }


    /**
     * Each request asks for a single permission, so only the first result is checked. A denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadMedia();
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }

            default:
                break;
        }
    }

    /**
     * Shows a toast and stops unless external storage is MEDIA_MOUNTED. The empty-string Flowable
     * is only a trigger: subscribeOn single, then observeOn io, runs the chosen query on an io
     * thread. Errors are only printed.
     */
    private void loadMedia() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        addSubscribe(Flowable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String o) throws Exception {
                        onStorageReady(o);
                    }


                    public void onStorageReady(String ignored) throws Exception {
                        if (mediaType == MEDIA_TYPE_IMAGE) {
                            queryImages();
                        } else {
                            queryVideos();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        handleError(o);
                    }

                    public void handleError(Throwable e) throws Exception {
                        e.printStackTrace();
                    }

                }));

    }


    /**
     * Reads JPEG rows (mime type image/jpeg or image/jpg), newest modified first, and builds one
     * MediaItem each. It posts every batchSize items; for example, 65 images with batchSize 30 go
     * out as 30, 30, then 5 after the loop. A null cursor posts nothing.
     */
    private void queryImages() {
        List<MediaItem> batch = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? ",
                new String[]{"image/jpeg", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }
        int count = 0;
        while (cursor.moveToNext()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            File parent = new File(data).getParentFile();
            // Rows whose path has no parent directory are dropped.
            if (parent == null) {
                continue;
            }
            // One extra MediaStore query per row. A null result leaves thumbnailUri unset, so
            // MediaItem.getUri falls back to the file path.
            String thumbnailUri = getImageThumbnailPath(imageId, cr);

            MediaItem item = new MediaItem();
            if (thumbnailUri != null) {
                item.thumbnailUri = thumbnailUri;
            }
            item.filePath = data;

            if (selectedUrls != null && selectedUrls.contains(data)) {
                item.selected = true;
            }

            // In crop mode each image is marked with mediaType 2, which means it opens the
            // cropper.
            if (crop) {
                // picking opens the cropper
                item.mediaType = 2;
            }
            batch.add(item);
            count += 1;
            // A fresh list is made rather than clearing the old one, because the posted list is
            // read later on the main thread and must not change.
            if (count % batchSize == 0) {
                publishItems(batch);
                batch = new ArrayList<>();
            }
        }
        cursor.close();
        // Sends the final partial batch; publishItems ignores it when empty.
        publishItems(batch);
    }


    /**
     * Same batching as queryImages, with batchSize set to 9, for MP4 rows no longer than
     * maxVideoDurationMs. Each item also gets its duration, which sets its mm:ss text.
     */
    private void queryVideos() {
        List<MediaItem> batch = new ArrayList<>();
        batchSize = 9;
        ContentResolver cr = getContentResolver();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.MIME_TYPE + " = ? and " + MediaStore.Video.Media.DURATION + "<= ? ",
                new String[]{"video/mp4", String.valueOf(this.maxVideoDurationMs)}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }

        int count = 0;
        while (cursor.moveToNext()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            String thumbnailUri = getVideoThumbnailPath(videoId, cr);
            MediaItem item = new MediaItem();
            if (thumbnailUri != null) {
                item.thumbnailUri = thumbnailUri;
            }
            item.setDurationMs(duration);
            item.filePath = data;
            if (selectedUrls != null && selectedUrls.contains(data)) {
                item.selected = true;
            }
            batch.add(item);
            count += 1;
            if (count % batchSize == 0) {
                publishItems(batch);
                batch = new ArrayList<>();
            }
        }
        cursor.close();
        publishItems(batch);
    }


    /**
     * Looks up the image's MINI_KIND thumbnail row and returns its DATA path, or null when
     * MediaStore has none.
     */
    private String getImageThumbnailPath(long imageId, ContentResolver cr) {
        String path = null;
        Cursor thumbnailCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);

        if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
            thumbnailCursor.moveToNext();
            path = thumbnailCursor.getString(thumbnailCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        }
        thumbnailCursor.close();
        return path;
    }

    /**
     * Maps a file path back to its MediaStore image id, then to the mini thumbnail. Returns null
     * when no image row has that path.
     */
    public String findThumbnailPath(String data) throws Exception {
        String path = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ? ", new String[]{data},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();

            return getImageThumbnailPath(imageId, cr);
        }
        cursor.close();
        return path;

    }


    /**
     * getThumbnail is called only for its effect of making the MICRO_KIND thumbnail exist; the
     * Bitmap it returns is dropped. The path is then read from the video thumbnails table by
     * VIDEO_ID. Any failure during the query gives null.
     */
    private String getVideoThumbnailPath(long videoId, ContentResolver cr) {
        String result = null;
        MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = " + videoId,
                    null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Runs on the query thread. observeOn mainThread moves the adapter append onto the UI thread,
     * where RecyclerView adapters must be changed. Null or empty batches post nothing.
     */
    private void publishItems(List<MediaItem> batch) {
        if(batch == null) return;
        if (batch.isEmpty()) {
            return;
        }
        addSubscribe(Flowable.just(batch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MediaItem>>() {
                    @Override
                    public void accept(List<MediaItem> o) throws Exception {
                        appendToAdapter(o);
                    }


                    public void appendToAdapter(List<MediaItem> batch) throws Exception {
                        GalleryAdapter adapter = (GalleryAdapter) recyclerView.getAdapter();
                        adapter.appendItems(batch);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        handleError(o);
                    }

                    public void handleError(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Three modes. In crop mode the tapped image goes to the cropper. In single mode the tap
     * toggles or moves the one selection. In multi mode the tap toggles, up to maxNumber.
     */
    @Override
    public void onItemSelect(int index) {
        int selectedCount;
        boolean newSelected;
        MediaItem item = mediaItems.get(index);
        if (crop) {
            startCrop(item.filePath);
            return;
        }

        if (maxNumber == 1) {
            // Tapping the already chosen item clears it, leaving nothing selected.
            if (item.selected) {
                item.selected = !item.selected;
                recyclerView.getAdapter().notifyItemChanged(index);
                return;
            }

            // deselect others
            for (MediaItem mediaItem : mediaItems) {
                mediaItem.selected = false;
            }

            item.selected = true;
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }

        // At the limit only deselection is allowed. With maxNumber 9 and 9 chosen, tapping an
        // unchosen item is refused, while tapping a chosen one drops the count to 8.
        selectedCount = countSelected();
        if (selectedCount >= maxNumber && !item.selected) {
            showLimitMessage(String.format("只能选择%s张图片", maxNumber + ""));
            return;
        }

        item.selected = !item.selected;
        recyclerView.getAdapter().notifyItemChanged(index);
        newSelected = item.selected;
        // The badge count is derived from the pre-toggle count rather than by scanning mediaItems
        // again.
        selectedCount = newSelected ? selectedCount + 1 : selectedCount - 1;
        updateSelectedCount(selectedCount);

    }

    @Override
    public void onItemClick(View view, int index) {

    }

    /**
     * Called for the camera tile. With permission granted it calls launchCamera directly.
     * Otherwise, on API 23 and up, it asks for the permission and onRequestPermissionsResult calls
     * launchCamera once granted.
     */
    @Override
    public void onCameraPress(final View view) {
        //check camera permission
        int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {
            launchCamera();
        }
    }


    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE. If creating the target file throws
     * IOException, the error is printed and no camera starts.
     */
    private void launchCamera() {
        if (!isStorageMounted()) {
            Toast.makeText(getApplicationContext(), "外部存储暂时不可用,无法使用拍照功能", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                File imageFile = createImageFile();
                // The authority must match a FileProvider the app declares under its package name
                // plus ".fileprovider".
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                // From Lollipop on, the platform copies EXTRA_OUTPUT into the intent's ClipData,
                // so the write grant covers it. Older versions need the ClipData set by hand for
                // the flag to reach the Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    takePictureIntent.setClipData(ClipData.newUri(getContentResolver(), "picture", imageUri));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE);

            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File
            }
        }
    }


    /**
     * Names the file with yyyyMMdd_HHmmss plus ".jpg" in a "microvideo" folder on external
     * storage. The file is not created here; the camera app writes it. The bare name is saved in
     * extraParams, which is created on first use, so onActivityResult can rebuild the path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDir = new File(Environment.getExternalStorageDirectory(), "microvideo");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir, imageFileName);

        Log.e("TAG", image.getAbsolutePath() + "~~~" + image.getName());
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put("fileName", imageFileName);
        return image;
    }


    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The screen may be made anew while the camera app is in front; the photo's name comes back
     * with it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extraParams", extraParams);
    }

    /**
     * Gives back whatever onSaveInstanceState stored, which is null if no capture had started.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        extraParams = (HashMap<String, String>) savedInstanceState.getSerializable("extraParams");
    }

    /**
     * Any non-OK result, including a cancelled crop or capture, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                // The path of the cache file startCrop chose as the destination.
                String croppedUrl = UCrop.getOutput(data).getPath();
                uploadAvatar(croppedUrl);
                break;

            case REQUEST_CAPTURE:
                // Rebuilds the same path createImageFile used, from the saved fileName.
                final File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "microvideo",
                        extraParams.get("fileName"));
                if (imageFile.exists()) {
                    // scan to make the picture show in gallery
                    scanMediaFile(imageFile);

                    extraParams.put("origUri", imageFile.getAbsolutePath());

                    extraParams.put("viewType", "2");
                    // Waits 300 ms before the lookup. findThumbnailPath only finds the photo once
                    // MediaStore has indexed it after the scan broadcast; if it returns null,
                    // thumbnailUri is simply left out.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String thumbnailPath = findThumbnailPath(imageFile.getPath());

                                if (thumbnailPath != null) {
                                    extraParams.put("thumbnailUri", thumbnailPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((GalleryAdapter) recyclerView.getAdapter()).insertCapturedItem(extraParams);

                        }
                    }, 300);
                } else {
                    Toast.makeText(getApplicationContext(), "获取拍照失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Posts the cropped file path on the default EventBus under the tag "userUploadAvatar", so
     * subscribers must listen for that tag. Then it leaves the picker.
     */
    private void uploadAvatar(String croppedUrl) {
        String event = "userUploadAvatar";
        EventBus.getDefault().post(croppedUrl, event);
        onBackPressed();
    }


    /**
     * Asks the media scanner to index the file, so MediaStore queries such as findThumbnailPath
     * can find it.
     */
    private void scanMediaFile(File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
    }


    /**
     * Hides the badge at zero and otherwise shows the number.
     */
    private void updateSelectedCount(int selectedCount) {
        selectedCountView.setVisibility(selectedCount == 0 ? View.GONE : View.VISIBLE);
        selectedCountView.setText(selectedCount + "");
    }


    private void showLimitMessage(String content) {
    }

    /**
     * Counts by scanning every item in mediaItems on each call.
     */
    private int countSelected() {
        int count = 0;
        for (MediaItem item : mediaItems) {
            count = item.selected ? count + 1 : count;
        }
        return count;
    }

    /**
     * No presenter is used by this screen.
     */
    @Nullable
    @Override
    public Object bindPresenter() {
        return null;
    }

    /**
     * Order matters: the fields from the extras, then the preselected paths, then the views and
     * the query that read both.
     */
    @Override
    public void initViews() {
        readIntentExtras();
        readSelectedUrls();
        setupViews();
    }


    /**
     * Returns the chosen items in list order; the list may be empty but is never null.
     */
    private ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> selected = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }


    /**
     * For two chosen files, gives a JSON array of their two paths; with none chosen, gives null.
     */
    private String getSelectedUrlsJson() {
        JSONArray jsonArray = new JSONArray();
        for (MediaItem item : mediaItems) {
            if (item.selected) {
                jsonArray.put(item.filePath);
            }
        }
        return jsonArray.length() == 0 ? null : jsonArray.toString();
    }

    /**
     * Square crop capped at 640x640, saved as JPEG at quality 100 in the cache directory. The name
     * starts with the current millis, so successive crops use new files. The result comes back to
     * onActivityResult as UCrop.REQUEST_CROP.
     */
    private void startCrop(String sourceUri) {
        File destFile = new File(getCacheDir(), System.currentTimeMillis() + "_video_user_avatar.jpg");
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(sourceUri)), Uri.fromFile(destFile));
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop = uCrop.withMaxResultSize(640, 640);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setStatusBarColor(getResources().getColor(R.color.dark_black));
        options.setToolbarWidgetColor(getResources().getColor(R.color.black));
        options.setToolbarColor(getResources().getColor(R.color.white));
        uCrop = uCrop.withOptions(options);

        uCrop.start(this);
    }

}
