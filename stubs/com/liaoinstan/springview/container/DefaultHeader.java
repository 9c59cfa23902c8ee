// Stand-in for SpringView's default header (com.liaoinstan.springview.container): the line of
// text shown above the content while it is pulled down or refreshing.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultHeader extends TextView {

    public DefaultHeader(Context context) {
        this(context, "刷新中…");
    }

    DefaultHeader(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
    }
}
