/*
 * Runs one screen in two modes, chosen by the REQUEST_CODE extra: identity verification
 * (REQUEST_VERIFY) or profile completion (REQUEST_PERFECT). The mode picks the layout, the views
 * that get bound and what the submit button does. The submit button is gated by the checkResult
 * string, which collects the tags iDVerifyTag and checkAgreementVerifyTag. Every change to that
 * string is pushed into userInfoCheckResult, and observeVerify enables the button only while both
 * tags are present. Submitting goes through PeersInfoVerifyViewModel to the repository, whose
 * LiveData results come back to observeVerify, which then finishes with result extras or navigates
 * away.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人隐私认证页面，包括身份认证，隐私同意
 */
public class PeersInfoVerifyActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Intent extra keys. REQUEST_CODE selects the mode, the SHOW_ and REQUEST_PERFECT_TYPE keys
     * tune completion mode, and the RESULT_ and _INFO keys carry results back to the caller.
     */
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String SHOW_SKIP = "IS_SHOW_SKIP";
    public static final String SHOW_BACK_ICON = "IS_SHOW_BACK_ICON";
    public static final String REQUEST_PERFECT_TYPE = "REQUEST_PERFECT_TYPE";
    public static final String REQUEST_VERIFY_INFO = "VERIFY_INFO";
    public static final String RESULT_NAME = "RESULT_NAME";
    public static final String RESULT_ID = "RESULT_ID";
    public static final String REQUEST_PERFECT_INFO = "PERFECT_INFO";

    /**
     * These are boxed Integers, compared with int fields using ==. Unboxing makes that a numeric
     * comparison, so it does not depend on object identity.
     */
    public static final Integer REQUEST_VERIFY = 10;
    public static final Integer REQUEST_VERIFY_YES = 1;
    public static final Integer REQUEST_VERIFY_NO = 2;
    public static final Integer REQUEST_PERFECT = 11;
    public static final Integer REQUEST_PERFECT_CENTER = 12;
    public static final Integer REQUEST_PERFECT_LOGIN = 13;

    public EditText userNameText, userIDText, userEmailText;
    public CheckBox agreementCheck;
    public TextView showErrorText, agreementText;
    public Button verifyBt, agreementBt;
    public ImageView finishActImage;
    public TextView skipText;
    public String peerName;
    public String peerIdNum;
    public Dialog dialog;

    /**
     * Accepts exactly 18 characters: a nonzero first digit and five more digits, then a year
     * starting with 19, 20 or 3 plus a digit, then a month 01 to 12, a two-character day, three
     * digits and a final digit or X/x.
     */
    public final String regex = "^[1-9]\\d{5}(19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2])" +
            ")(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    public final String iDVerifyTag = "idOK", checkAgreementVerifyTag = "checkOK";

    /**
     * Holds the tags that are currently satisfied. Removal uses replace, which strips every copy
     * of a tag, so a duplicate append is cleared in one step.
     */
    public String checkResult = "";
    /**
     * used to refresh the verify button status
     */
    public MutableLiveData<String> userInfoCheckResult = new MutableLiveData<>();

    /**
     * Countdown used by UserHandler. Starting at 5, successive messages show 4s, 3s, 2s and 1s,
     * and the fifth message enables the button, with about one second between messages.
     */
    public int agreementTime = 5;

    public int intentRequestCode, intentRequestType;
    /**
     * Captured once when the activity is created, so verifyAge measures age against that moment
     * and not against the time of typing.
     */
    public Date date = new Date();
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public PeersInfoVerifyViewModel peersInfoVerifyViewModel;
    public UserHandler handler;
    public final String PERFECT_SUCCESS = "1";
    public final String PERFECT_FAIL = "0";
    public boolean cancelByUser;

    /**
     * Holds the activity through a WeakReference, so queued delayed messages do not keep a
     * finished activity in memory.
     */
    public static class UserHandler extends Handler {
        public WeakReference<PeersInfoVerifyActivity> activityWeakReference;

        @Override
        public void handleMessage(Message msg) {
            PeersInfoVerifyActivity activity = activityWeakReference.get();
            // A message that arrives after the screen is gone or finishing is dropped, and that
            // also ends the countdown chain.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.agreementBt == null) {
                return;
            }

            // Pre-decrement: the text shows the value after subtracting one, and a new message is
            // queued only while the counter stays above 1.
            if (activity.agreementTime > 1) {
                activity.agreementBt.setText("已阅读并同意(" + --activity.agreementTime + "s)");
                sendEmptyMessageDelayed(0, 1000);
            } else {
                activity.agreementBt.setText("已阅读并同意");
                activity.agreementBt.setEnabled(true);
                // Ticking the box fires agreementCheck's listener, which adds the agreement tag.
                activity.agreementCheck.setChecked(true);
            }

        }

        private UserHandler(PeersInfoVerifyActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }
    }

    /**
     * Any code other than REQUEST_VERIFY, including the default 0 when the extra is missing, gets
     * the completion layout.
     */
    @Override
    public int getContentViewId() {
        if (intentRequestCode == REQUEST_VERIFY) {
            return R.layout.activity_peer_verify;
        } else {
            return R.layout.user_info_perfect;
        }
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    public void initView() {
        userNameText = findViewById(R.id.user_name);
        userNameText.setOnFocusChangeListener(this);
        userIDText = findViewById(R.id.user_id);
        userIDText.setOnFocusChangeListener(this);
        agreementCheck = findViewById(R.id.agreement_check);
        verifyBt = findViewById(R.id.verify_bt);
        showErrorText = findViewById(R.id.show_error);
        // The button starts disabled and stays that way until the observer sees both tags.
        verifyBt.setClickable(false);
        verifyBt.setEnabled(false);

        finishActImage = findViewById(R.id.finish_image);
        agreementText = findViewById(R.id.agreement_text);
        updateAgreementColor();

        // Email and skip views exist only in completion mode. In verify mode userEmailText and
        // skipText stay null, so the code that uses them is guarded by the same mode check.
        if (intentRequestCode == REQUEST_PERFECT) {
            userEmailText = findViewById(R.id.user_email);
            userEmailText.setOnFocusChangeListener(this);
            skipText = findViewById(R.id.skip_text);
            boolean showSkipView = getIntent().getBooleanExtra(SHOW_SKIP, false);
            boolean showBackIcon = getIntent().getBooleanExtra(SHOW_BACK_ICON, false);
            skipText.setVisibility(showSkipView ? View.VISIBLE : View.GONE);
            finishActImage.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);
            agreementCheck.setVisibility(View.GONE);
            // The agreement checkbox is hidden in this mode, so its tag is added up front and only
            // the ID check gates the button.
            checkResult += checkAgreementVerifyTag;
        }

        if (intentRequestCode == REQUEST_VERIFY) {

            agreementCheck.setChecked(false);
            agreementTime = 1;
            // The observer is registered later, in observeVerify, and LiveData delivers this
            // stored value when it attaches, so the button state is computed once at start.
            userInfoCheckResult.setValue(checkResult);
        }

    }

    /**
     * The tip string must hold two 《…》 titles; with none, indexOf gives -1 and substring throws.
     * For example "a《X》b《Y》c" splits into "a", "《X》", "b", "《Y》", "c", and each title becomes a
     * link to a local document.
     */
    private void updateAgreementColor() {
        String content = getString(R.string.submit_tips_perfect);
        if (intentRequestCode == REQUEST_VERIFY) {
            content = getString(R.string.submit_tips_peers);
        }
        int start1 = content.indexOf("《");
        int end1 = content.indexOf("》");
        int start2 = content.lastIndexOf("《");
        int end2 = content.lastIndexOf("》");
        String str1 = content.substring(0, start1);
        String str2 = content.substring(start1, end1 + 1);
        String str3 = content.substring(end1 + 1, start2);
        String str4 = content.substring(start2, end2 + 1);
        String str5 = content.substring(end2 + 1);
        String html = "<font color='#A8A8A8' >" + str1 + "</font>"
                + "<a href='dutaxi://app/webprotocol?action=local&params={\"url\":\"doc/privacy.html\",\"title\":\"用户隐私政策\"}' style='color:#1850EB;text-decoration:none'>" + str2 + "</a>"
                + "<font color='#A8A8A8'>" + str3 + "</font>"
                + "<a href='dutaxi://app/webprotocol?action=local&params={\"url\":\"" +
                "doc/service_protocol.html\",\"title\":\"法律条款及用户服务协议\"}'  style='color:#1850EB;text-decoration:none'>" + str4 + "</a>"
                + "<font color='#A8A8A8' >" + str5 + "</font>";
        agreementText.setText(Html.fromHtml(html));
        // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
        if (agreementText.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) agreementText.getText();
            // Covers the whole text so that link spans drawn there lose their underline. The
            // instanceof check guards the cast when the text is not a Spannable.
            spannable.setSpan(noUnderLineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @SuppressLint("ParcelCreator")
    public static class NoUnderLineSpan extends UnderlineSpan {
        public NoUnderLineSpan() {
        }

        public NoUnderLineSpan(Parcel src) {
            super(src);
        }

        /**
         * Lets the parent class set up the paint first, then switches off only the underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so the mode is already set if the base class asks
        // getContentViewId while it is creating the screen.
        intentRequestCode = getIntent().getIntExtra(REQUEST_CODE, 0);
        super.onCreate(savedInstanceState);
        intentRequestType = getIntent().getIntExtra(REQUEST_PERFECT_TYPE, 0);
        // The factory supplies the repository singleton to the ViewModel. The ViewModel, and with
        // it its LiveData, outlives configuration changes.
        peersInfoVerifyViewModel = ViewModelProviders.of(this, new PeersInfoViewModelFactory()).get(PeersInfoVerifyViewModel.class);
        initView();
        viewEvents();
        observeVerify();
        handler = new UserHandler(this);


    }

    private void observeVerify() {
        userInfoCheckResult.observe(this, integer -> {
            // Reset on every update, so removing either tag disables the button again.
            verifyBt.setEnabled(false);
            verifyBt.setClickable(false);
            if (integer.contains(iDVerifyTag) && integer.contains(checkAgreementVerifyTag)) {
                verifyBt.setClickable(true);
                verifyBt.setEnabled(true);
            }
        });

        peersInfoVerifyViewModel.peersVerify.observe(this, integer -> {
            dismissLoading();
            // The repository posts 0 on a pass. On success the activity closes with
            // REQUEST_VERIFY_YES plus the submitted name and ID; otherwise it stays open for
            // another try.
            if (integer == 0) {
                ToastUtils.showShort("验证成功");
                finish(REQUEST_VERIFY_YES);
            } else {
                ToastUtils.showShort("验证失败，请重新填写");
            }
        });

        // The repository posts null on failure: nothing is stored and the page stays open.
        peersInfoVerifyViewModel.perfectUser.observe(this, s -> {
            dismissLoading();
            if (s == null) {
                ToastUtils.showShort("提交失败，请重新填写");
                return;
            }
            ToastUtils.showShort("个人信息已完成");
            backUserCenter(true);
            // finish() inside backUserCenter does not stop this method, so the flag is still
            // stored after the navigation.
            SPUtils.getInstance().put("key_user_info_com", PERFECT_SUCCESS);
        });

    }

    @Override
    public String getPageName() {
        return "associate";
    }

    private void viewEvents() {
        userIDText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared on every edit, so a pass from an earlier valid number never survives a
                // change. Lengths other than 18 leave it cleared and leave the error text as it
                // was.
                checkResult = checkResult.replace(iDVerifyTag, "");
                if (s.toString().length() == 18) {
                    if (s.toString().matches(regex)) {
                        showErrorText.setVisibility(View.GONE);
                        boolean isPass = false;
                        try {
                            // Only reached after the regex match. Any exception from the age check
                            // shows a format toast and leaves isPass false.
                            isPass = verifyAge(s.toString());
                        } catch (Exception e) {
                            ToastUtils.showLong("身份证格式不正确");
                        }
                        if (isPass) {
                            checkResult += iDVerifyTag;
                        }
                    } else {
                        showErrorText.setVisibility(View.VISIBLE);
                    }
                }
                userInfoCheckResult.setValue(checkResult);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only fires in verify mode in practice, because the checkbox is hidden in completion
        // mode.
        agreementCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkResult += checkAgreementVerifyTag;
            } else {
                checkResult = checkResult.replace(checkAgreementVerifyTag, "");
            }
            userInfoCheckResult.setValue(checkResult);
        });

        // In verify mode the result carries REQUEST_VERIFY_NO, and the name and ID are null unless
        // something was submitted earlier.
        finishActImage.setOnClickListener(v -> {
            if (intentRequestCode == REQUEST_VERIFY) {
                finish(REQUEST_VERIFY_NO);
            }
            if (intentRequestCode == REQUEST_PERFECT) {
                backUserCenter(false);
            }
        });

        verifyBt.setOnClickListener(view -> {
            // The loading indicator is dismissed in the peersVerify and perfectUser observers,
            // whichever result arrives.
            showLoading();
            peerName = userNameText.getText().toString();
            peerIdNum = userIDText.getText().toString();
            if (intentRequestCode == REQUEST_VERIFY) {
                peersInfoVerifyViewModel.reqPeersInfo(peerName, peerIdNum);
            }
            if (intentRequestCode == REQUEST_PERFECT) {

                peersInfoVerifyViewModel.reqPerfectUserInfo(peerName, peerIdNum, userEmailText.getText().toString());
            }

        });

        // Registered only in completion mode, because skipText is bound only there. Skipping opens
        // the main screen and finishes without setting a result.
        if (intentRequestCode == REQUEST_PERFECT) {
            skipText.setOnClickListener(v -> {
                startActivity(new Intent(this, HailingMainActivity.class));
                finish();
            });
        }


    }

    /**
     * Launches verify mode for a result; the caller receives REQUEST_VERIFY_INFO, RESULT_NAME and
     * RESULT_ID.
     */
    public static void verifyPeersInfo(Activity activity) {
        Intent intent = new Intent(activity, PeersInfoVerifyActivity.class);
        intent.putExtra(REQUEST_CODE, REQUEST_VERIFY);
        activity.startActivityForResult(intent, REQUEST_VERIFY);
    }

    /**
     * requestType decides where backUserCenter goes afterwards: REQUEST_PERFECT_CENTER or
     * REQUEST_PERFECT_LOGIN.
     */
    public static void perfectUserInfo(Activity activity, boolean skipView, boolean showBack, int requestType) {
        Intent intent = new Intent(activity, PeersInfoVerifyActivity.class);
        intent.putExtra(REQUEST_CODE, REQUEST_PERFECT);
        intent.putExtra(SHOW_SKIP, skipView);
        intent.putExtra(SHOW_BACK_ICON, showBack);
        intent.putExtra(REQUEST_PERFECT_TYPE, requestType);
        activity.startActivityForResult(intent, REQUEST_PERFECT);
    }

    /**
     * REQUEST_PERFECT_CENTER returns RESULT_OK with the completion flag, and REQUEST_PERFECT_LOGIN
     * opens the phone login screen. Any other type just closes without setting a result.
     */
    public void backUserCenter(boolean isPerfect) {
        if (intentRequestType == REQUEST_PERFECT_CENTER) {
            Intent intent = new Intent();
            intent.putExtra(REQUEST_PERFECT_INFO, isPerfect);
            setResult(RESULT_OK, intent);
        }
        if (intentRequestType == REQUEST_PERFECT_LOGIN) {
            startActivity(new Intent(this, LoginPhoneActivity.class));
        }
        finish();
    }

    /**
     * Overload of finish() that first sets a RESULT_OK result carrying the verify outcome and the
     * last submitted name and ID.
     */
    public void finish(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(REQUEST_VERIFY_INFO, requestCode);
        intent.putExtra(RESULT_NAME, peerName);
        intent.putExtra(RESULT_ID, peerIdNum);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing what = 0 messages stops the countdown, since UserHandler only queues messages
        // with that value.
        handler.removeMessages(0);
        handler = null;
        date = null;
        format = null;
        if (dialog != null) {
            dialog = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Needs each watched field to sit inside a RelativeLayout with its underline view as the
        // next child. The cast fails for any other parent.
        RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
        View lineView = relativeLayout.getChildAt(relativeLayout.indexOfChild(v) + 1);
        if (hasFocus) {
            lineView.setBackgroundColor(getResources().getColor(R.color.blue));
        } else {
            lineView.setBackgroundColor(getResources().getColor(R.color.divider_color));
        }
    }

    /**
     * Age counts whole years, the birthday taken as reached in the birth month. For example, born
     * 2000-05 and checked in 2018-05, the age is 2018-2000=18. Born 2000-06 and checked in
     * 2018-05, the age is 17 and is rejected. Accepted ages are 18 to 60.
     */
    public boolean verifyAge(String idNum) {
        boolean isPass = false;
        int age = 0;
        // With the yyyy-MM-dd pattern, characters 0 to 3 are the year and 5 to 6 the month.
        String currentYear = format.format(date).substring(0, 4);
        String currentMonth = format.format(date).substring(5, 7);

        // Index 6 to 9 of the ID is the birth year and 10 to 11 the birth month. For example,
        // "199007" starting at index 6 gives 1990 and 07. The day is not used.
        String yearStr = idNum.substring(6);
        String birthdayStr = yearStr.substring(0, 4);
        String monthrStr = idNum.substring(10);
        String monthStr = monthrStr.substring(0, 2);
        if (Integer.parseInt(monthStr) <= Integer.parseInt(currentMonth)) {
            age = Integer.parseInt(currentYear) - Integer.parseInt(birthdayStr);
        } else {
            age = Integer.parseInt(currentYear) - Integer.parseInt(birthdayStr) - 1;
        }
        if (age < 18) {
            ToastUtils.showLong("您当前未满18岁，根据政府法律法规要求我们的自动驾驶车辆无法为您提供服务，敬请谅解！");
            // The caller already cleared the tag; this publishes the cleared state again so the
            // button stays disabled.
            checkResult = checkResult.replace(iDVerifyTag, "");
            userInfoCheckResult.setValue(checkResult);
        } else if (age > 60) {
            ToastUtils.showLong("您当前已超过60岁，根据政府法律法规要求我们的自动驾驶车辆无法为您提供服务，敬请谅解！");
            checkResult = checkResult.replace(iDVerifyTag, "");
            userInfoCheckResult.setValue(checkResult);
        } else {
            isPass = true;
        }
        return isPass;
    }

}
