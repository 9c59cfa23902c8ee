/*
 * A bottom dialog with one call row and a cancel button. onShowPrepare adds the call row into
 * content_box and always returns true, so show() always displays it.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;

/**
 * @Title: BottomPhoneDialog
 */
public class BottomPhoneDialog extends AbsBottomDialog {

    public BottomPhoneDialog(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onShowPrepare(View view) {
        LinearLayout contentBox = view.findViewById(R.id.content_box);

        // The row is inflated against contentBox to get matching layout params but is not
        // attached, which is why the explicit addView below is needed.
        TextView dialButton = (TextView) inflater.inflate(R.layout.layout_sheet_item, contentBox, false);
        dialButton.setText("呼叫 010-55501234");
        dialButton.setOnClickListener(v -> {
            // ACTION_CALL places the call directly instead of opening the dialer, so it depends on
            // the call permission being granted; the popup is dismissed once the call is started.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "01055501234");
            intent.setData(data);
            activity.startActivity(intent);
            dismiss();
        });
        contentBox.addView(dialButton);

        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());

        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_bottom_sheet_dialog;
    }
}
