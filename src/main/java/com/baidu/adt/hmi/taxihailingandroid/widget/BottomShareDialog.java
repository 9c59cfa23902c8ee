/*
 * A bottom share sheet whose five item views are bound in onShowPrepare to this class as their one
 * click handler. onClick maps the clicked view id to one of the TYPE_ constants and forwards it to
 * the listener. The dialog never dismisses itself on a click, so the listener decides whether to
 * call dismiss(). Clicks on views with any other id are ignored.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IntDef;

import com.baidu.adt.hmi.taxihailingandroid.R;

/**
 * @Title: BottomShareDialog
 */
public class BottomShareDialog extends AbsBottomDialog implements View.OnClickListener {

    public View vWeChat;
    public View vFriend;
    public View vCopyLink;
    public View vRefresh;
    public View vCancel;

    /**
     * Set once in the constructor and never null, so onClick calls it without a check.
     */
    public OnItemClickListener l;

    /**
     * Lets lint flag any onItemClick argument that is not one of the five constants 0 to 4.
     */
    @IntDef({TYPE_CANCEL, TYPE_WECHAT, TYPE_FRIEND_ZONE, TYPE_COPY_LINK, TYPE_REFRESH})
    public @interface ITEM_TYPE {
    }

    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_FRIEND_ZONE = 2;
    public static final int TYPE_COPY_LINK = 3;
    public static final int TYPE_REFRESH = 4;

    public BottomShareDialog(Activity activity, OnItemClickListener listener) {
        super(activity);
        if (listener == null) {
            throw new IllegalArgumentException("OnItemClickListener can't be null");
        }
        this.l = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_share_view;
    }

    @Override
    public boolean onShowPrepare(View view) {
        // The view fields are reassigned on each show so they point at the newly inflated layout.
        vWeChat = view.findViewById(R.id.item_wechat);
        vFriend = view.findViewById(R.id.item_friend_zone);
        vCopyLink = view.findViewById(R.id.item_copy_link);
        vRefresh = view.findViewById(R.id.item_refresh);
        vCancel = view.findViewById(R.id.tv_cancel);

        vCancel.setOnClickListener(this);
        vRefresh.setOnClickListener(this);
        vCopyLink.setOnClickListener(this);
        vFriend.setOnClickListener(this);
        vWeChat.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                l.onItemClick(TYPE_CANCEL);
                break;
            case R.id.item_wechat:
                l.onItemClick(TYPE_WECHAT);
                break;
            case R.id.item_friend_zone:
                l.onItemClick(TYPE_FRIEND_ZONE);
                break;
            case R.id.item_copy_link:
                l.onItemClick(TYPE_COPY_LINK);
                break;
            case R.id.item_refresh:
                l.onItemClick(TYPE_REFRESH);
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@ITEM_TYPE int itemType);
    }
}
