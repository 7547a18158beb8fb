package com.garvetia.waterever.ui.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows reveal a menu when swiped left. The adapter given to setAdapter is wrapped:
 * each row holds the adapter's view and, right of it and off screen until swiped, the menu that the
 * SwipeMenuCreator builds for that row. Header and footer views get no menu, nor do rows for which
 * a BaseSwipListAdapter returns false from getSwipEnableByPosition. At most one row is open; a touch
 * anywhere but on its menu closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * position is the row in the adapter given to setAdapter (header views not counted), index
         * the menu item. Returning false closes the menu.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;

    private MenuRow mOpenRow;
    /**
     * The row with a menu under the current gesture, or null.
     */
    private MenuRow mTouchRow;
    private float mDownX;
    private float mDownY;
    private int mStartOffset;
    private boolean mSwiping;
    /**
     * Whether the current gesture also goes to the list and its rows.
     */
    private boolean mPass;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mDownX = x;
                mDownY = y;
                mTouchRow = rowAt(x, y);
                mPass = true;
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    // A touch outside the open row only closes it.
                    closeOpenRow();
                    mTouchRow = null;
                    mPass = false;
                } else if (mOpenRow != null && x < mOpenRow.getWidth() - mOpenRow.offset) {
                    // On the open row's content a tap closes the menu, a drag moves it.
                    mPass = false;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
                if (!mPass) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(y - mDownY)) {
                    mSwiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mPass) {
                        // The list and the row stop handling this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        mPass = false;
                    }
                }
                if (mSwiping) {
                    mTouchRow.setOffset(mStartOffset - (int) dx);
                }
                if (!mPass) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // A drag to the left opens the menu, one to the right closes it.
                    if (x < mDownX) {
                        if (mOpenRow != null && mOpenRow != mTouchRow) {
                            closeOpenRow();
                        }
                        mTouchRow.setOffset(mTouchRow.menuWidth);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.setOffset(0);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                if (!mPass) {
                    if (mTouchRow != null && mTouchRow == mOpenRow) {
                        closeOpenRow();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow && ((MenuRow) child).menuWidth > 0) {
            return (MenuRow) child;
        }
        return null;
    }

    private void closeOpenRow() {
        mOpenRow.setOffset(0);
        mOpenRow = null;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /**
     * A list row: the adapter's view, with the menu laid out to its right, both shifted left by
     * offset (0 = closed, menuWidth = open).
     */
    private class MenuRow extends ViewGroup {
        View content;
        LinearLayout menuLayout;
        SwipeMenu menu;
        int position;
        int menuWidth;
        int offset;

        MenuRow(Context context) {
            super(context);
            menuLayout = new LinearLayout(context);
            addView(menuLayout);
        }

        void bind(View view, int position, ListAdapter adapter) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
            this.position = position;
            offset = 0;
            menuWidth = 0;
            menuLayout.removeAllViews();
            menu = new SwipeMenu();
            boolean enabled = !(adapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
            if (mMenuCreator != null && enabled) {
                mMenuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.background);
                itemView.setText(item.title);
                itemView.setTextSize(item.titleSize);
                itemView.setTextColor(item.titleColor);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                // A focusable view in the row would stop the list's own item clicks.
                itemView.setFocusable(false);
                menuLayout.addView(itemView, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            // Not laid out here: a direct layout() would clear the pending layout of the new menu
            // items and the rebound content, and the next measure would skip them.
            requestLayout();
        }

        void setOffset(int offset) {
            this.offset = Math.max(0, Math.min(menuWidth, offset));
            placeChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuLayout.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            int width = getWidth();
            int height = getHeight();
            content.layout(-offset, 0, width - offset, height);
            menuLayout.layout(width - offset, 0, width - offset + menuWidth, height);
        }
    }

    /**
     * Wraps the caller's adapter so that each of its views sits in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.bind(mAdapter.getView(position, row.content, parent), position, mAdapter);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
