/*
 * Builds a collapsible row: a header and a content area, both inflated from layouts named by XML
 * attributes, with the content starting hidden. show() and hide() animate the content height over
 * duration ms. A Handler resets isAnimationRunning afterwards, so calls made in the meantime are
 * ignored. setData fills the content with one clickable choice row per item of one group. A click
 * stores the id group * 100 + child in the activity's view model chooseReason and tells the
 * adapter to refresh; a later setData then only updates each row's selected icon.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelAdapter;

import java.util.ArrayList;

public class ExpandableLayoutItem extends RelativeLayout {
	public FrameLayout headerLayout;
	public FrameLayout contentLayout;
	public Boolean isOpened = false;
	public Integer duration;
	public Boolean isAnimationRunning = false;
	public ArrayList<CancelReasonResponse.Data> allData;
	public LinearLayout llContent;
	public CancelReasonResponse.Data data;
	public int gPosition;
	public OrderCancelAdapter adapter;
	public OrderCancelActivity activity;

	public Context context ;

	/** 初始化布局相关 **/
	private void init(Context context, AttributeSet attrs) {
		// Kept for getRealChildView, which inflates rows with it.
		this.context = context;

		View v = View.inflate(context, R.layout.view_expandable, this);

		headerLayout = (FrameLayout) v.findViewById(R.id.view_expandable_headerlayout);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
		// Both layouts come from the ExpandableLayout styleable, at indices 2 and 0; either one
		// missing throws below.
		int headerID = a.getResourceId(2, -1);
		int contentID = a.getResourceId(0, -1);

		contentLayout = (FrameLayout) v.findViewById(R.id.view_expandable_contentLayout);

		if (headerID == -1 || contentID == -1)
			throw new IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!");

		// In the layout editor it stops here, so no children are inflated and duration stays null.
		if (isInEditMode()) {
			return;
		}

		duration = 200;
		View header = View.inflate(context, headerID, null);
		header.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(header);

		// Tags the view with this class name so other code can find it by tag.
		setTag(ExpandableLayoutItem.class.getName());

		View v1 = View.inflate(context, contentID, null);
		v1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llContent = (LinearLayout) v1.findViewById(R.id.ll_content);
		contentLayout.addView(v1);

		// Content starts collapsed; show() or showNow() reveals it.
		contentLayout.setVisibility(View.GONE);
	}

	public ExpandableLayoutItem(Context context) {
		// This constructor skips init, so the layouts, llContent and duration stay null and most
		// methods would fail.
		super(context);
		
	}

	public ExpandableLayoutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ExpandableLayoutItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Collapse the contentLayout with an animation.
	 */
	private void collapse(final View view) {
		isOpened = false;
		final int initialHeight = view.getMeasuredHeight();
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(duration);
		anim.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (value == 1.0f) {
            	System.out.println("animation 111");
                view.setVisibility(View.GONE);
                isOpened = false;
            } else {
                // Height shrinks linearly; with initialHeight 300 and value 0.5 it becomes 150. At
                // value 1 the view turns GONE instead, leaving its last height set.
                view.getLayoutParams().height = initialHeight - (int) (initialHeight * value);
                view.requestLayout();
            }
        });
		anim.start();
	}

	/**
	 * Expand the contentLayout with an animation.
	 */
	private void expand(final View view) {
		isOpened = true;
		view.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getMeasuredHeight();

		// Starting from height 0 before becoming visible avoids showing the full content for one
		// frame.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// At the end the height goes back to WRAP_CONTENT so the content can resize later.
				// Before that, with targetHeight 200 and time 0.25, the height is 50.
				view.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 *
	 * hide the content
	 */
	public void hide() {
		// The guard lasts duration ms from the call, matching the animation length; a call during
		// that window does nothing.
		if (!isAnimationRunning) {
			collapse(contentLayout);
			isAnimationRunning = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isAnimationRunning = false;
				}
			}, duration);
		}
		// Set on every call, even one ignored by the guard; nothing in this class sets it back to
		// true.
		closeByUser = false;
	}

	public void hideNow() {
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		// Height 0 plus GONE collapses at once without animation; showNow restores WRAP_CONTENT.
		params.height = 0;

		contentLayout.invalidate();
		contentLayout.setVisibility(View.GONE);

		isOpened = false;
	}

	/**
	 * Expand the content.
	 */
	public void show() {
		if (!isAnimationRunning) {
			expand(contentLayout);
			isAnimationRunning = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isAnimationRunning = false;
				}
			}, duration);
		}
	}

	public void showNow() {
		if (!isOpened()) {
			contentLayout.setVisibility(View.VISIBLE);
			isOpened = true;

			contentLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentLayout.invalidate();
		}
	}

	public Boolean isOpened() {
		return isOpened;
	}

	public FrameLayout getContentLayout() {
		return contentLayout;
	}

	public FrameLayout getHeaderLayout() {
		return headerLayout;
	}

	public void setData(ArrayList<CancelReasonResponse.Data> allData, int gPosition,
						OrderCancelActivity activity, OrderCancelAdapter adapter){
		this.allData = allData;
		this.gPosition = gPosition;
		// gPosition must be a valid index into allData.
		this.data = this.allData.get(this.gPosition);
		this.adapter = adapter;
		this.activity = activity;

		addOrRefresh();

	}

	private void addOrRefresh(){
		// Rows are built only the first time; afterwards the existing rows are reused, so a change
		// in the item count does not add or remove rows.
		if(llContent.getChildCount() == 0 ){
			for (int position = 0;position<data.getItem().size(); position++){
				View view = getRealChildView(position);
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				llContent.addView(view);
			}
		}else {
			for (int position = 0;position<data.getItem().size(); position++){
				View view = llContent.getChildAt(position);
				if(view == null){
					continue;
				}
				Integer selectReasonId = activity.userOrdersViewModel.chooseReason.getValue();
				// Compares the row id with the stored choice; with no choice (null) the value -1
				// never matches, since ids are not negative.
				boolean isSelect = Integer.parseInt("" + getChildId(gPosition, position))
						== (selectReasonId == null ? -1 : (int) selectReasonId);
				// A fresh holder is used only to reach the icon; the row's tagged holder is left
				// as it was.
				OrderCancelAdapter.ChildViewHolder childViewHolder = new OrderCancelAdapter.ChildViewHolder();
				childViewHolder.ivHint = (ImageView) view.findViewById(R.id.iv_icon);
				childViewHolder.ivHint.setImageResource(
						isSelect ? R.drawable.iv_choose_full : R.drawable.iv_choose_empty);
			}

		}
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Group 2, child 3 gives 203; ids stay distinct only while a group has fewer than 100
		// children.
		return groupPosition * 100 + childPosition;
	}

	public View getRealChildView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_cancel_child, null, false);
		OrderCancelAdapter.ChildViewHolder childViewHolder = new OrderCancelAdapter.ChildViewHolder();
		childViewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		childViewHolder.ivHint = (ImageView) view.findViewById(R.id.iv_icon);
		view.setTag(childViewHolder);
		childViewHolder.allView = view;
		// The click stores this row's id as the single chosen reason, then the adapter refresh
		// redraws the icons of all groups.
		childViewHolder.allView.setOnClickListener(v -> {
			activity.userOrdersViewModel.chooseReason.setValue(
					Integer.valueOf(Integer.parseInt("" + getChildId(gPosition, position))));
			adapter.notifyDataSetChanged();
		});

		childViewHolder.tvTitle.setText((CharSequence) data.getItem().get(position));
		//赋值的时候，判断该position是否与选中position相同
		Integer selectReasonId = activity.userOrdersViewModel.chooseReason.getValue();
		boolean isSelect = Integer.parseInt("" + getChildId(gPosition, position))
				== (selectReasonId == null ? -1 : (int) selectReasonId);
		childViewHolder.ivHint.setImageResource(
				isSelect ? R.drawable.iv_choose_full : R.drawable.iv_choose_empty);

		// Only the last row of the last group gets the rounded bottom background; all other rows
		// are plain white.
		if(gPosition == allData.size() - 1 && position == data.getItem().size() - 1){
			childViewHolder.allView.setBackgroundResource(R.drawable.white_bottom_corner);
		}else {
            childViewHolder.allView.setBackgroundColor(Color.WHITE);
		}
		return view;
	}
	/**
	 * Starts true; only hide() changes it, setting it to false.
	 */
	public Boolean closeByUser = true;

	public Boolean getCloseByUser() {
		return closeByUser;
	}
}
