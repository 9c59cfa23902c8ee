/*
 * RecyclerView adapter for the pager inside the operation dialog, picking one of two item layouts
 * per entry. Entries with a nonzero localImg get the hint layout, which shows a local drawable and
 * a tappable text; all others get the image layout, loaded from imgUrl. Both holders pass the
 * tapped entry to the single OnItemClickListener given at construction. refresh only swaps the
 * list reference, so the caller must call notifyDataSetChanged afterwards, as OpDialog.setData
 * does.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.widget.CustomLoadingDrawable;

import java.util.List;

public class OpAdapter extends RecyclerView.Adapter {
    public List<OperationResponse.Operation> list;
    public OnItemClickListener onItemClickListener;

    public OpAdapter(List<OperationResponse.Operation> list, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means no local image, so the entry is a remote-image card; any nonzero localImg
        // resource gives type 1, the hint card. onCreateViewHolder relies on these same two
        // values.
        return list.get(position).localImg == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PagerViewHolder) {
            ((PagerViewHolder) holder).bindData(list.get(position));
        } else if (holder instanceof HintViewHolder) {
            ((HintViewHolder) holder).bindData(list.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 falls through to the hint layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_op_img, parent, false);
            return new PagerViewHolder(view, onItemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_hint, parent, false);
            return new HintViewHolder(view, onItemClickListener);
        }
    }

    /**
     * Replaces the list reference without notifying RecyclerView; until the caller notifies, the
     * view keeps the old item count and contents.
     */
    public void refresh(List<OperationResponse.Operation> list) {
        this.list = list;
    }

    public static class HintViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tvToFace;
        public OnItemClickListener onItemClickListener;

        public HintViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            tvToFace = itemView.findViewById(R.id.tv_to_face);
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Loads the drawable resource id in localImg, center-cropped and then rounded with an 8 px
         * corner radius; only the tvToFace text reacts to taps, not the image.
         */
        @SuppressLint("CheckResult")
        public void bindData(OperationResponse.Operation opItem) {
            ((RequestBuilder) Glide.with(imageView)
                    .load(Integer.valueOf(opItem.localImg))
                    .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(8)}))
                    .into(imageView);

            // The handler is set again on every bind, so a recycled holder reports the entry it
            // shows now, not the one it was created for.
            tvToFace.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(opItem);
                }
            });
        }
    }

    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public OnItemClickListener onItemClickListener;

        public PagerViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Loads imgUrl with 8 px rounded corners and shows CustomLoadingDrawable until the image
         * arrives; the whole image is the tap target.
         */
        @SuppressLint("CheckResult")
        public void bindData(OperationResponse.Operation opItem) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(imageView)
                    .load(opItem.imgUrl)
                    .transform(new RoundedCorners(8)))
                    .placeholder(new CustomLoadingDrawable()))
                    .into(imageView);

            imageView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(opItem);
                }
            });
        }
    }

    /**
     * Receives the tapped entry; OpDialog implements it to open either the face scan hint screen
     * or a web page.
     */
    public interface OnItemClickListener {
        void onItemClick(OperationResponse.Operation opItem);
    }
}
