// Stand-in for SpringView's default footer (com.liaoinstan.springview.container): the line of
// text shown below the content while it is pulled up or loading more.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter extends DefaultHeader {

    public DefaultFooter(Context context) {
        super(context, "加载中…");
    }
}
