/*
 * The pay-mode list comes in through setData, and the row whose index is in mSelect is the only
 * one ticked. A tap on a row or its box stores the row's current index, rebinds every row and
 * posts that row's PayData. Subscribers therefore learn the choice from the event, not from the
 * adapter.
 */
package com.ixbefen.luokedownload.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.finalData.PayData;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Lists the shop's pay modes, one row each. Choosing a row ticks it alone and posts its PayData on
 * EventBus, where OpenMemberAcitivity takes payId and channel from it.
 */
public class MemberPayAdapter extends RecyclerView.Adapter<MemberPayAdapter.InerHadler> {

    private List<PayData> mData;
    /**
     * -1 means no row is ticked, which is the case until the first tap.
     */
    private int mSelect = -1;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public void setData(List<PayData> payModes, List<PayData> shops) {
        this.mData = payModes;
    }

    @NonNull
    @Override
    public InerHadler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_pay, parent, false);
        return new InerHadler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InerHadler holder, int position) {
        holder.textView.setText(mData.get(position).name);
        holder.mCheckBox.setChecked(position == mSelect);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from onBindViewHolder, because
                // rows can move after binding; NO_POSITION means the row is gone.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                mSelect = index;
                // Rebinding all rows clears the tick on the row chosen before.
                notifyDataSetChanged();
                EventBus.getDefault().post(mData.get(index));
            }
        };
        holder.itemView.setOnClickListener(listener);
        // Without its own listener, the box would toggle itself without changing mSelect.
        holder.mCheckBox.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // Before setData the list is null and no rows show.
        return mData == null ? 0 : mData.size();
    }

    public class InerHadler extends RecyclerView.ViewHolder {

        private TextView textView;
        private CheckBox mCheckBox;

        public InerHadler(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.member_pay_name);
            mCheckBox = itemView.findViewById(R.id.member_pay_checkbox);
        }
    }
}
