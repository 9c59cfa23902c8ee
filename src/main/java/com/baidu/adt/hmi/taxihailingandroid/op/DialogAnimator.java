/*
 * Contract for a dialog exit animation that holds start and end positions and runs on a given
 * view.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import android.view.View;

/**
 * OP 动画
 */

public interface DialogAnimator {
    int[] getEnd();

    int[] getStart();

    void setEndPos(int[] endPos);

    void setStartPos(int[] startPos);

    void start(View view);
}
