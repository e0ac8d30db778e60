/*
 * Shows a list of line names, one text and checkbox per row, and treats a tap on either the row or
 * its checkbox as a choice. Whenever a row's checkbox changes its checked state, the name is also
 * stored under the "city" setting.
 */
package com.ixbefen.luokedownload.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.fragment.DownloadFragment;

import java.util.List;

/**
 * Lists line names. Picking one sends message 3 with the name to DownloadFragment.mRegionHandler
 * and dismisses DownloadFragment.mLinePopup. Both statics must be set before any click.
 */
public class SelectLineAdapter extends RecyclerView.Adapter<SelectLineAdapter.InerHadler> {

    /**
     * Null until addData runs, and getItemCount then reports no rows. The given list is kept, not
     * copied.
     */
    private List<String> mData;

    public void addData(List<String> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public SelectLineAdapter.InerHadler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_pavenu2, parent, false);
        return new InerHadler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectLineAdapter.InerHadler holder, int position) {
        holder.textView.setText(mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking first fires the change listener, which saves the name under "city". If
                // the box is already checked, setChecked makes no change and nothing is saved.
                holder.mCheckBox.setChecked(true);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = holder.textView.getText().toString();
                DownloadFragment.mRegionHandler.sendMessage(msg);
                DownloadFragment.mLinePopup.dismiss();
            }
        });
        chcekBox(holder);
    }

    /**
     * Both listeners are replaced on every bind, so a recycled holder always reads its current
     * text. The change listener saves on both check and uncheck, since it ignores isChecked.
     */
    private void chcekBox(InerHadler holder) {

        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FileUtils.saveSetting("city", holder.textView.getText().toString(), holder.itemView.getContext());
            }
        });

        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct tap on the box toggles it before this listener runs, so the "city" save
                // happens before the message is sent.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = holder.textView.getText().toString();
                DownloadFragment.mRegionHandler.sendMessage(msg);
                DownloadFragment.mLinePopup.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class InerHadler extends RecyclerView.ViewHolder {

        private TextView textView;
        private CheckBox mCheckBox;

        public InerHadler(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.selece_city);
            mCheckBox = itemView.findViewById(R.id.selece_city_checkbox);
        }
    }
}
