/*
 * Feeds a grid of selectable text tags, each backed by a ViewInfo whose isChoose flag records
 * whether it is selected. getView reuses row views through a ViewHolder stored in the view's tag,
 * then sets the text and colours from the flag. Tapping a tag flips its flag, redraws the whole
 * grid with notifyDataSetChanged and then calls the TagChangedListener, so the listener sees the
 * new state through the shared ViewInfo list. The list is held by reference, so the caller can
 * read choices from its own copy.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;

import java.util.ArrayList;

/**
 * Order evaluate adapter.
 */
public class EvaluateInfoGridViewAdapter extends BaseAdapter {

    public ArrayList<ViewInfo> info;
    public TagChangedListener listener;

    /**
     * Public Constructor.
     *
     * @param info tag items
     */
    public EvaluateInfoGridViewAdapter(ArrayList<ViewInfo> info) {
        this.info = info;
    }

    @Override
    public int getCount() {
        return info.size();
    }

    @Override
    public Object getItem(int position) {
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and tagged with its holder only when no recycled view is given;
        // otherwise the stored holder is reused.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(TaxiApplication.getApplication())
                    .inflate(R.layout.item_evalute_tag, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewInfo item = info.get(position);
        holder.tvTag.setText(item.tag);
        // The click handler is replaced on every call because recycled views move between
        // positions, and item must be the ViewInfo for the current position.
        holder.tvTag.setOnClickListener((view) -> {
            item.setChoose(!item.isChoose());
            notifyDataSetChanged();
            if (listener != null) {
                listener.onTagChanged();
            }
        });
        // Selected tags use white text on the dark blue border, unselected ones disabled-coloured
        // text on the grey border.
        holder.tvTag.setTextColor(TaxiApplication.getApplication().getResources().
                getColor(item.isChoose() ? R.color.white : R.color.text_disable));
        holder.tvTag.setBackground(TaxiApplication.getApplication().getResources().
                getDrawable(item.isChoose() ? R.drawable.dark_blue_border : R.drawable.grey_border));
        return convertView;
    }

    public void setOnInfoChangedListener(TagChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Option status changed listener.
     */
    public interface TagChangedListener {
        void onTagChanged();
    }

    /**
     * item data.
     */
    public static class ViewInfo {
        /**
         * Defaults to false, so each tag starts unselected until tapped or set by setChoose.
         */
        public boolean isChoose;
        public String tag;

        /**
         * Constructor(Just need set tag content).
         *
         * @param tagContent String
         */
        public ViewInfo(String tagContent) {
            this.tag = tagContent;
        }

        public String getTag() {
            return tag;
        }

        public boolean isChoose() {
            return isChoose;
        }

        public void setChoose(boolean choose) {
            isChoose = choose;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * convert view.
     */
    public static class ViewHolder {
        /**
         * Found once per inflated row so getView does not look it up on every call.
         */
        public TextView tvTag;

        public ViewHolder(View rootView) {
            tvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        }
    }
}
