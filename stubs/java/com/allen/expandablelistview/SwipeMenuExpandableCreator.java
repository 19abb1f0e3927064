// Stand-in for the swipe-menu expandable list (not served by a reachable registry): fills a group's or a child's
// swipe menu when a row's menu is built.
package com.allen.expandablelistview;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {
    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
