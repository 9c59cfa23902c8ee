/*
 * Runs the trip rating panel. The panel is inflated into the activity's container on first use.
 * The rider picks one to five stars, then a satisfied or unsatisfied face, then tags for one
 * randomly drawn question, and submits through the view model. The manager observes the view
 * model's upload LiveData itself: on success the panel closes and resets, and either the
 * EvaluateCallback gets the star count or FINISH is posted to the hailing status. close() returns
 * every view to the first step and draws a new question, so each showing may ask about a different
 * topic.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.Observer;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.adapter.EvaluateInfoGridViewAdapter;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EvaluateRequestBody;
import com.baidu.hmi.common.trace.TraceLog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Random;

public class EvaluateInfoViewManager implements Observer<BaseResponse> {

    public EvaluateCallback callback;

    public HailingMainActivity activity;
    public ImageView ivEvaluateClose;
    public EditText etInfo;
    public TextView tvCommit;
    public FrameLayout flEvaluateInfo;

    public ImageView ivFace;
    public LinearLayout llStarEvaluate;
    public LinearLayout llFaceEvaluate;
    public TextView tvTitle;

    public ImageView ivStar1;
    public ImageView ivStar2;
    public ImageView ivStar3;
    public ImageView ivStar4;
    public ImageView ivStar5;

    public TextView tvSatOrNot;
    public LinearLayout llQuestionContent;
    public LinearLayout llEvaluateInfo1;

    public GridView gridView;

    /**
     * Indexed by randomNum from 0 to 3; the entry fills the face-step title and is sent as the
     * sub-item name.
     */
    public String[] questions = new String[]{
            "载客环境",
            "人机交互",
            "运营服务",
            "自动驾驶"
    };
    /**
     * Indexed as [question][attitude][tag]. The first index matches questions, and the second is 0
     * for satisfied and 1 for unsatisfied, so btTable[3][1] holds five tags. Row lengths vary from
     * two to five.
     */
    public String[][][] btTable = {
            {
                    {"科技感十足", "车辆整洁"},
                    {"车内很吵", "缺乏科技感", "车辆脏乱有异味"}
            },
            {
                    {"车载屏有意思", "约车流程简单"},
                    {"车载屏太无聊", "约车流程繁琐"}
            },
            {
                    {"站点便利", "安全员态度优秀"},
                    {"叫车响应过久", "站点选址不合理", "安全员态度恶劣"}
            },
            {
                    {"体感舒适", "行驶平稳", "变道顺畅", "安全可信赖"},
                    {"急刹不适", "行驶晃动", "行车犹豫", "不主动变道", "车速过慢"}
            }
    };

    /**
     * Backing list of the grid adapter. It stays empty until a face is chosen, and the face
     * listeners rely on that to accept only the first choice in each showing.
     */
    public ArrayList<EvaluateInfoGridViewAdapter.ViewInfo> info = new ArrayList<>();
    public EvaluateInfoGridViewAdapter adapter = new EvaluateInfoGridViewAdapter(info);
    /**
     * Drawn again in every resetProblem; it is sent as sub-id randomNum + 1, giving 1 to 4.
     */
    public int randomNum;
    /**
     * 0 until the first star tap, then 1 to 5; close() does not reset it.
     */
    public int starNum;
    public HailingMainViewModel hailingMainViewModel;
    public String orderNo;
    /**
     * 0 for satisfied, 1 for unsatisfied; also the second index into btTable, so it must be set
     * before inflateInfo runs.
     */
    public int attitude;
    public View evaluateInfo;

    public EvaluateInfoViewManager(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
    }

    /**
     * Inflates the panel once, looks up its views, wires every click handler and starts observing.
     * show() and close() call it lazily while evaluateInfo is null, so the view fields are null
     * until one of them has run.
     */
    private void init() {

        evaluateInfo = LayoutInflater.from(activity).inflate(R.layout.layout_evaluate_info, null);
        //隐藏软键盘
        evaluateInfo.setOnClickListener(view -> KeyboardUtils.hideSoftInput(evaluateInfo));
        flEvaluateInfo = activity.findViewById(R.id.fl_evaluate_info);
        llEvaluateInfo1 = evaluateInfo.findViewById(R.id.ll_evaluate_info_1);
        llQuestionContent = evaluateInfo.findViewById(R.id.ll_question_content);
        tvSatOrNot = evaluateInfo.findViewById(R.id.tv_sat_or_not);
        gridView = evaluateInfo.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        adapter.setOnInfoChangedListener(() -> tagInfoChanged());
        ivStar1 = evaluateInfo.findViewById(R.id.iv_star_1);
        ivStar2 = evaluateInfo.findViewById(R.id.iv_star_2);
        ivStar3 = evaluateInfo.findViewById(R.id.iv_star_3);
        ivStar4 = evaluateInfo.findViewById(R.id.iv_star_4);
        ivStar5 = evaluateInfo.findViewById(R.id.iv_star_5);
        llStarEvaluate = evaluateInfo.findViewById(R.id.ll_star_evaluate);
        llFaceEvaluate = evaluateInfo.findViewById(R.id.ll_face_evaluate);
        etInfo = evaluateInfo.findViewById(R.id.et_info);
        ivFace = evaluateInfo.findViewById(R.id.iv_face);
        tvCommit = evaluateInfo.findViewById(R.id.tv_commit);
        tvTitle = evaluateInfo.findViewById(R.id.tv_title);

        flEvaluateInfo.addView(evaluateInfo);
        //评价部分 关闭按钮
        ivEvaluateClose = activity.findViewById(R.id.iv_evaluate_close);
        // 评价部分 关闭按钮点击事件
        ivEvaluateClose.setOnClickListener(v -> showCloseEvaluateDialog());

        // 评价部分 星星点击事件
        View.OnClickListener onClickListener = v -> {
            llStarEvaluate.setVisibility(View.GONE);
            llFaceEvaluate.setVisibility(View.VISIBLE);
            tvTitle.setText(String.format("您对%s满意吗?", questions[randomNum]));
            starNum = 1;
            // Comparing the clicked view with each star field turns the one shared listener into a
            // score; tapping ivStar4 gives 4.
            if (v == ivStar1) starNum = 1;
            else if (v == ivStar2) starNum = 2;
            else if (v == ivStar3) starNum = 3;
            else if (v == ivStar4) starNum = 4;
            else if (v == ivStar5) starNum = 5;

        };
        ivStar1.setOnClickListener(onClickListener);
        ivStar2.setOnClickListener(onClickListener);
        ivStar3.setOnClickListener(onClickListener);
        ivStar4.setOnClickListener(onClickListener);
        ivStar5.setOnClickListener(onClickListener);

        // 评价部分 提交按钮点击事件
        tvCommit.setOnClickListener(v -> {
            // At least one tag must be chosen. The button is made unclickable before sending so a
            // second tap cannot send again, and onChanged re-enables it when the response is not a
            // success.
            if (checkTagEmpty()) {
                ToastUtils.showShort("您需要完成当前评价");
            } else {
                tvCommit.setClickable(false);
                sendCommit();
            }
        });

        resetProblem();
        observe();
    }

    private void observe() {
        // Uses the activity as lifecycle owner; init runs once per manager, so this registers
        // once.
        hailingMainViewModel.getUploadEvaluate().observe(activity, this);
    }

    /**
     * Draws a new question and rebinds both face listeners; each setOnClickListener call replaces
     * the listener set on the previous reset.
     */
    private void resetProblem() {

        randomNum = new Random().nextInt(4);
        tvSatisfied = evaluateInfo.findViewById(R.id.tv_satisfied);
        tvUnsatisfied = evaluateInfo.findViewById(R.id.tv_unsatisfied);

        tvSatisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first face tap in a showing builds the tags; close() clears info, which
                // allows a choice again.
                if (info.size() == 0) {
                    attitude = 0;
                    inflateInfo(info, randomNum);
                }
            }
        });

        tvUnsatisfied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.size() == 0) {
                    attitude = 1;
                    inflateInfo(info, randomNum);
                }
            }
        });
    }

    public TextView tvSatisfied;
    public TextView tvUnsatisfied;

    /**
     * Moves from the face step to the tag step and rebuilds info from
     * btTable[questionNum][attitude]; randomNum 2 with attitude 1 shows three tags.
     */
    private void inflateInfo(ArrayList<EvaluateInfoGridViewAdapter.ViewInfo> info, int questionNum) {

        llQuestionContent.setVisibility(View.VISIBLE);
        llFaceEvaluate.setVisibility(View.GONE);
        tvSatOrNot.setText(attitude == 0 ? "满意" : "不满意");
        ivFace.setImageDrawable(activity.getResources().getDrawable(attitude == 0 ? R.drawable.icon_satisfied : R.drawable.icon_unsatisfied));

        info.clear();
        String[] tmp = btTable[questionNum][attitude];
        for (String s : tmp) {
            info.add(new EvaluateInfoGridViewAdapter.ViewInfo(s));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when no tag is chosen, including when info is still empty because no face has
     * been picked.
     */
    private boolean checkTagEmpty() {
        boolean isEmpty = true;
        for (EvaluateInfoGridViewAdapter.ViewInfo viewInfo : info) {
            if (viewInfo.isChoose()) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Run by the adapter when a tag is toggled; the submit button gets the grey look while no tag
     * is chosen.
     */
    private void tagInfoChanged() {
        boolean isEmpty = checkTagEmpty();
        tvCommit.setTextColor(activity.getResources().getColor(isEmpty ? R.color.text_disable : R.color.white));
        tvCommit.setBackground(activity.getResources().getDrawable(isEmpty ? R.drawable.grey_corner_16 : R.drawable.btn_hujiaowurenche));
    }

    /**
     * 显示评价页面
     */
    public void show() {
        if (evaluateInfo == null) {
            init();
        }
        // Every showing starts the submit button in the disabled look; it changes only once a tag
        // is toggled.
        tvCommit.setTextColor(activity.getResources().getColor(R.color.text_disable));
        tvCommit.setBackground(activity.getResources().getDrawable(R.drawable.grey_corner_8));
        flEvaluateInfo.setVisibility(View.VISIBLE);
    }

    public void showWithResp(OrderDetailResponse resp, EvaluateCallback callback) {
        // The panel is shown only for status code "45", and the order number is kept so sendCommit
        // needs no fallback. The callback is stored in every case.
        if (resp != null && resp.getData() != null && "45".equals(resp.getData().getStatusCode())) {
            //显示行程评价界面
            show();
            orderNo = resp.getData().getOrderNo();
        }
        this.callback = callback;
    }

    /**
     * 关闭评价界面，重置状态
     */
    public void close() {
        // Calls init as well, so close works even before any show.
        if (evaluateInfo == null) {
            init();
        }
        //隐藏软键盘
        KeyboardUtils.hideSoftInput(evaluateInfo);
        flEvaluateInfo.setVisibility(View.GONE);
        info.clear();
        llQuestionContent.setVisibility(View.GONE);
        llEvaluateInfo1.setVisibility(View.VISIBLE);
        llStarEvaluate.setVisibility(View.VISIBLE);
        llFaceEvaluate.setVisibility(View.GONE);
        etInfo.setText("");
        // Cleared so the next submit takes its number from showWithResp or from the view model's
        // order detail.
        orderNo = null;
        tvTitle.setText("请为本次智能出行体验打分");
        tvCommit.setClickable(true);

        resetProblem();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one sub-rating from the chosen tags, the star count as text, the question index plus
     * one as id, and the question name; randomNum 0 with four stars gives id 1 and score "4".
     */
    private ArrayList<EvaluateRequestBody.EvalInfo> getEvalSub() {
        ArrayList<EvaluateRequestBody.EvalInfo> evalSub = new ArrayList<>();

        EvaluateRequestBody.EvalInfo evalInfo = new EvaluateRequestBody.EvalInfo();
        evalInfo.setEvalSubTag(getTagInfo());
        evalInfo.setEvalSubScore(starNum + "");
        evalInfo.setEvalSubId(randomNum + 1);
        evalInfo.setEvalSubName(questions[randomNum]);
        evalSub.add(evalInfo);

        return evalSub;
    }

    /**
     * Joins chosen tags with a comma and no space, so tags A and B give "A,B"; with nothing chosen
     * it returns an empty string.
     */
    private String getTagInfo() {
        StringBuilder tagInfo = new StringBuilder();
        for (EvaluateInfoGridViewAdapter.ViewInfo viewInfo : info) {
            if (viewInfo.isChoose()) {
                if (tagInfo.length() != 0) tagInfo.append(",");
                tagInfo.append(viewInfo.getTag());
            }
        }
        return tagInfo.toString();
    }

    /**
     * When orderNo is empty it falls back to the order detail's number. If neither exists it
     * returns without showing loading or sending a request.
     */
    private void sendCommit() {

        OrderDetailResponse.OrderStatusData orderDetail = hailingMainViewModel.getOrderDetail().getValue();

        if (TextUtils.isEmpty(orderNo)) {
            if (orderDetail != null) orderNo = orderDetail.getOrderNo();
            else return;
        }
        activity.showLoading();

        EvaluateRequestBody requestBody = new EvaluateRequestBody();
        requestBody.setMemo(etInfo.getText().toString().trim());
        requestBody.setOrderNo(orderNo);
        requestBody.setAppraisalCustomerPhone(SPUtils.getInstance().getString("key_user_phone_num"));
        requestBody.setEvaluateScore(starNum + "");
        requestBody.setEvalSub(getEvalSub());

        hailingMainViewModel.reqSendEvaluate(requestBody);
    }

    @Override
    public void onChanged(BaseResponse baseResponse) {

        if (baseResponse != null && baseResponse.getCode() == 0) {
            close();
            if (callback == null) {
                hailingMainViewModel.getTaxiHailingStatus().postValue(TaxiHailingStatus.FINISH);
            } else {
                callback.onSubmit(starNum);
            }
        } else {
            tvCommit.setClickable(true);
        }
        activity.dismissLoading();
    }

    /**
     * The positive button just dismisses the dialog. The negative one posts FINISH or calls
     * onCancel, the same choice a successful submit makes, but does not close or reset the panel
     * itself, then reports a trace event.
     */
    private void showCloseEvaluateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage("作为重要的体验官，您的意见对我\n们十分宝贵，真的要离开吗？")
                .setPositiveButton("继续评价", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("去意已决", (dialog, which) -> {
                    if (callback == null) {
                        hailingMainViewModel.getTaxiHailingStatus().postValue(TaxiHailingStatus.FINISH);
                    } else {
                        callback.onCancel();
                    }
                    dialog.dismiss();
                    TraceLog.id("dutaxi_click_close_comment").report();
                })
                .create();
        alertDialog.show();
    }

    /**
     * onSubmit gets the 1 to 5 star count after a successful upload; onCancel is called when the
     * rider leaves through the close dialog.
     */
    public interface EvaluateCallback {
        void onSubmit(int star);

        void onCancel();
    }
}
