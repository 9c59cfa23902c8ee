/*
 * Runs the SMS-code step of login for a phone number passed in the intent. Filling all digits, by
 * typing or from numeric clipboard text, calls LoginViewModel.login and shows a loading state that
 * the loginResult observer clears. A successful result is saved through saveLoginInfo and then
 * either completes login or opens the user-info form; a null result shows a wrong-code toast. A
 * 59-second countdown blocks resending until it finishes. The clipboard listener added in onCreate
 * is removed in onDestroy.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import androidx.lifecycle.ViewModelProviders;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.SmsCodeGroup;

import java.util.concurrent.TimeUnit;

public class LoginSmsActivity extends BaseActivity implements SmsCodeGroup.OnNumberFilledListener, ClipboardManager.OnPrimaryClipChangedListener {

    public String phone;
    public TextView countDownView;
    public SmsCodeGroup smsCodeGroup;
    public io.reactivex.disposables.Disposable mdDisposable;
    public ClipboardManager clipboardManager;
    public LoginViewModel loginViewModel;
    /**
     * True only after a countdown completes; the resend tap checks and clears it, so a second
     * countdown cannot start while one runs.
     */
    public boolean canClick;
    /**
     * When true, a successful login also opens HailingMainActivity before this screen finishes.
     */
    public boolean directEnter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_sms;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        directEnter = getIntent().getBooleanExtra("direct", false);
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, loginResponse -> {
            dismissLoading();
            if (loginResponse == null) {
                Util.showToast("验证码错误，请重新输入");
            } else {
                // isInformation is stored as its string form, made by concatenating with an empty
                // string.
                loginViewModel.saveLoginInfo(loginResponse.getToken(), loginResponse.getPhoneNum(),
                        loginResponse.getIsInformation() + "");
                // 是否补全信息
                if (loginResponse.isInformation()) {
                    onLogin();
                } else {
                    // A user whose information is incomplete is sent to PeersInfoVerifyActivity
                    // with the login request code instead of finishing here.
                    PeersInfoVerifyActivity.perfectUserInfo(this, true, true, PeersInfoVerifyActivity.REQUEST_PERFECT_LOGIN);
                }
            }
        });

        TextView subTitleView = findViewById(R.id.sms_subtitle);
        countDownView = findViewById(R.id.count_down);
        smsCodeGroup = findViewById(R.id.sms_group);
        smsCodeGroup.setOnNumberFilledListener(this);

        subTitleView.setText(getString(R.string.login_sms_subtitle, encryptPhone()));
        // The countdown starts on entry, so resending is locked right away.
        startCountDown();

        // Resend requests a new code, restarts the countdown and clears any digits already
        // entered.
        countDownView.setOnClickListener(view -> {
            if (canClick) {
                canClick = false;
                loginViewModel.sendSms(phone);
                startCountDown();
                smsCodeGroup.reset();
            }
        });

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    /**
     * Keeps the first three and last four of eleven characters with four asterisks between; a
     * number shorter than 11 characters makes substring throw.
     */
    private String encryptPhone() {
        return TextUtils.concat(phone.substring(0, 3), "****",
                phone.substring(7, 11)).toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its callbacks do not touch views after destroy.
        if (mdDisposable != null) {
            mdDisposable.dispose();
        }
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    private void startCountDown() {
        countDownView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_black_light));
        countDownView.setBackground(null);
        // intervalRange emits 0 through 58, the first at once and then one per second, so the
        // label reads 59s down to 1s; completion follows the last emission about 58 seconds in.
        // Resend waits for canClick, so overwriting mdDisposable never replaces a running
        // countdown.
        mdDisposable = Flowable.intervalRange(0, 59, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) aLong ->
                        countDownView.setText((59 - aLong) + "s")
                )
                .doOnComplete(() -> {
                    canClick = true;
                    countDownView.setTextColor(Color.parseColor("#2A3E64"));
                    countDownView.setBackground(getResources().getDrawable(R.drawable.black_border_white_content_corner_12));
                    countDownView.setText(R.string.re_gain);
                })
                .subscribe();
    }

    private void readClipboard() {
        ClipData data = clipboardManager.getPrimaryClip();
        if (data != null) {
            // Only the first clip item is read, and items without text are ignored.
            if (data.getItemCount() > 0) {
                CharSequence text = data.getItemAt(0).getText();
                if (text == null) {
                    return;
                }
                String message = text.toString();

                try {
                    // parseInt serves only as a check: text it rejects, such as letters, spaces or
                    // a value beyond int range, is skipped and the code boxes stay as they are.
                    Integer.parseInt(message);
                    smsCodeGroup.setContent(message);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSmsFinished(String code) {
        // The loading shown here is dismissed only by the loginResult observer.
        loginViewModel.login(phone, code);
        showLoading();
    }

    @Override
    public void onPrimaryClipChanged() {
        readClipboard();
    }

    /**
     * The phone extra must hold the full 11-character number, because encryptPhone slices it by
     * position.
     */
    public static void startNewActivity(Context context, boolean directEnter, String phone) {
        Intent intent = new Intent(context, LoginSmsActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("direct", directEnter);
        context.startActivity(intent);
    }

    private void onLogin() {
        LoginManager.notifyLogin();

        if (directEnter) {
            startActivity(new Intent(this, HailingMainActivity.class));
        }

        finish();
    }
}
