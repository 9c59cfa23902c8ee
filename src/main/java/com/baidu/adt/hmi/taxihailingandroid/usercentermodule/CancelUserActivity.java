/*
 * Account deletion screen: it shows a warning that includes the masked phone number and asks for
 * confirmation in a dialog. On confirm it shows a loading state, calls viewModel.cancelUser and
 * reports a trace event. The cancelResult LiveData observer ends the loading state; a null result
 * shows a server or network error toast, and any other result clears the stored login and opens
 * the phone login screen.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import androidx.lifecycle.ViewModelProviders;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.ServiceCenterViewModel;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.ServiceCenterViewModelFactory;
import com.baidu.adt.hmi.taxihailingandroid.utils.DialogUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.hmi.common.trace.TraceLog;

public class CancelUserActivity extends BaseActivity {

    public ServiceCenterViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注销账户");
        TextView tvWarning = findViewById(R.id.warning_text);
        // The cancle_warning string takes the masked phone number as its format argument.
        tvWarning.setText(getString(R.string.cancle_warning, Util.getEncryptPhone()));
        findViewById(R.id.cancel_button).setOnClickListener(v -> showConfirmDialog());
        // The view model comes from the factory and is scoped to this activity, so it lives as
        // long as the activity does.
        viewModel = ViewModelProviders.of(this,
                new ServiceCenterViewModelFactory()).get(ServiceCenterViewModel.class);
        // The observer is tied to this activity's lifecycle. dismissLoading runs first so the
        // spinner ends on both the error path and the success path.
        viewModel.getCancelResult().observe(this, cancelResult -> {
            dismissLoading();
            if (cancelResult == null) {
                Util.showToast("服务器或网络错误~");
            } else {
                // The saved login is cleared before the login screen opens, so the user comes back
                // signed out.
                LoginRepository.getInstance().clear();
                LoginPhoneActivity.startNewActivity(this, true);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_cancel_user;
    }

    /**
     * Only the positive button carries a callback; the other button just closes the dialog.
     */
    private void showConfirmDialog() {
        DialogUtils
                .getConfirmDialog(this, "账户注销确认",
                        "立即注销后，您在Apollo Go产品中的账号将永久删除",
                        "我再想想", "立即注销", ((dialog, which) -> {
                            // The loading state shown here is removed by the cancelResult observer
                            // when the view model publishes a result.
                            showLoading();
                            viewModel.cancelUser();
                            TraceLog.id("dutaxi_click_cancel_user").report();
                        }));
    }

    /**
     * Page identifier this screen reports as its name.
     */
    @Override
    public String getPageName() {
        return "cancellation";
    }
}
