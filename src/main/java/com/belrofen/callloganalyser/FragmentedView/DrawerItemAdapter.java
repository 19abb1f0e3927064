/*
 * Renders each DrawerItem as a navigation drawer row and reuses inflated rows through a holder
 * kept in the view's tag. The constructor loads one Montserrat typeface from assets for every row.
 * getView inflates drawer_item only when no recycled view is passed in. It then fills the title,
 * description, icon and ID text from the list entry at that position. getCount reads the size of
 * the same list the constructor received, so rows and count come from one source.
 */
package com.belrofen.callloganalyser.FragmentedView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrofen.callloganalyser.R;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    private Context context;
    private List<DrawerItem> drawerItemList;
    private Typeface textViewFont;

    public DrawerItemAdapter(Context context, List<DrawerItem> drawerItemList) {
        super(context, R.layout.drawer_item, drawerItemList);
        this.context = context;
        this.drawerItemList = drawerItemList;
        // The font is read from assets once per adapter instead of once per row; a missing asset
        // file makes construction fail.
        textViewFont = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        if (view == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context or this throws ClassCastException on the first new row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(R.layout.drawer_item, parent, false);
            drawerHolder.name = (TextView) view
                    .findViewById(R.id.drawerItemName);

            drawerHolder.drawerItemDescription = (TextView) view
                    .findViewById(R.id.drawerItemDescription);

            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
            drawerHolder.ID = (TextView) view.findViewById(R.id.drawerID);


            drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups and
            // go straight to the else branch.
            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();

        }

        // The item comes from the constructor's list, so the position must be below getCount().
        DrawerItem dItem = this.drawerItemList.get(position);

        drawerHolder.name.setText(dItem.getItemTitle());
        drawerHolder.drawerItemDescription.setText(dItem.getItemDescription());
        drawerHolder.name.setTypeface(textViewFont);
        drawerHolder.icon.setImageResource(dItem.getImgResID());

        // getItemID() must return a non-null object, because toString() is called on it for the
        // hidden ID text.
        drawerHolder.ID.setText(dItem.getItemID().toString());

        return view;
    }

    @Override
    public int getCount() {
        return drawerItemList.size();
    }

    /**
     * Caches a row's child views; itemLayout is looked up but not written to in getView.
     */
    private static class DrawerItemHolder {
        TextView name, drawerItemDescription, ID;
        ImageView icon;
        LinearLayout itemLayout;
    }
}
