/*
 * Runs the message banner at the top of the main hailing screen and the buttons around it. The
 * constructor finds the views, wires the portrait, talk and close buttons, greets the user by
 * phone tail and, through contentInit, subscribes to view-model LiveData so that timing and
 * station updates become banner text. show(text, type) is the one place that fills and restyles
 * the banner. onStatusChange turns the current hailing status into a message or into a route-time
 * request on the activity. After showInDetail sets isDetail, show does nothing, and msgType keeps
 * a normal message from replacing a warning while the self-check is not OK.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.CheckMainStatus;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.op.OpListActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderDetailActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.OpenCityAndTimeActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.ServiceInfoUtil;
import com.blankj.utilcode.util.ConvertUtils;

import androidx.lifecycle.Observer;

public class TopViewManager {
    /**
     * Set only by showInDetail and never cleared in this class; while it is true every call to
     * show returns at once.
     */
    public boolean isDetail = false;

    public ImageView ivPortrait;
    public ImageView ivTalk;
    public ImageView ivTopHint;
    public ImageView ivBack;
    public TextView tvTopContent;
    public ImageView ivTopClose;
    public View llTopContent;
    public View llTopContentL;
    public TextView tvTopMsgHint;
    public ImageView ivTopMsgArrow;
    public TextView tvTopTalk;
    public View tvLogo;

    public HailingMainViewModel hailingMainViewModel;
    public HailingMainActivity hailingMainActivity;
    /**
     * Type of the last message shown, or null before the first one; show reads it to decide
     * whether a Normal message may replace the current one.
     */
    public MessageType msgType;
    public static final String NO_REC = "Hi，附近无可推荐站点，请输入起点站点~";
    public static final String HAS_REC = "Hi，已为你选择最佳上车站点~";

    /**
     * Must run after the activity's content view is set, because every view is looked up by id
     * here and the listeners are attached straight away.
     */
    public TopViewManager(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel) {
        this.hailingMainViewModel = hailingMainViewModel;
        hailingMainActivity = activity;
        ivPortrait = activity.findViewById(R.id.iv_portrait);
        ivTalk = activity.findViewById(R.id.iv_talk);
        ivTopHint = activity.findViewById(R.id.iv_top_hint);
        ivBack = activity.findViewById(R.id.iv_back);
        tvTopContent = activity.findViewById(R.id.tv_top_content);
        ivTopClose = activity.findViewById(R.id.iv_top_close);
        llTopContent = activity.findViewById(R.id.ll_top_content);
        llTopContentL = activity.findViewById(R.id.ll_top_content_l);
        tvTopMsgHint = activity.findViewById(R.id.tv_top_msg_hint);
        ivTopMsgArrow = activity.findViewById(R.id.iv_top_msg_arrow);
        tvTopTalk = activity.findViewById(R.id.tv_top_talk);
        tvLogo = activity.findViewById(R.id.tv_logo);

        ivPortrait.setOnClickListener(view -> {
            activity.showUserInfo();
        });
        ivTalk.setOnClickListener(view -> {
            OpListActivity.startNewActivity(activity);
        });

        ivTopClose.setOnClickListener(view -> {
            llTopContent.setVisibility(View.GONE);
        });
        String phoneNum = LoginRepository.getInstance().getUserPhoneNum();
        // Only an 11-character number gets the greeting: substring(7, 11) keeps the last four
        // characters, so "12345678901" becomes "Hi, 尾号8901". Any other length leaves the layout's
        // default text.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
            tvTopTalk.setText(String.format("Hi, 尾号%s", LoginRepository.getInstance().getUserPhoneNum().substring(7, 11)));
        }

        contentInit(activity);
    }

    @SuppressLint("DefaultLocale")
    private void contentInit(HailingMainActivity activity){
        // OrderDetailActivity instances get no observers, so that screen gets no automatic trip
        // messages.
        if (activity instanceof OrderDetailActivity){
            return;
        }
        // The value is treated as seconds and divided by 60 for minutes. It only produces text
        // while the status is WAIT_CAR.
        hailingMainViewModel.getToStartTime().observe(activity, time -> {
            if (TaxiHailingStatus.WAIT_CAR == hailingMainViewModel.getTaxiHailingStatus().getValue()) {
                // Values under 60 are raised to 60 so the banner never says 0 minutes: 45 becomes
                // 1 minute, and 150 gives 2 because integer division drops the remainder.
                if(time<60){
                    time=60;
                }
                show(String.format("请您到起点站点上车，车辆预计%d分钟后到达起点~", time / 60));
            }
        });

        hailingMainViewModel.getWalkToStartTime().observe(activity,time -> {
            // Each walk-time update adds a new observer on the evaluate time, which LiveData calls
            // with the current value if one is already set. The banner then shows the walk and
            // ride times as a pair.
            hailingMainViewModel.getEvaluateTime().observe(activity,new Observer<Integer>() {
                @Override
                public void onChanged(Integer evaluateTime) {
                    if (TaxiHailingStatus.END_STATION == hailingMainViewModel.getTaxiHailingStatus().getValue()) {
                        // The lambda's time parameter is captured by the anonymous class and must
                        // stay effectively final, so clamping is done on a local copy.
                        int walkTime = time;
                        if(walkTime<60){
                            walkTime=60;
                        }
                        if(evaluateTime<60){
                            evaluateTime=60;
                        }
                        show(String.format("从现在出发，预计%d分钟步行到站点，%d分钟后到达终点", walkTime / 60, evaluateTime / 60));
                    }
                    // Removing itself after the first call makes this a one-shot read, whatever
                    // the status was. Without it, every walk-time update would leave one more
                    // permanent observer behind.
                    hailingMainViewModel.getEvaluateTime().removeObserver(this);
                }
            });

        });

        // Any non-null list, even an empty one, shows the recommended-station greeting.
        hailingMainViewModel.getStartStationInfo().observe(activity,stationInfoList -> {
            if (stationInfoList != null) {
                show(HAS_REC);
            }
        });
    }

    /**
     * END_STATION and WAIT_CAR show nothing directly and only ask the activity for route times.
     * The text for those two states comes from the contentInit observers, which check for the same
     * statuses.
     */
    private void onStatus(TaxiHailingStatus status){
        switch (status) {
            case START_STATION:
                show(HAS_REC);
                break;
            case END_STATION:
                hailingMainActivity.getWalkAndEvaluateRoutePlanTime();
                break;
            case WAIT_TAKE_ORDER:
                show("正在为你寻找附近的自动驾驶汽车...");
                break;
            case WAIT_CAR:
                hailingMainActivity.getRoutePlanTime();
                break;
            case WAIT_OVER_TIME:
                show("十分抱歉，未找到可用的自动驾驶车辆，请稍后呼叫");
                break;
            case ARRIVE_START:
                show("请尽快抵达上车站点，车辆到达上车点后只可等待10分钟");
                break;
            case DRIVING:
                show("欢迎乘车，上车后可在座位前方的智能显示屏查看实时的行车路线哦~");
                break;
            case ENDING:
            case FINISH:
                show("车辆已到达终点站点~");
                break;
            default:
                break;
        }
    }

    /**
     * Shorthand for a Normal message, so it is subject to the self-check rule in show.
     */
    public void show(String text) {
        show(text, MessageType.Normal);
    }

    /**
     * Swaps the greeting, logo, portrait and talk buttons for a back button that finishes the
     * activity. Nothing in this class undoes this.
     */
    public void showInDetail() {
        isDetail = true;
        llTopContent.setVisibility(View.GONE);
        tvTopTalk.setVisibility(View.GONE);
        tvLogo.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener((view) -> {
            hailingMainActivity.finish();
        });
        ivPortrait.setVisibility(View.GONE);
        ivTalk.setVisibility(View.GONE);
    }

    /**
     * Fills the banner text and restyles the banner for the type. The margins are 10/85/10/0 dp
     * for every type.
     */
    public void show(String text, MessageType type) {
        if (isDetail) {
            return;
        }
        //自检未通过且当前显示的是非普通消息时，普通消息不覆盖它
        if (MessageType.Normal.equals(type) && !CheckMainStatus.CheckStatus.CHECK_OK.equals(hailingMainActivity.checkMainStatusManager.getCheckMainStatus().getCheckStatus())){
            // A null msgType counts as Normal, so the first message always gets through.
            // Non-Normal types are never blocked, and once the check is OK a Normal message
            // replaces anything.
            if (!(MessageType.Normal.equals(msgType) || msgType == null)){
                return;
            }
        }
        // The type is recorded before the view is styled, so the next call's priority check sees
        // the message now on screen.
        msgType = type;
        ivPortrait.setClickable(true);
        llTopContent.setVisibility(View.VISIBLE);
        tvTopContent.setText(text);
        switch (type) {
            case Normal:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_white));
                tvTopContent.setTextColor(0xFF2A3E64);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_white_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.white_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));

                // Only Normal and OpMsg show the close button, in grey or white to match the
                // background. The warning types cannot be dismissed by the user.
                ivTopClose.setVisibility(View.VISIBLE);
                ivTopClose.setImageResource(R.drawable.icon_main_top_dialog_grey);
                tvTopMsgHint.setVisibility(View.GONE);
                ivTopMsgArrow.setVisibility(View.GONE);
                llTopContent.setClickable(false);
                break;
            case NoNet:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_red));
                tvTopContent.setTextColor(0xFFFFFFFF);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_red_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.red_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));
                // The red style has no close button, so the no-network warning stays until another
                // show or close call.
                ivTopClose.setVisibility(View.GONE);
                tvTopMsgHint.setVisibility(View.GONE);
                ivTopMsgArrow.setVisibility(View.GONE);
                llTopContent.setClickable(false);
                break;
            case OpMsg:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_orange));
                tvTopContent.setTextColor(0xFFFFFFFF);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_orange_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.orange_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));
                ivTopClose.setVisibility(View.VISIBLE);
                ivTopClose.setImageResource(R.drawable.icon_main_top_dialog_white);
                tvTopMsgHint.setVisibility(View.GONE);
                ivTopMsgArrow.setVisibility(View.GONE);
                llTopContent.setClickable(false);
                break;
            case NoLocation:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_white));
                tvTopContent.setTextColor(0xFF2A3E64);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_white_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.white_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));

                ivTopClose.setVisibility(View.GONE);
                tvTopMsgHint.setVisibility(View.GONE);
                ivTopMsgArrow.setVisibility(View.GONE);
                llTopContent.setClickable(false);
                break;
            case NoOperateTime:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_orange));
                tvTopContent.setTextColor(0xFFFFFFFF);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_orange_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.orange_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));
                ivTopClose.setVisibility(View.GONE);
                // The two not-operating types show a link hint with an arrow and make the whole
                // banner tappable.
                tvTopMsgHint.setVisibility(View.VISIBLE);
                tvTopMsgHint.setText("查看运营时间");
                ivTopMsgArrow.setVisibility(View.VISIBLE);
                llTopContent.setClickable(true);
                llTopContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the available-time data has not loaded, the tap is ignored silently.
                        if (hailingMainViewModel.getAvailableTime().getValue() == null ||
                                hailingMainViewModel.getAvailableTime().getValue().getData() == null ||
                                hailingMainViewModel.getAvailableTime().getValue().getData().getAvailablePeriod() == null) {
                            return;
                        }
                        OpenCityAndTimeActivity.startTimeActivity(
                                hailingMainActivity,
                                "当前城市运营时间",
                                ServiceInfoUtil.convertTimeToStrings(hailingMainViewModel.getAvailableTime().getValue().getData().getAvailablePeriod())
                        );
                    }
                });
                break;
            case NoOperateCity:
                ivTopHint.setImageDrawable(hailingMainActivity.getResources().getDrawable(R.drawable.talk_orange));
                tvTopContent.setTextColor(0xFFFFFFFF);
                llTopContent.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.top_message_orange_bg));
                llTopContentL.setBackground(hailingMainActivity.getResources().getDrawable(R.drawable.orange_corner_15));
                ((FrameLayout.LayoutParams) llTopContent.getLayoutParams()).setMargins(ConvertUtils.dp2px(10), ConvertUtils.dp2px(85), ConvertUtils.dp2px(10), ConvertUtils.dp2px(0));

                ivTopClose.setVisibility(View.GONE);
                tvTopMsgHint.setVisibility(View.VISIBLE);
                tvTopMsgHint.setText("查看已开放城市");
                ivTopMsgArrow.setVisibility(View.VISIBLE);
                llTopContent.setClickable(true);
                llTopContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open-city list is passed exactly as the view model holds it.
                        OpenCityAndTimeActivity.startCityActivity(
                                hailingMainActivity,
                                "目前已开放的城市",
                                ServiceInfoUtil.convertCityToStrings(hailingMainViewModel.getOpenCityList().getValue())
                        );
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only hides the banner. msgType is kept, so a hidden warning still blocks Normal messages
     * while the self-check fails.
     */
    public void close() {
        llTopContent.setVisibility(View.GONE);
    }

    /**
     * Gives the talk button's window position moved up and left by its own measured size. For
     * example, (900, 120) with a 60×60 size gives (840, 60). It depends on the view having been
     * measured first.
     */
    public int[] getOpBoxPos() {
        int[] loc = new int[2];
        ivTalk.getLocationInWindow(loc);
        loc[0] -= ivTalk.getMeasuredWidth();
        loc[1] -= ivTalk.getMeasuredHeight();
        return loc;
    }

    public void leftRightAnimate() {
        // The offsets are in pixels and end at 0, so the banner has no leftover offset. With one
        // repeat, the 500 ms shake plays twice.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llTopContent, "translationX", -20, 0, 20, 0);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.setRepeatCount(1);
        objectAnimator.setStartDelay(0);
        objectAnimator.start();
    }

    public void onStatusChange() {
        // Returns if the LiveData or its value is null, because onStatus switches on the status
        // and a null enum there would throw.
        if(hailingMainViewModel.getTaxiHailingStatus()==null || hailingMainViewModel.getTaxiHailingStatus().getValue()==null) {
            return;
        }
        TaxiHailingStatus status = hailingMainViewModel.getTaxiHailingStatus().getValue();
        onStatus(status);
    }

    /**
     * Normal is the only type the self-check rule in show can hold back.
     */
    public enum MessageType {
        Normal,
        NoNet,
        OpMsg,
        NoLocation,
        NoOperateTime,
        NoOperateCity
    }
}
