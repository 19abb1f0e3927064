// Stand-in for the swipe-menu expandable list (not served by a reachable registry): an ExpandableListView whose
// rows (see SwipeMenuRow) show a swipe menu from the creator and report a tap on a menu item to the listener.
package com.allen.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.baoyz.swipemenulistview.SwipeMenu;

public class SwipeMenuExpandableListView extends ExpandableListView {
    SwipeMenuExpandableCreator menuCreator;
    OnMenuItemClickListenerForExpandable onMenuItemClickListener;
    SwipeMenuRow openRow;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClickListenerForExpandable {
        /** childPosition is -1 for a group row; return false to close the menu. */
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }
}
