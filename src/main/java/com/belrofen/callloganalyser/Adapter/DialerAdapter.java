/*
 * Binds a list of dialer items to a RecyclerView, each row showing a number and an optional line
 * of letters. Clicks on a row are passed to the OnClickListener given at construction, together
 * with the row's view rather than its position.
 */
package com.belrofen.callloganalyser.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrofen.callloganalyser.Pojo.DialerPojo;
import com.belrofen.callloganalyser.R;

import java.util.List;

public class DialerAdapter extends RecyclerView.Adapter<DialerAdapter.MyViewHolder> {

    private List<DialerPojo> dialerPojoList;
    /**
     * May be null; the click handler checks before calling it.
     */
    private final OnClickListener mListener;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView number, alphs;
        public View mView;

        public MyViewHolder(View view) {
            super(view);
            mView =view;
            number = (TextView) view.findViewById(R.id.number);
            alphs = (TextView) view.findViewById(R.id.alphabatics);

            // Registered once per holder when it is created, not on each bind, so the callback
            // gets only the root view and must read what it needs from that view.
            mView.setOnClickListener(new View.OnClickListener() {
                public void onClick (View v){

                    if(mListener!=null){
                        mListener.onListItemClick(mView);
                    }
                }
            });

        }
    }


    public DialerAdapter(List<DialerPojo> dialerPojoList, OnClickListener listener) {
        this.dialerPojoList = dialerPojoList;
        this.mListener = listener;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialer_inner, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DialerPojo dialerPojo = dialerPojoList.get(position);
        holder.number.setText(dialerPojo.getNumber());
        holder.alphs.setText(dialerPojo.getAlphabetic());

        // An empty letter string hides the line with GONE; the else branch is needed because a
        // recycled holder may have been hidden by an earlier item. getAlphabetic() must not return
        // null here.
        if(dialerPojo.getAlphabetic().equalsIgnoreCase("")){
            holder.alphs.setVisibility(View.GONE);
        } else {
            holder.alphs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dialerPojoList.size();
    }

    public interface OnClickListener {
         void onListItemClick(View v);

    }
}
