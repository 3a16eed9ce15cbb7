/*
 * Shows a grid of media cells backed by the list object the caller passes in, so the caller and
 * the adapter share the same items and positions. Each cell is a square of the given size. The
 * cell at position 0 with media type 1 acts as a camera entry: it is drawn from its thumbnail URI
 * and has no checkbox. Every other cell loads through a Fresco request resized to the cell. Taps
 * go to the listener, with the camera cell reported through onCameraPress and any other cell
 * through onItemSelect with its adapter position. Rows are added by appending pages, by adding one
 * at the end, or by inserting a captured item at index 1, right after the camera cell.
 */
package com.cyroto.mvideo.widget.gallery;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyroto.mvideo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same items and
     * indices.
     */
    private ArrayList<MediaItem> items;
    /**
     * Cell edge in pixels, truncated to int for the views and the resize options; for example
     * 346.67 becomes 346.
     */
    private final float itemSize;
    private MediaPickerListener listener;
    /**
     * Hold the request and controller built by the latest bind; each bind overwrites them.
     */
    ImageRequest imageRequest;
    AbstractDraweeController controller;
    /**
     * Makes Fresco decode each image at about the cell size instead of at full resolution.
     */
    private final ResizeOptions resizeOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public GalleryAdapter(ArrayList<MediaItem> items, float itemSize, @NonNull MediaPickerListener listener) {
        this.items = items;
        this.itemSize = itemSize;
        this.listener = listener;
        resizeOptions = new ResizeOptions((int) itemSize, (int) itemSize);
    }

    public GalleryAdapter.ItemViewHolder createItemView(ViewGroup parent, int viewType) {
        // The image and its selection mask are both forced to the same itemSize square, so the
        // mask covers the image exactly.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery, parent, false);
        View imageView = itemView.findViewById(R.id.imageview);
        imageView.getLayoutParams().width = (int) itemSize;
        imageView.getLayoutParams().height = (int) itemSize;
        View mask = itemView.findViewById(R.id.mask_iv);
        mask.getLayoutParams().width = (int) itemSize;
        mask.getLayoutParams().height = (int) itemSize;
        final GalleryAdapter.ItemViewHolder holder = new GalleryAdapter.ItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, because the holder is
                // reused for other positions; it is -1 (NO_POSITION) while the layout is updating.
                int position = holder.getAdapterPosition();
                // The camera entry needs both position 0 and type 1; any other cell, including a
                // type 1 item at another position, is reported as a selection.
                if (position == 0 && getItem(position).mediaType == 1) {
                    listener.onCameraPress(v);
                } else {
                    listener.onItemSelect(position);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        return holder;
    }


    public void bindItem(ItemViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // A recycled cell may still show an earlier video's duration.
        holder.durationView.setVisibility(View.GONE);
        // The camera entry loads its placeholder URI directly and hides the checkbox and the mask.
        if (item.mediaType == 1 && position == 0) {
            holder.imageView.setImageURI(Uri.parse(item.thumbnailUri));
            holder.checkBox.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        } else {
            // The request is resized to the cell and auto-rotated from the image's orientation. It
            // allows local thumbnail previews and full fetches, and renders non-progressively.
            imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getUri()))
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(resizeOptions)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setProgressiveRenderingEnabled(false)
                    .build();
            // Passing the holder's old controller lets Fresco reuse it for the recycled view.
            controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                    .setOldController(holder.imageView.getController()).build();
            holder.imageView.setController(controller);
            // Type 2 items, which the activity creates in crop mode, show no checkbox and no mask.
            if (item.mediaType == 2) {
                holder.checkBox.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
            } else {
                // The checkbox and the mask both mirror item.selected, so flipping that flag and
                // sending a notify is enough to redraw the cell.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.selected);
                holder.maskView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                // Duration appears only when the item has text for it; otherwise the view stays
                // hidden from the reset above.
                if (!TextUtils.isEmpty(item.durationText)) {
                    holder.durationView.setText(item.durationText);
                    holder.durationView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * -1 is RecyclerView.NO_POSITION; it maps to null instead of an index error.
     */
    private MediaItem getItem(int position) {
        return position == -1 ? null : items.get(position);
    }

    /**
     * The inserted range starts at the old size. With 31 items and 30 new ones, positions 31 to 60
     * are notified. The method is synchronized on the adapter.
     */
    public synchronized void appendItems(List<MediaItem> newItems) {
        int cnt = newItems.size();
        int position = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(position, cnt);
    }

    /**
     * Notifies the new last index, for example 0 for the first item.
     */
    public void addItem(MediaItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Builds an item from the camera result map. Its file path comes from origUri, and its type
     * comes from viewType when that value is non-empty (parseInt throws on non-numeric text). The
     * item goes in at index 1, just after the camera entry. This happens only when the list
     * already holds at least one item, so an empty list stays empty.
     */
    public void insertCapturedItem(HashMap<String, String> extras) {
        MediaItem capturedItem = new MediaItem();
        capturedItem.thumbnailUri = null;
        capturedItem.filePath = extras.get("origUri");
        String viewTypeString = extras.get("viewType");
        if (!TextUtils.isEmpty(viewTypeString)) {
            capturedItem.mediaType = Integer.parseInt(viewTypeString);
        }
        if (items.size() > 0) {
            items.add(1, capturedItem);
            notifyItemInserted(1);
        }
    }

    /**
     * Caches the cell's image, checkbox, mask and duration views, so binds skip the lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        CheckBox checkBox;
        View maskView;
        TextView durationView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageview);
            checkBox = (CheckBox) itemView.findViewById(R.id.gallery_checkbox);
            maskView = itemView.findViewById(R.id.mask_iv);
            durationView = (TextView) itemView.findViewById(R.id.video_duration);
        }
    }

}
