// Stand-in for the swipe-menu expandable list (not served by a reachable registry): one row of the list, a
// FrameLayout holding the menu (child 0, a LinearLayout with one clickable ImageView per item, hidden while
// closed) under the adapter's content view (child 1). A swipe to the left slides the content aside to show the
// menu; a plain tap is passed to the list as an item click.
package com.allen.expandablelistview;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;

/**
 * Opening and closing set the content's translation at once; SwipeMenuListView slides the row open
 * and shut with an animation instead.
 */
class SwipeMenuRow extends FrameLayout {
    private final View content;
    private final boolean group;
    private final SwipeMenuExpandableListView list;
    private final int touchSlop;
    private int groupPosition;
    private int childPosition;
    private int viewType = -1;
    private boolean swipable;
    private SwipeMenu menu;
    private LinearLayout menuView;
    private int menuWidth;
    private boolean open;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean moved;
    private boolean swiping;

    SwipeMenuRow(View content, boolean group, SwipeMenuExpandableListView list) {
        super(content.getContext());
        this.content = content;
        this.group = group;
        this.list = list;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
    }

    View getContentView() {
        return content;
    }

    boolean isGroup() {
        return group;
    }

    void bind(int groupPosition, int childPosition, int viewType, boolean swipable) {
        close();
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.swipable = swipable;
        if (viewType != this.viewType && menuView != null) {
            removeView(menuView);
            menu = null;
            menuView = null;
        }
        this.viewType = viewType;
    }

    /** Builds the menu from the list's creator on the first swipe; false when there is nothing to show. */
    private boolean ensureMenu() {
        if (menu == null) {
            if (list == null || list.menuCreator == null) {
                return false;
            }
            menu = new SwipeMenu(viewType);
            if (group) {
                list.menuCreator.createGroup(menu);
            } else {
                list.menuCreator.createChild(menu);
            }
            menuView = new LinearLayout(getContext());
            menuWidth = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each menu item here shows only its icon on its background, while
                // SwipeMenuListView's menu view also lays out an item's title text under the icon.
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackground(item.getBackground());
                if (item.getIcon() != 0) {
                    itemView.setImageResource(item.getIcon());
                }
                final int index = i;
                itemView.setOnClickListener(v -> onItemClick(index));
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            menuView.setVisibility(INVISIBLE);
            addView(menuView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }
        return menuWidth > 0;
    }

    private void onItemClick(int index) {
        SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable listener = list.onMenuItemClickListener;
        if (listener == null || !listener.onMenuItemClick(groupPosition, childPosition, menu, index)) {
            close();
        }
    }

    private void open() {
        if (list.openRow != null && list.openRow != this) {
            list.openRow.close();
        }
        list.openRow = this;
        open = true;
        menuView.setVisibility(VISIBLE);
        content.setTranslationX(-menuWidth);
    }

    private void close() {
        if (list != null && list.openRow == this) {
            list.openRow = null;
        }
        open = false;
        content.setTranslationX(0);
        if (menuView != null) {
            menuView.setVisibility(INVISIBLE);
        }
    }

    /** Follows a gesture; true while it is a swipe. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (list != null && list.openRow != null && list.openRow != this) {
                    list.openRow.close();
                }
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = content.getTranslationX();
                moved = false;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    swiping = Math.abs(dx) > Math.abs(dy) && ensureMenu();
                    if (swiping) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        menuView.setVisibility(VISIBLE);
                    }
                }
                if (swiping) {
                    content.setTranslationX(Math.max(-menuWidth, Math.min(0, startTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    if (content.getTranslationX() < -menuWidth / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipable && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipable) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved) {
            if (open) {
                close();
            } else if (getParent() instanceof ExpandableListView) {
                ExpandableListView parent = (ExpandableListView) getParent();
                int position = parent.getPositionForView(this);
                if (position != ExpandableListView.INVALID_POSITION) {
                    parent.performItemClick(this, position, parent.getItemIdAtPosition(position));
                }
            }
        }
        return true;
    }
}
