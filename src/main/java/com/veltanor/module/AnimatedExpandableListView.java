package com.veltanor.module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView whose groups open and close with the child rows' height animated.
 * While a group animates, its adapter shows one row holding all of its children, whose height
 * grows from 0 (expand) or shrinks to 0 (collapse, the group closes at the end).
 */
public class AnimatedExpandableListView extends ExpandableListView {
	static final int ANIMATION_DURATION = 300;
	AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
			this.adapter.parent = this;
		}
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		if (adapter != null && !isGroupExpanded(groupPos)) {
			adapter.animating.put(groupPos, true);
			adapter.animatedRows.remove(groupPos);
		}
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(final int groupPos) {
		if (adapter == null || !isGroupExpanded(groupPos))
			return collapseGroup(groupPos);
		adapter.animating.put(groupPos, false);
		adapter.animatedRows.remove(groupPos);
		adapter.notifyDataSetChanged();
		// rows that were not drawn have nothing to animate: the group closes when the animation would have ended
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.animatedRows.get(groupPos) == null && adapter.animating.indexOfKey(groupPos) >= 0 && !adapter.animating.get(groupPos)) {
					adapter.animating.delete(groupPos);
					collapseGroup(groupPos);
				}
			}
		}, ANIMATION_DURATION);
		return true;
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		// group -> true while expanding, false while collapsing
		SparseBooleanArray animating = new SparseBooleanArray();
		// group -> the row its current animation draws in
		SparseArray<View> animatedRows = new SparseArray<>();
		AnimatedExpandableListView parent;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final int getChildrenCount(int groupPosition) {
			int count = getRealChildrenCount(groupPosition);
			if (animating.indexOfKey(groupPosition) >= 0)
				return Math.min(count, 1);
			return count;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return animating.indexOfKey(groupPosition) >= 0 ? 1 : 0;
		}

		@Override
		public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {
			if (animating.indexOfKey(groupPosition) < 0)
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parentView);
			if (convertView != null && convertView == animatedRows.get(groupPosition))
				return convertView;

			final boolean expanding = animating.get(groupPosition);
			final LinearLayout rows = new LinearLayout(parentView.getContext());
			rows.setOrientation(LinearLayout.VERTICAL);
			animatedRows.put(groupPosition, rows);
			int widthSpec = parentView.getWidth() > 0
					? View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int total = 0;
			int count = getRealChildrenCount(groupPosition);
			for (int i = 0; i < count; i++) {
				View child = getRealChildView(groupPosition, i, i == count - 1, null, rows);
				rows.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				total += child.getMeasuredHeight();
			}
			final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expanding ? 0 : total);
			rows.setLayoutParams(lp);

			ValueAnimator animator = ValueAnimator.ofInt(expanding ? 0 : total, expanding ? total : 0);
			animator.setDuration(ANIMATION_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					lp.height = (Integer) animation.getAnimatedValue();
					rows.requestLayout();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (animatedRows.get(groupPosition) != rows)
						return; // a later animation has taken the group over
					animatedRows.remove(groupPosition);
					animating.delete(groupPosition);
					if (!expanding && parent != null)
						parent.collapseGroup(groupPosition);
					notifyDataSetChanged();
				}
			});
			animator.start();
			return rows;
		}
	}
}
