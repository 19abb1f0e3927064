// Stand-in for SwipeMenuListView (not served by a reachable registry): a row's content view as the adapter made
// it, and whether it is the view it was handed for reuse.
package com.baoyz.swipemenulistview;

import android.view.View;

public class ContentViewWrapper {
    private final View view;
    private final boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }

    public View getView() {
        return view;
    }

    public boolean isReUsable() {
        return reUsable;
    }
}
