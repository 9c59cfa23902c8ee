/*
 * Onboarding pager that plays three alpha videos from assets, one per page. onCreate clears the
 * stored login, records in shared preferences that the guide was shown and at what time in
 * seconds, and attaches the adapter. Each page selection ends page statistics for the previous
 * page, starts them for the new one and plays that page's video through adapter.startPlay. The
 * adapter keeps every bound holder in bind order, and a holder's jump button opens the phone login
 * screen.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.widget.enforceanimate.AnimationsContainer;
import com.baidu.mobstat.StatService;
import com.baidu.searchbox.afx.AlphaVideo;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

    public ViewPager2 viewPager;
    public MyAdapater adapter;
    /**
     * Index of the previously selected page; it starts at 0 and is used to end that page's
     * statistics on the next selection.
     */
    public int lastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = findViewById(R.id.view_pager);
        LoginRepository.getInstance().clear();
        List<String> list = new ArrayList<>();
        list.add("afx/guide_01.mp4");
        list.add("afx/guide_02.mp4");
        list.add("afx/guide_03.mp4");
        SPUtils.getInstance().put("key_guide_shown", 1);
        // Dividing by 1000 stores the show time as whole seconds since the epoch.
        SPUtils.getInstance().put("key_guide_show_time", System.currentTimeMillis() / 1000);
        adapter = new MyAdapater(list);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps up to three pages on each side bound, so all three guide pages can be
        // bound before they are shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The very first selection (position 0, lastPosition 0) has no earlier page to
                // end. Going from 0 to 1 ends guide_0 and starts guide_1, and going back from 1 to
                // 0 ends guide_1, because lastPosition is 1.
                if (position > 0 || lastPosition > 0) {
                    StatService.onPageEnd(GuideActivity.this, "guide_" + lastPosition);
                }
                StatService.onPageStart(GuideActivity.this, "guide_" + position);
                lastPosition = position;
                adapter.startPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the statistics for guide_2 no matter which page is showing when the activity is
        // destroyed.
        StatService.onPageEnd(this, "guide_2");
        AnimationsContainer.getInstance().stop();
    }

    public static class MyAdapater extends RecyclerView.Adapter<PagerViewHolder> {
        public List<String> list;
        /**
         * Each bind appends a holder here and nothing is ever removed, so entries follow bind
         * order.
         */
        public List<PagerViewHolder> viewHolders;

        public MyAdapater(List<String> list) {
            this.list = list;
            viewHolders = new ArrayList<>();
        }

        /**
         * Looks up the holder stored at that index of viewHolders; this matches the page only when
         * pages 0, 1 and 2 were each bound once, in that order.
         */
        public void startPlay(int position) {
            viewHolders.get(position).play();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_page, parent, false);
            return new PagerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PagerViewHolder holder, int position) {
            holder.bindData(list.get(position), position);
            // The holder is recorded after binding, so startPlay can replay its video later.
            viewHolders.add(holder);
        }
    }

    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        public AlphaVideo alphaVideo;
        public View ind1;
        public View ind3;
        public View llInd;
        public final View btn;

        public PagerViewHolder(View itemView) {
            super(itemView);
            alphaVideo = itemView.findViewById(R.id.video);
            ind1 = itemView.findViewById(R.id.view_ind_1);
            ind3 = itemView.findViewById(R.id.view_ind_3);
            llInd = itemView.findViewById(R.id.ll_ind);
            btn = itemView.findViewById(R.id.jump);
            // Opens the login screen as a new activity and ends the statistics for guide_2.
            btn.setOnClickListener(v -> {
                LoginPhoneActivity.startNewActivity(itemView.getContext(), true);
                StatService.onPageEnd(itemView.getContext(), "guide_2");
            });
        }

        public void bindData(String data, int position) {
            alphaVideo.setSourceAssets(data);
            // A video error reveals the jump button so the user can still get past the guide; the
            // listener returns false.
            alphaVideo.setOnVideoErrorListener(errorInfo -> {
                btn.setVisibility(View.VISIBLE);
                return false;
            });
            alphaVideo.play();
            // Visibility by page: page 0 hides ind1, page 1 hides ind3, and page 2 hides the whole
            // indicator row and shows the jump button. Page 0, for example, shows the row with
            // ind3, hides ind1 and hides the button.
            llInd.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            ind1.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ind3.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            btn.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        }

        /**
         * Replays the video source set in the last bindData call.
         */
        public void play() {
            alphaVideo.play();
        }
    }
}
