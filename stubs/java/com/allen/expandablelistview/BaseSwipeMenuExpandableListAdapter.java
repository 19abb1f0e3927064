// Stand-in for the swipe-menu expandable list (not served by a reachable registry): an expandable adapter whose
// subclasses make the rows' content views; it wraps each in a SwipeMenuRow. A group row is handed back only to
// groups and a child row only to children, whatever view types the subclass reports.
package com.allen.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.baoyz.swipemenulistview.ContentViewWrapper;

public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
                                                               View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
                                                               boolean isLastChild, View convertView,
                                                               ViewGroup parent);

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SwipeMenuRow row = reusable(convertView, true);
        ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded,
                row == null ? null : row.getContentView(), parent);
        return bind(row, wrapper, parent, true, groupPosition, -1, getGroupType(groupPosition),
                isGroupSwipable(groupPosition));
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent) {
        SwipeMenuRow row = reusable(convertView, false);
        ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                row == null ? null : row.getContentView(), parent);
        return bind(row, wrapper, parent, false, groupPosition, childPosition,
                getChildType(groupPosition, childPosition), isChildSwipable(groupPosition, childPosition));
    }

    private static SwipeMenuRow reusable(View convertView, boolean group) {
        if (convertView instanceof SwipeMenuRow && ((SwipeMenuRow) convertView).isGroup() == group) {
            return (SwipeMenuRow) convertView;
        }
        return null;
    }

    private static SwipeMenuRow bind(SwipeMenuRow row, ContentViewWrapper wrapper, ViewGroup parent, boolean group,
                                     int groupPosition, int childPosition, int viewType, boolean swipable) {
        if (row == null || !wrapper.isReUsable() || wrapper.getView() != row.getContentView()) {
            row = new SwipeMenuRow(wrapper.getView(), group,
                    parent instanceof SwipeMenuExpandableListView ? (SwipeMenuExpandableListView) parent : null);
        }
        row.bind(groupPosition, childPosition, viewType, swipable);
        return row;
    }
}
