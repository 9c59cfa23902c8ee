/*
 * A bottom sheet with two choices: a tap on either one forwards to the listener given through
 * setListener, then closes the dialog.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.app.Activity;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.R;

public class TakePhotoDialog extends AbsBottomDialog {
    public BtClickLis lis;

    public TakePhotoDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_bottom_take_photo_dialog;
    }

    @Override
    public boolean onShowPrepare(View v) {
        // The listener is optional, so with none set a tap still dismisses the dialog.
        v.findViewById(R.id.tv_photo).setOnClickListener(view -> {
            if (lis != null) {
                lis.onPhoto();
            }
            dismiss();
        });
        v.findViewById(R.id.tv_album).setOnClickListener(view -> {
            if (lis != null) {
                lis.onAlbum();
            }
            dismiss();
        });
        return true;
    }

    public void setListener(BtClickLis listener) {
        lis = listener;
    }

    /**
     * Callbacks for the two choices, each run before the dialog is dismissed.
     */
    public interface BtClickLis {
        void onPhoto();
        void onAlbum();
    }
}
