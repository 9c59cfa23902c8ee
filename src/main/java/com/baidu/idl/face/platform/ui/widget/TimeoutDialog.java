/*
 * Builds a title-less, non-cancelable timeout dialog from the pad or phone layout. Builder stores
 * two optional click listeners. create inflates the chosen layout and wires the cancel view to the
 * negative listener and the repeat view to the positive listener.
 */
package com.baidu.idl.face.platform.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.idl.face.platform.ui.R;

public class TimeoutDialog extends Dialog {

    public TimeoutDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public Context context;
        public DialogInterface.OnClickListener positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setPositiveButtonClickListener(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public TimeoutDialog create(boolean isPad) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TimeoutDialog dialog = new TimeoutDialog(context);
            // Clears the window background so the layout's own shape shows through.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Must come before setContentView, because window features can't be requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(isPad ? R.layout.timeout_dialog_pad : R.layout.timeout_dialog, null);
            dialog.setContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // With no listener set, a tap does nothing; the dialog closes only if the listener
            // dismisses it.
            layout.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            layout.findViewById(R.id.tv_repeat).setOnClickListener(v -> {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // Back presses and taps outside the dialog don't close it, so the two buttons are the
            // only way out.
            dialog.setCancelable(false);
            return dialog;
        }

    }

}
