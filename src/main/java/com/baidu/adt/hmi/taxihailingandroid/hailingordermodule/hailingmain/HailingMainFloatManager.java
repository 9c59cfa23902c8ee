/*
 * Runs the popups on the main screen. start registers four LiveData observers, sends the first
 * user-sign request, and after 3 seconds runs an update check whose error or no-new-version
 * callback calls checkHintAndReqOp. On the first run recorded in SharedPreferences, that method
 * requests face status; status 0 shows a local face-hint dialog, and any other result falls
 * through to the operations request, whose non-empty list shows an OpDialog. Failed user-sign
 * results retry up to 3 times with growing delays, and a success stores the key and sign.
 * onDestroy dismisses the last dialog created and calls UpdateManager's onDestory.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.annotation.SuppressLint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.op.OpDialog;
import com.baidu.adt.hmi.taxihailingandroid.op.OpExitAnimator;
import com.baidu.adt.hmi.taxihailingandroid.op.OpViewModel;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update.UpdateManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * OpManager 管理器
 */
public class HailingMainFloatManager {

    public final OpViewModel opViewModel;

    public static final String SHOW_FACE = "Show_Face";

    public static final String SHOW_OP = "Show_OP";

    public HailingMainActivity activity;

    public OpDialog opDialog;

    /**
     * Count of failed user-sign attempts since the last success; it is reset to 0 when a sign
     * arrives.
     */
    public int retry;

    public HailingMainFloatManager(HailingMainActivity activity) {
        this.activity = activity;
        this.opViewModel = new OpViewModel();
    }

    /**
     * 首次进入时请求人脸状态，之后直接请求运营活动。
     */
    final void checkHintAndReqOp() {
        // The flag is written before the request, so the face status is asked only on the first
        // run for the stored preferences; SPUtils returns false when the key is missing.
        if (!SPUtils.getInstance().getBoolean(SHOW_FACE)) {
            SPUtils.getInstance().put(SHOW_FACE, true);
            opViewModel.reqFaceStatus();
        } else {
            opViewModel.reqOp();
        }
    }

    public void onDestroy() {
        if (this.opDialog != null) {
            this.opDialog.dismiss();
        }
        // 取消版本检查
        UpdateManager.getInstance().onDestory();
    }

    @SuppressLint("CheckResult")
    public void start() {
        // 人脸状态监听
        opViewModel.getStatusResp().observe(activity, response -> {
            // Only a response with data and status 0 shows the face hint; a null response, null
            // data or any other status goes straight to the operations request.
            if (response == null || response.data == null || response.data.getStatus() != 0) {
                opViewModel.reqOp();
            } else {
                // 启动引导
                OperationResponse.Operation data = new OperationResponse.Operation();
                data.localImg = R.drawable.icon_face_hint;
                ArrayList<OperationResponse.Operation> list = new ArrayList<>();
                list.add(data);
                opViewModel.getHintList().postValue(list);
            }
        });
        // 运营活动返回
        opViewModel.getOpList().observe(activity, data -> {
            if (data == null || data.isEmpty()) {
                return;
            }
            // The exit animation runs from the screen centre to the op box position supplied by
            // the top view manager.
            opDialog = new OpDialog.Builder().with(activity).withExitAnim(new OpExitAnimator(new int[]{
                    ScreenUtils.getAppScreenWidth() / 2, ScreenUtils.getAppScreenHeight() / 2
            }, activity.getOpBoxPos())).cancelable(true).create();
            opDialog.setData(data.data);
            opDialog.show();
            // Records the time the operations dialog was shown under SHOW_OP.
            SPUtils.getInstance().put(SHOW_OP, System.currentTimeMillis());
        });
        // hint listener
        opViewModel.getHintList().observe(activity, data -> {
            // Replaces opDialog with a hint-type dialog, so onDestroy dismisses whichever dialog
            // was created last.
            opDialog = new OpDialog.Builder().with(activity).cancelable(true).setType(OpDialog.DialogType.HINT).create();
            opDialog.setData(data);
            opDialog.show();
        });
        // 监听用户签名
        opViewModel.getUserSign().observe(activity, sign -> {
            if (sign == null || sign.data == null) {
                // Retries wait retry × 5 seconds, that is 5, 10 and 15 seconds; after the third
                // failure no further retry is scheduled.
                if (retry < 3) {
                    // 重试
                    retry++;
                    Flowable.timer(retry * 5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        opViewModel.userSign();
                    });
                }
                return;
            }
            SPUtils.getInstance().put(MainConstant.KEY_USER_KEY, sign.data.key);
            SPUtils.getInstance().put(MainConstant.KEY_USER_SIGN, sign.data.sign);
            retry = 0;
        });

        // auto check update
        Flowable
                .timer(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) aLong -> {
                    UpdateManager.getInstance().check(false, new UpdateManager.NoNewVersionCallback() {
                        @Override
                        public void onError() {
                            checkHintAndReqOp();
                        }

                        @Override
                        public void onNoNew() {
                            checkHintAndReqOp();
                        }
                    });
                }).subscribe();
        // Sent after the sign observer is registered, so its result reaches the retry logic above.
        opViewModel.userSign();
    }
}
