/*
 * A horizontal row of count single-digit cells for entering a verification code from the soft
 * keyboard. The group holds focus and key events itself. MyKeyListener turns digit key-downs into
 * onNumberSet and DEL into onNumberDel, and both fill or clear the cell at currentIdx while
 * keeping result in step with the cells. Filling the last cell hands the whole code to
 * OnNumberFilledListener. Touch and window focus changes show or hide the keyboard.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.blankj.utilcode.util.SizeUtils;

public class SmsCodeGroup extends LinearLayout {
    /**
     * Converted to pixels once, when the class loads.
     */
    public static final int DEFAULT_WIDTH = SizeUtils.dp2px(44);
    public static final int DEFAULT_HEIGHT = SizeUtils.dp2px(50);
    public static final int DEFAULT_COUNT = 6;
    /**
     * Digits entered so far: its length is the number of filled cells, and character i belongs to
     * cell i.
     */
    public StringBuilder result;

    public int count;
    public OnNumberFilledListener onNumberFilledListener;
    /**
     * Index of the selected cell, kept within 0..count-1.
     */
    public int currentIdx;
    public InputMethodManager input;

    public SmsCodeGroup(Context context) {
        this(context, null);
    }

    public SmsCodeGroup(Context context, AttributeSet arrs) {
        this(context, arrs, 0);
    }

    public SmsCodeGroup(Context context, AttributeSet arrs, int defStyle) {
        super(context, arrs, defStyle);

        initView();
    }

    /**
     * Rebuilds every cell: the first has no left margin and starts selected, the rest get a 10dp
     * left margin, and weight 1 shares the width; result and currentIdx are not cleared.
     */
    private void addChildren() {
        removeAllViews();
        LinearLayout.LayoutParams params =
                new LayoutParams(DEFAULT_WIDTH, DEFAULT_HEIGHT, 1);
        params.leftMargin = SizeUtils.dp2px(10);

        LayoutParams selectedParams = new LayoutParams(DEFAULT_WIDTH, DEFAULT_HEIGHT, 1);

        for (int i = 0; i < count; i++) {
            TextView textView = getTextView();
            if (i == 0) {
                textView.requestFocus();
                textView.setSelected(true);
                addView(textView, selectedParams);
            } else {
                addView(textView, params);
            }
        }
    }

    /**
     * Steps back one cell, but not below 0.
     */
    private void fixIdxIfNeed() {
        currentIdx--;
        if (currentIdx < 0) {
            currentIdx = 0;
        }
    }

    private TextView getTextView() {
        TextView textView = new TextView(getContext());
        // 内容居中，设置空白背景
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(getResources().getDrawable(R.drawable.sms_view_empty_bg));
        textView.setTextColor(getResources().getColor(R.color.black_dark));
        textView.getPaint().setFakeBoldText(true);
        textView.setTextSize(24);
        return textView;
    }

    /**
     * Focusable in touch mode lets the group hold focus and receive keys; the cells are plain
     * TextViews and take no input.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        count = DEFAULT_COUNT;
        input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 设置按键监听,监听系统软键盘输入
        this.setOnKeyListener(new MyKeyListener());
        //根据键盘接收结果
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        result = new StringBuilder();

        requestFocus();

        //动态添加子View
        addChildren();
    }

    /**
     * A filled current cell is cleared in place; otherwise the previous cell is cleared and
     * selected. Example: after digits 123, currentIdx is 3 and cell 3 is empty, so the index moves
     * to 2, cell 2 is cleared and result becomes "12". At index 0 with nothing entered, replace on
     * the empty builder removes nothing.
     */
    private void onNumberDel() {
        TextView currentView = ((TextView) getChildAt(currentIdx));
        currentView.setSelected(false);
        currentView.setBackground(getResources().getDrawable(R.drawable.sms_view_empty_bg));
        // 删除当前
        // 如果当前 View 已经被填充
        if (!TextUtils.isEmpty(currentView.getText())) {
            // 清除当前 View 并选中当前 View
            currentView.setSelected(true);
            currentView.setText("");
        } else {
            // 没填充的话, 删除前一个
            fixIdxIfNeed();
            TextView preView = ((TextView) getChildAt(currentIdx));
            preView.requestFocus();
            // 更新当前 View
            preView.setSelected(true);
            ((TextView) getChildAt(currentIdx)).setText("");
            preView.setBackground(getResources().getDrawable(R.drawable.sms_view_empty_bg));
        }

        result.replace(currentIdx, currentIdx + 1, "");
    }

    /**
     * 输入数字
     *
     * @param number 输入的数字
     */
    private void onNumberSet(int number) {
        // Once all cells are filled, further digits are ignored.
        if (result.length() >= count) return;
        // With count 6, the sixth digit moves currentIdx to 6, which is pulled back to 5 before
        // the listener fires.
        TextView currentView = ((TextView) getChildAt(currentIdx));
        currentView.setSelected(false);
        currentView.setText(String.valueOf(number));
        currentView.setBackground(getResources().getDrawable(R.drawable.sms_view_filled_bg));
        result.append(number);
        currentIdx++;
        //输入最后一位
        if (currentIdx >= count) {
            // Keeps the index a valid child, so the last cell stays selected after the code is
            // complete.
            currentIdx = count - 1;
            //回调
            if (onNumberFilledListener != null) {
                onNumberFilledListener.onSmsFinished(result.toString());
            }
        }
        ((TextView) getChildAt(currentIdx)).requestFocus();
        ((TextView) getChildAt(currentIdx)).setSelected(true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests a numeric keypad with a Done action from the input method.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断点击
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            // SHOW_FORCED opens the keyboard even though the touch landed on a plain layout.
            input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Hides the keyboard when the window loses focus and opens it again when focus returns.
        if (!hasWindowFocus) {
            input.hideSoftInputFromWindow(getWindowToken(), 0);
        } else {
            input.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    // 重置回初始状态
    public void reset() {
        currentIdx = 0;
        result = new StringBuilder();
        // Counts the actual children and shadows the field; cells are cleared, not rebuilt.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setText("");
            textView.setBackground(getResources().getDrawable(R.drawable.sms_view_empty_bg));
            textView.setSelected(false);
        }
        getChildAt(0).setSelected(true);
        getChildAt(0).requestFocus();
    }

    public void setContent(String content) {
        // Each character goes through onNumberSet, so characters past the free cells are dropped
        // and the listener fires if the row becomes full.
        if (TextUtils.isEmpty(content)) return;
        char[] contentChars = content.toCharArray();
        for (char contentChar : contentChars) {
            onNumberSet(Character.getNumericValue(contentChar));
        }
    }

    /**
     * Rebuilds the cells for the new count but leaves result and currentIdx as they were.
     */
    public void setCount(int count) {
        this.count = count;
        addChildren();
    }

    public void setOnNumberFilledListener(OnNumberFilledListener onNumberFilledListener) {
        this.onNumberFilledListener = onNumberFilledListener;
    }

    public interface OnNumberFilledListener {
        void onSmsFinished(String smsCode);
    }

    public class MyKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-downs count; every key-down except BACK returns true and is consumed, so
            // BACK still reaches the rest of the app.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //只监听数字按键
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    // Digit key codes are consecutive, e.g. KEYCODE_7 - KEYCODE_0 = 7.
                    onNumberSet(keyCode - KeyEvent.KEYCODE_0);
                }
                // DEL 按键
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    onNumberDel();
                }
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
            return false;
        }
    }
}
