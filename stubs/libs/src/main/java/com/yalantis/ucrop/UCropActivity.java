// Stand-in for uCrop (com.yalantis.ucrop): UCropActivity, a small crop screen. It shows the source
// image with a crop frame of the asked aspect ratio (drag to move it); "完成" cuts that part out,
// scales it down to the maximum size, writes it in the asked format and quality to the output Uri
// and answers RESULT_OK with the output Uri; a failure answers UCrop.RESULT_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap mBitmap;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int barColor = in.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY);
        int widgetColor = in.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE);
        getWindow().setStatusBarColor(in.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        try {
            mBitmap = decode((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        } catch (Exception e) {
            fail(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(barColor);
        bar.addView(button("取消", widgetColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        TextView title = button("裁剪", widgetColor, null);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button("完成", widgetColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        }));
        root.addView(bar, -1, -2);
        mCropView = new CropView(this, mBitmap, in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
        root.addView(mCropView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private TextView button(String text, int color, View.OnClickListener l) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        int p = (int) (14 * getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        if (l != null) tv.setOnClickListener(l);
        return tv;
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(s, null, o);
        }
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        try (InputStream s = getContentResolver().openInputStream(uri)) {
            Bitmap b = BitmapFactory.decodeStream(s, null, o);
            if (b == null) throw new IllegalArgumentException("Cannot decode " + uri);
            return b;
        }
    }

    private void cropAndSave() {
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Rect r = mCropView.cropRectInBitmap();
            // The crop is cut from that decoded, possibly downsampled bitmap, so the result can be
            // smaller than the source; uCrop itself cuts the crop from the full-size source image.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
            int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxX > 0 && maxY > 0 && (cropped.getWidth() > maxX || cropped.getHeight() > maxY)) {
                float s = Math.min((float) maxX / cropped.getWidth(), (float) maxY / cropped.getHeight());
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * s)),
                        Math.max(1, Math.round(cropped.getHeight() * s)), true);
            }
            String format = in.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                        in.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            // Only the output Uri goes back; uCrop also returns the crop's aspect ratio, width,
            // height and offsets as extras, which are absent here.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Throwable e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }

    /** Draws the bitmap fitted into the view and a movable crop frame over it. */
    static class CropView extends View {
        private final Bitmap mBitmap;
        private final float mRatioX, mRatioY;
        private final RectF mImage = new RectF();
        private final RectF mFrame = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap, float ratioX, float ratioY) {
            super(context);
            mBitmap = bitmap;
            mRatioX = ratioX;
            mRatioY = ratioY;
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float s = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float iw = mBitmap.getWidth() * s, ih = mBitmap.getHeight() * s;
            mImage.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            float fw = iw, fh = ih;
            if (mRatioX > 0 && mRatioY > 0) {
                fh = Math.min(ih, iw * mRatioY / mRatioX);
                fw = fh * mRatioX / mRatioY;
            }
            mFrame.set(mImage.centerX() - fw / 2, mImage.centerY() - fh / 2, mImage.centerX() + fw / 2,
                    mImage.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mImage, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawRect(mImage.left, mImage.top, mImage.right, mFrame.top, mPaint);
            canvas.drawRect(mImage.left, mFrame.bottom, mImage.right, mImage.bottom, mPaint);
            canvas.drawRect(mImage.left, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right, mFrame.top, mImage.right, mFrame.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mFrame, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = Math.max(mImage.left - mFrame.left, Math.min(mImage.right - mFrame.right, e.getX() - mLastX));
                float dy = Math.max(mImage.top - mFrame.top, Math.min(mImage.bottom - mFrame.bottom, e.getY() - mLastY));
                mFrame.offset(dx, dy);
                invalidate();
            }
            mLastX = e.getX();
            mLastY = e.getY();
            return true;
        }

        /** The frame in bitmap pixels; the whole centred frame before the view is laid out. */
        Rect cropRectInBitmap() {
            if (mImage.width() <= 0) onSizeChanged(mBitmap.getWidth(), mBitmap.getHeight(), 0, 0);
            float s = mBitmap.getWidth() / mImage.width();
            Rect r = new Rect(Math.round((mFrame.left - mImage.left) * s), Math.round((mFrame.top - mImage.top) * s),
                    Math.round((mFrame.right - mImage.left) * s), Math.round((mFrame.bottom - mImage.top) * s));
            r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            return r;
        }
    }
}
