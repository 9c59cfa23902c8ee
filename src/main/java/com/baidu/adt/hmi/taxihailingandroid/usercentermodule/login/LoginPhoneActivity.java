package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import androidx.lifecycle.ViewModelProviders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.Config;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;

/**
 * Phone entry of the SMS login: checks the number, asks for a code and, once it is sent, opens
 * the code screen.
 */
public class LoginPhoneActivity extends BaseActivity {

    public EditText phoneView;
    public String phone;
    public LoginViewModel loginViewModel;
    public boolean directEnter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public boolean showTitleBar() {
        // No title bar here, so titleBar stays null.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True when started from the launcher or after an expired login: a finished login then
        // opens the home screen.
        directEnter = getIntent().getBooleanExtra("direct", false);
        phoneView = findViewById(R.id.et_phone);
        // Kept across configuration changes, so the result observer below attaches to the same
        // view model.
        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);
        loginViewModel.getSendSmsResult().observe(this, sendSmsResult -> {
            // Dismissed for both outcomes, success or failure.
            dismissLoading();
            if (sendSmsResult.code == Config.CODE_OK) {
                // phone holds the number as trimmed when the send button was pressed.
                LoginSmsActivity.startNewActivity(this, directEnter, phone);
            } else {
                Util.showToast(sendSmsResult.msg);
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // Trimmed so spaces around a pasted number do not fail the check.
            phone = phoneView.getText().toString().trim();
            if (!Util.isMobileNo(phone)) {
                Util.showToast("请输入正确的手机号");
                return;
            }
            showLoading();
            loginViewModel.sendSms(phone);
        });
    }

    /**
     * Brought back while a login is stored (the profile screen of a first login starts this
     * screen again, which clears the login screens above it): the login completes as on the code
     * screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought back without a stored login, the screen stays as it is.
        if (!Util.notLogin()) {
            LoginManager.notifyLogin();
            if (directEnter) {
                // A direct entry has no home screen below it, so one opens; otherwise finishing
                // returns to the screen that asked for the login.
                startActivity(new Intent(this, HailingMainActivity.class));
            }
            finish();
        }
    }

    public static void startNewActivity(Context context, boolean directEnter) {
        Intent intent = new Intent(context, LoginPhoneActivity.class);
        intent.putExtra("direct", directEnter);
        context.startActivity(intent);
    }

    /**
     * The login has expired: it is cleared and this screen opens in a new task, from which a new
     * login goes on to the home screen.
     */
    public static void starActivityWithNewFlag() {
        // Cleared before the screen opens, so it starts with no login stored.
        LoginRepository.getInstance().clear();
        Intent intent = new Intent(TaxiApplication.getApplication(), LoginPhoneActivity.class);
        intent.putExtra("direct", true);
        // NEW_TASK because the application context is not an activity; CLEAR_TASK removes every
        // screen of the task, so back cannot return to screens of the expired login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaxiApplication.getApplication().startActivity(intent);
    }
}
