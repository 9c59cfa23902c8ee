package com.baidu.idl.face.platform.ui.widget;

import android.graphics.Rect;

/**
 * Contract for preview views that report a face region rectangle and take a dashed-outline drawing
 * flag.
 */
public interface RoundView {
    void processDrawState(boolean isDrawDash);

    Rect getFaceRoundRect();
}
