/*
 * Gives each screen its frame. onCreate either sets the subclass layout directly or stacks a
 * TitleBar above it in a vertical LinearLayout. setTitle copies the title onto that bar.
 * showLoading and dismissLoading manage one lazily created dialog, which onDestroy closes.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.adt.hmi.taxihailingandroid.utils.DialogUtils;
import com.baidu.adt.hmi.taxihailingandroid.widget.TitleBar;
import com.baidu.hmi.common.HmiBaseActivity;

/**
 * Base of the app's screens: the content layout of getContentViewId() under a TitleBar (id
 * title_bar) that shows the activity's title, and one loading dialog.
 */
public abstract class BaseActivity extends HmiBaseActivity {

    /**
     * Null when showTitleBar() returns false.
     */
    public TitleBar titleBar;
    public AlertDialog loadingDialog;

    /**
     * Layout resource that onCreate inflates; subclasses must return a valid id.
     */
    public abstract int getContentViewId();

    /**
     * Subclasses return false to get their layout alone, which leaves titleBar null.
     */
    public boolean showTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showTitleBar()) {
            setContentView(getContentViewId());
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        titleBar.setId(R.id.title_bar);
        root.addView(titleBar);
        // Inflating with root but false builds the layout's params for a LinearLayout without
        // attaching it, so the next line can add it with its own params.
        View content = LayoutInflater.from(this).inflate(getContentViewId(), root, false);
        // Height 0 with weight 1 gives the content all the height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * setTitle(int) arrives here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleBar is null when showTitleBar() returned false, so only the window title changes
        // then.
        if (titleBar != null) {
            titleBar.titleView.setText(title);
        }
    }

    public void showLoading() {
        // The first call only builds the dialog through DialogUtils; later calls show it again if
        // it is hidden.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.getLoadingDialog(this);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when no dialog was ever built or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a showing dialog before the window it belongs to goes away.
        dismissLoading();
        super.onDestroy();
    }
}
