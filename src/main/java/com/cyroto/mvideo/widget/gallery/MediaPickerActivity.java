/*
 * Lets the user pick images or short videos from shared storage, optionally take a photo or crop
 * one image, and returns the choice to the caller. Startup runs in initViews: intent extras set
 * the mode, previously chosen paths are read, then the grid, toolbar, camera placeholder and
 * bottom bar are built, and loading starts once read permission is held. A background thread
 * queries MediaStore into pendingItems and posts message 0 after every page of rows and once at
 * the end; each message makes loadNextPage move one page into mediaItems, which is also the
 * adapter's list. Selection flags live on the items themselves, and the done button collects them
 * into the result intent or forwards them with the configured action. Camera and crop results come
 * back through onActivityResult.
 */
package com.cyroto.mvideo.widget.gallery;

import android.Manifest;
import android.app.Activity;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.mvideo.R;
import com.cyroto.mvideo.base.SwipeBackActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class MediaPickerActivity extends SwipeBackActivity implements MediaPickerListener {

    /**
     * Code for the permission prompt here, plus the request codes under which the static starters
     * make callers receive results.
     */
    public static final int REQUEST_PERMISSION = 1001;
    public static final int REQUEST_CROP = 6666;
    public static final int REQUEST_PICK = 6667;

    /**
     * Values of EXTRA_MEDIA_TYPE; video mode forces single selection and applies the duration
     * limit.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final String EXTRA_MEDIA_TYPE = "mediaType";
    public static final String EXTRA_MEDIA_URLS = "mediaUrls";
    public static final String EXTRA_MEDIA_URL = "mediaUrl";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_MAX_NUMBER = "maxNumber";
    public static final String EXTRA_CROP = "crop";
    private static final int REQUEST_CAMERA = 1000;
    /**
     * Rows per page, used both for how often the loaders post messages and for how loadNextPage
     * slices the rows. It is static and set to 9 when videos load, so both sides use the same
     * value.
     */
    private static int PAGE_SIZE = 30;
    private RecyclerView recyclerView;
    private TextView selectedCountView;
    private Thread loadThread;
    private int mediaType = MEDIA_TYPE_IMAGE;
    private boolean crop = false;
    /**
     * Longest video, in milliseconds, that the video query admits: 300 000 ms, five minutes.
     */
    private int maxVideoDuration = 300 * 1000;
    private int spanCount = 3;
    /**
     * With spacing 0, the three columns split the screen width evenly.
     */
    private int itemSpacing = 0;
    /**
     * Shared with the adapter by reference, so positions passed to onItemSelect index this list
     * directly. In image mode, index 0 is the camera placeholder.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Filled by the loader thread and drained by loadNextPage, hence the synchronized wrapper. It
     * is set to null once the last page has moved, which stops further paging.
     */
    private List<MediaItem> pendingItems = Collections.synchronizedList(new ArrayList<MediaItem>());
    private int maxNumber = 9;
    /**
     * 1-based number of the next page to move; page n covers pendingItems from PAGE_SIZE*(n-1) up
     * to PAGE_SIZE*n.
     */
    private int pageIndex = 1;
    /**
     * Set by the loader after its last row, so loadNextPage may move a final short page.
     */
    private boolean scanFinished = false;
    private String action;
    /**
     * Camera state: fileName is set when the photo file is created, and origUri and thumbnailUri
     * after the capture; the map is saved with the instance state.
     */
    private HashMap<String, String> extras;
    private MessageHandler handler;
    /**
     * File paths the caller marked as already chosen; null when none were passed.
     */
    private Set<String> selectedUrls;
    private static String imageDirPath;

    public MediaPickerActivity() {
        super(R.layout.activity_media_picker);
    }

    /**
     * Single-pick crop mode: the result carries the cropped file's path under EXTRA_CROP.
     */
    public static void startCropPicker(Activity activity) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_MAX_NUMBER, 1);
        intent.putExtra(MediaPickerActivity.EXTRA_CROP, true);
        activity.startActivityForResult(intent, MediaPickerActivity.REQUEST_CROP);
    }

    /**
     * Single pick without crop; the result carries EXTRA_MEDIA_URLS and EXTRA_MEDIA_URL.
     */
    public static void startPicker(Activity activity) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(MediaPickerActivity.EXTRA_MAX_NUMBER, 1);
        activity.startActivityForResult(intent, MediaPickerActivity.REQUEST_PICK);
    }

    /**
     * Only file paths are kept; each loaded row's path is matched against them to preselect it.
     */
    private void readSelectedUrls() {
        ArrayList<MediaItem> selected = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_URLS);
        if (selected != null && !selected.isEmpty()) {
            selectedUrls = new HashSet<>();
            for (MediaItem item : selected) {
                selectedUrls.add(item.filePath);
            }
        }
    }

    /**
     * Must run before the views are built, because the toolbar title, camera placeholder, bottom
     * bar and loaders all read mediaType, maxNumber and crop.
     */
    private void readIntentExtras() {
        mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, MEDIA_TYPE_IMAGE);
        maxNumber = getIntent().getIntExtra(EXTRA_MAX_NUMBER, maxNumber);
        if (mediaType == MEDIA_TYPE_VIDEO) {
            maxNumber = 1;
            setMaxVideoDuration();
        }
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        action = getIntent().getStringExtra(EXTRA_ACTION);
    }

    private void setMaxVideoDuration() {
        this.maxVideoDuration = (int) (300f * 1000f);
    }

    @Override
    protected void onDestroy() {
        // Queued page messages are dropped as well, so loadNextPage never runs after destroy.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The adapter is attached before the placeholder is added, so the insertion is notified. The
     * placeholder is added before loading can start, so it stays at index 0 ahead of every
     * appended page. selectedCountView is looked up before initDoneButton uses it.
     */
    private void initRecyclerView() {
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.gallery_rv);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        GalleryAdapter adapter = new GalleryAdapter(mediaItems, calcItemWidth(), this);
        recyclerView.setAdapter(adapter);
        addCameraPlaceholder(adapter);
        selectedCountView = (TextView) findViewById(R.id.gallery_selected_count_tv);
        checkStoragePermission();
        initBottomBar();
    }

    private void initBottomBar() {
        // In crop mode the bottom bar is hidden; tapping a cell goes straight to cropping instead.
        if (crop) {
            View bottomBar = findViewById(R.id.media_bottom_layout);
            bottomBar.setVisibility(View.GONE);
        } else {
            initPreview();
            initDoneButton();
        }
    }

    private void initDoneButton() {
        View doneButton = findViewById(R.id.pick_done);
        // Single selection shows no counter.
        if (maxNumber == 1) {
            selectedCountView.setVisibility(View.GONE);
        }
        if (mediaType == MediaPickerActivity.MEDIA_TYPE_VIDEO) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The right padding is reused on all four sides.
            int paddingV = doneButton.getPaddingRight();
            doneButton.setPadding(paddingV, paddingV, paddingV, paddingV);
        }
        View.OnClickListener doneClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is never null. With an empty selection no result is set, so the screen
                // finishes without returning data.
                ArrayList<MediaItem> selectedItems = getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_MEDIA_URLS, selectedItems);
                    // Single selection also puts the first path on its own under EXTRA_MEDIA_URL.
                    if (maxNumber == 1) {
                        intent.putExtra(EXTRA_MEDIA_URL, selectedItems.get(0).filePath);
                    }
                    // With an action set, the picks go to a new activity started for that action
                    // instead of back to the caller; in both cases this screen finishes.
                    if (action == null) {
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        intent.setAction(action);
                        MediaPickerActivity.this.startActivity(intent);
                    }
                }
                finish();
            }
        };
        doneButton.setOnClickListener(doneClickListner);
        // In image mode the counter also acts as a done button, and it starts at the number of
        // preselected paths.
        if (mediaType == MediaPickerActivity.MEDIA_TYPE_IMAGE) {
            selectedCountView.setOnClickListener(doneClickListner);
            if (selectedUrls != null && !selectedUrls.isEmpty()) {
                updateSelectedCount(selectedUrls.size());
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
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
     * Video mode hides the preview button; in image mode that button only shows a toast when
     * nothing is selected.
     */
    private void initPreview() {
        if (this.mediaType == MEDIA_TYPE_VIDEO) {
            findViewById(R.id.media_preview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.media_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedUrlsJson = getSelectedUrlsJson();
                    if (TextUtils.isEmpty(selectedUrlsJson)) {
                        Toast.makeText(getApplicationContext(), "请先选择图片再进行预览", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Image mode only. Because it is added before any loaded rows, it sits at index 0, where the
     * adapter's click handling and insertCapturedItem expect it.
     */
    private void addCameraPlaceholder(GalleryAdapter adapter) {
        if (mediaType == MEDIA_TYPE_IMAGE) {
            MediaItem cameraItem = new MediaItem();
            // drawable resource shown as the camera entry
            cameraItem.thumbnailUri = "res:///2131230813";
            cameraItem.mediaType = 1;
            adapter.addItem(cameraItem);
        }
    }

    /**
     * Loading starts now if read permission is held. Otherwise, on Android M and above, it waits
     * for onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        } else {
            loadMedia();
        }
    }

    /**
     * Column width in pixels: the screen width minus the spacing before, between and after the
     * columns, divided by spanCount. A 1080 px screen with 3 columns gives 360 at spacing 0, and
     * (1080-40)/3 = 346.67 at spacing 10.
     */
    private float calcItemWidth() {
        return 1.0f * 1.0f * (getScreenWidth() - (spanCount + 1) * itemSpacing) / spanCount;
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        return screenSize.x;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Loads only if the first requested permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadMedia();
                }
                break;
        }
    }

    private void loadMedia() {
        String state = Environment.getExternalStorageState();
        // Without mounted storage nothing is loaded, and the grid keeps only the placeholder.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // The queries run off the main thread, and their rows reach the grid only through handler
        // messages.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaType == MEDIA_TYPE_IMAGE) {
                    loadImages();
                } else {
                    loadVideos();
                }
            }
        });

        loadThread.start();
    }


    private void loadImages() {
        ContentResolver cr = this.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // JPEG rows only, newest modified first.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + " = ? ", new String[]{"image/jpeg", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            int index = 0;
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                File parentFile = new File(filePath).getParentFile();
                // Rows whose path has no parent folder are skipped and are not counted toward a
                // page.
                if (parentFile == null) {
                    continue;
                }
                String thumbPathUrl = getImageThumbnail(imageId, cr);
                MediaItem item = new MediaItem();
                if (thumbPathUrl != null) {
                    item.thumbnailUri = thumbPathUrl;
                }
                item.filePath = filePath;
                if (selectedUrls != null && selectedUrls.contains(filePath)) {
                    item.selected = true;
                }
                // Crop mode tags items as type 2, so the adapter hides their checkbox and mask.
                if (crop) {
                    item.mediaType = 2;
                }
                pendingItems.add(item);
                ++index;
                // One message per full page of rows; with 30 per page, rows 30, 60 and 90 each
                // post one.
                if (index % PAGE_SIZE == 0) {
                    handler.sendEmptyMessage(0);
                }
            }
            // scanFinished is set before the last message, so that message may move the trailing
            // short page. With 75 rows, the messages at 30 and 60 move two full pages, and the
            // last one moves rows 60 to 74.
            scanFinished = true;
            cursor.close();
            handler.sendEmptyMessage(0);
        }
    }

    private void loadVideos() {
        // Shrinks pages to 9 for this scan and for every later paging step.
        PAGE_SIZE = 9;
        ContentResolver cr = this.getContentResolver();
        String columnArr[] = new String[]
                {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION,
                };
        // MP4 rows no longer than maxVideoDuration, newest modified first.
        Cursor cursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columnArr,
                MediaStore.Video.Media.MIME_TYPE + " = ? and " + MediaStore.Video.Media.DURATION + "<= ? ",
                new String[]{"video/mp4", String.valueOf(maxVideoDuration)},
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            int index = 0;
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String thumbPathUrl = getVideoThumbnail(videoId, cr);
                MediaItem item = new MediaItem();
                if (thumbPathUrl != null) {
                    item.thumbnailUri = thumbPathUrl;
                }
                item.setDurationMs(duration);
                item.filePath = filePath;
                if (selectedUrls != null && selectedUrls.contains(filePath)) {
                    item.selected = true;
                }
                pendingItems.add(item);
                ++index;
                if (index % PAGE_SIZE == 0) {
                    handler.sendEmptyMessage(0);
                }
            }
            scanFinished = true;
            cursor.close();
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Path of the mini-kind thumbnail from the first matching row, or null when there is none.
     */
    private String getImageThumbnail(long imageId, ContentResolver cr) {
        String thumbPathUrl = null;
        Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (thumbCursor != null && thumbCursor.getCount() > 0) {
            thumbCursor.moveToNext();
            thumbPathUrl = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        thumbCursor.close();
        return thumbPathUrl;
    }

    /**
     * Finds the image's id by its file path, then looks up its thumbnail; returns null when the
     * path has no row yet.
     */
    public String getImageThumbnailPath(String filePath) throws Exception {
        String thumbPath = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ? ", new String[]{filePath}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            thumbPath = getImageThumbnail(imageId, cr);
        }
        return thumbPath;
    }

    private String getVideoThumbnail(long videoId, ContentResolver cr) {
        String thumbPathUrl = null;
        Cursor thumbCursor = null;
        // Requesting the thumbnail first lets the provider create it if it is missing. The
        // returned bitmap is discarded, and the path is then read from the thumbnail table.
        MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        try {
            String[] projection = {"_data"};
            // Any failure of the query is swallowed, and the method returns null.
            thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + videoId, null, null);//查询条件
            if (thumbCursor.moveToFirst()) {
                thumbPathUrl = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } catch (Exception e) {
            // no thumbnail available, null is returned
        } finally {
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }
        return thumbPathUrl;
    }

    /**
     * Runs for each message 0. It moves one page into the adapter, but only when the page is full
     * or the scan has ended; otherwise it waits for a later message. For example, with 30 per page
     * and 75 rows, page 3 spans 60 to 90, is clamped to 75 once scanFinished is true, and then
     * pendingItems is released.
     */
    private void loadNextPage() {

        if (pendingItems == null) {
            return;
        }
        int start = PAGE_SIZE * (pageIndex - 1);
        int end = start + PAGE_SIZE;
        int pendingCount = pendingItems.size();
        if (start > pendingCount) {
            return;
        }
        if (end > pendingCount) {
            if (scanFinished) {
                end = pendingCount;
            } else {
                return;
            }
        }
        GalleryAdapter adapter = (GalleryAdapter) recyclerView.getAdapter();
        // appendItems copies the elements out of this view before pendingItems is cleared below,
        // holding the list's lock so the loader thread adds no row during the copy.
        synchronized (pendingItems) {
            adapter.appendItems(pendingItems.subList(start, end));
        }
        // After the last page the list is released, and any later message returns at the null
        // check.
        if (scanFinished && end == pendingCount) {
            pendingItems.clear();
            pendingItems = null;
        }
        // Advanced only after rows were moved, so an early return retries the same page on the
        // next message.
        ++pageIndex;
    }


    @Override
    public void onItemClick(View view, int position) {

    }


    /**
     * The photo goes to a temporary file under the app's files folder. That file is shared with
     * the camera app through the FileProvider whose authority is the package name plus
     * .fileprovider. Nothing happens if no camera app resolves the intent.
     */
    @Override
    public void onCameraPress(View view) {
        boolean mExternalStorageAvailable = isExternalStorageMounted();
        if (mExternalStorageAvailable) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile;
                try {
                    photoFile = createImageFile();
                    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "外部存储暂时不可用,无法使用拍照功能", Toast.LENGTH_SHORT).show();
        }
    }

    private File createImageFile() throws IOException {
        // The name is jpg_, a timestamp and an underscore, followed by a unique suffix from
        // createTempFile and the .jpg extension.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imgFileName = "jpg" + "_" + timeStamp + "_";
        File photoDirectory = new File(getFilesDir(), "images");
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        // onActivityResult rebuilds the file from this folder and the saved fileName, not from the
        // returned intent.
        imageDirPath = photoDirectory.getAbsolutePath();
        File image = File.createTempFile(imgFileName, ".jpg", photoDirectory);
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("fileName", image.getName());
        return image;
    }

    private boolean isExternalStorageMounted() {//判断外部存储是否可用函数
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The screen (or the process) may be made anew while the camera app is in front; the photo's
     * name and folder come back with it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extras", extras);
        outState.putString("imageDirPath", imageDirPath);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        extras = (HashMap<String, String>) savedInstanceState.getSerializable("extras");
        imageDirPath = savedInstanceState.getString("imageDirPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Relies on imageDirPath and fileName recorded before the camera was opened.
                final File file = new File(imageDirPath, extras.get("fileName"));
                if (file.exists()) {
                    // The broadcast asks the media scanner to index the new photo.
                    scanMediaFile(file);
                    extras.put("origUri", file.getAbsolutePath());

                    // After 300 ms, the thumbnail lookup runs and the photo is inserted after the
                    // camera entry; if no thumbnail row exists yet, thumbnailUri is simply left
                    // unset.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String thumbPath = getImageThumbnailPath(file.getPath());
                                if (thumbPath != null) {
                                    extras.put("thumbnailUri", thumbPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GalleryAdapter adapter = (GalleryAdapter) recyclerView.getAdapter();
                            adapter.insertCapturedItem(extras);
                        }
                    }, 300);
                } else {
                    Toast.makeText(getApplicationContext(), "获取拍照失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // Crop result: the cropped file's path goes back to the caller and the screen closes.
            case UCrop.REQUEST_CROP:
                Uri resultUri = UCrop.getOutput(data);
                Log.e("TAG", resultUri.getPath());
                File file1 = new File(resultUri.getPath());
                Log.e("TAG", file1.getAbsolutePath());
                returnCropResult(resultUri.getPath());
                break;
            default:
                break;
        }
    }

    /**
     * The path is returned under EXTRA_CROP, the same key the request uses as the crop flag.
     */
    private void returnCropResult(String path) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CROP, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scanMediaFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * In crop mode any tap starts cropping that item. With maxNumber 1, a tap turns a selected
     * item off, or selects an unselected one after clearing all others; the whole grid is
     * refreshed because the old selection's position is not tracked. Otherwise, tapping an
     * unselected item is refused once maxNumber items are chosen. With 9 of 9 chosen, tapping a
     * new image stops at the limit, while tapping a chosen one deselects it and the counter drops
     * to 8.
     */
    @Override
    public void onItemSelect(int position) {
        MediaItem item = mediaItems.get(position);
        if (crop) {
            startCrop(item.filePath);
            return;
        }
        if (maxNumber == 1) {
            if (item.selected) {
                item.selected = !item.selected;
                recyclerView.getAdapter().notifyItemChanged(position);
            } else {
                for (MediaItem aMediaItems : mediaItems) {
                    aMediaItems.selected = false;
                }
                item.selected = true;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            return;
        }
        int count = countSelected();
        if (count >= maxNumber && !item.selected) {
            showLimitMessage(String.format("只能选择%s张图片", maxNumber + ""));
            return;
        }
        item.selected = !item.selected;
        recyclerView.getAdapter().notifyItemChanged(position);
        // The counter is updated from the count before the toggle instead of counting again.
        updateSelectedCount(item.selected ? ++count : --count);
    }


    private void updateSelectedCount(int count) {
        selectedCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        selectedCountView.setText(count + "");
    }

    private void showLimitMessage(String string) {
    }

    /**
     * Linear scan over all items, the camera placeholder included.
     */
    private int countSelected() {
        int count = 0;
        for (MediaItem mediaItem : mediaItems) {
            count = mediaItem.selected ? ++count : count;
        }
        return count;
    }

    @Nullable
    @Override
    public Object bindPresenter() {
        return null;
    }

    /**
     * The handler is created first, bound to the thread that runs initViews, because loading may
     * start inside initRecyclerView and the loader posts to it. Extras and preselected paths are
     * read before the views and rows that depend on them.
     */
    @Override
    public void initViews() {
        handler = new MessageHandler(this);
        readIntentExtras();
        readSelectedUrls();
        initRecyclerView();
    }

    /**
     * Items in grid order; the list is empty, never null, when nothing is selected.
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
     * JSON array of the selected paths, or null when nothing is selected.
     */
    private String getSelectedUrlsJson() {
        JSONArray selected = new JSONArray();
        for (MediaItem item : mediaItems) {
            if (item.selected) {
                selected.put(item.filePath);
            }
        }
        return selected.length() == 0 ? null : selected.toString();
    }


    /**
     * Square crop capped at 640 by 640, saved as full-quality JPEG to a fixed cache file, so each
     * crop overwrites the previous one; the result returns through onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(String path) {
        Uri sourceUri = Uri.fromFile(new File(path));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "video_user_avatar.jpg"));

        UCrop uCrop = UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(640, 640);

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

    /**
     * Calls loadNextPage for each message 0 on its looper's thread. The weak reference lets a
     * finished activity be collected while messages are still queued, and such messages are then
     * ignored.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MediaPickerActivity> activityRef;

        public MessageHandler(MediaPickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 0:
                        activityRef.get().loadNextPage();
                        break;
                }
            }
        }
    }
}
