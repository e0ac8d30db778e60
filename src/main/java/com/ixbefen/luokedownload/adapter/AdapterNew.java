/*
 * Shows a list of file names with size texts, each row with a type icon and a checkbox, and keeps
 * each row's checked state in two static collections that all instances share: a position-to-flag
 * map and an index-aligned list of flags. addData must run before rows are bound, because it
 * replaces the names and sizes and resets every flag to false. While the fragment's selection tag
 * is "tag", binding marks each video name as selected, and the tag is cleared once a row with
 * sizes binds. noSelect inverts every flag, and getSelectMap exposes the map.
 */
package com.ixbefen.luokedownload.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.fragment.DownloadFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterNew extends RecyclerView.Adapter<AdapterNew.InnerHodler>{

    /**
     * Static, so a later addData call from any instance replaces it for every instance;
     * getItemCount reports zero while it is null.
     */
    public static List<String> mListData;
    /**
     * Row position to checked flag, filled in step with mBooleanList; this is the object
     * getSelectMap returns.
     */
    public static Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
    /**
     * Index-aligned with mListData; binding reads entry "position", so it needs at least as many
     * entries as there are rows, which initMap and ScreenVideo supply.
     */
    public static List<Boolean> mBooleanList = new ArrayList<Boolean>();
    // 定义一个接口回调
    private CompoundButton.OnCheckedChangeListener mChecked;
    /**
     * Sizes indexed like mListData; while empty, rows show no text and their checkboxes are
     * hidden.
     */
    private List<String> mSize = new ArrayList<>();

    /**
     * Resets all selection flags to false; this method does not notify the RecyclerView, so the
     * caller must do that.
     */
    public void addData(List<String> names,List<String> sizes){
        mListData = names;
        mSize =sizes;
        initMap();
    }

    @NonNull
    @Override
    public InnerHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_new,parent,false);

        return new InnerHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerHodler holder, final int position) {

            // Rebuilds both flag collections from the file names before this row's flag is read.
            if (DownloadFragment.mTagSelect.equals("tag")) ScreenVideo();

            if (mSize.size()>0){
                setData(holder, mListData.get(position),mSize.get(position));
                // Listeners are attached again on each bind because recycled holders still carry
                // the previous row's listeners and position.
                checkBox(holder,position);
                // Runs after the listener is attached, so if the state changes, the new listener
                // fires and writes this same flag back.
                holder.mCheckBox.setChecked(mBooleanList.get(position));
                holder.mCheckBox.setVisibility(View.VISIBLE);
                // Clearing the tag stops later binds from running ScreenVideo again and
                // overwriting choices the user has made since.
                DownloadFragment.mTagSelect  ="";
            }else {
                holder.mCheckBox.setVisibility(View.GONE);
            }

    }

    @Override
    public int getItemCount() {
       return mListData == null?0:mListData.size();
    }

    /**
     * 将所有复选框的选中状态取反
     */
    public void noSelect() {
        // The map is rebuilt from the list, so flags [true, false] become [false, true] in both
        // collections.
        map.clear();
        for (int i = 0; i < mBooleanList.size(); i++) {
            map.put(i, !mBooleanList.get(i));
            mBooleanList.set(i, !mBooleanList.get(i));
        }
    }

    public void ScreenVideo() {
        mBooleanList.clear();
        map.clear();
        try {
            // Each name yields exactly one flag, true only for video names, which keeps the flags
            // aligned by index with the names.
            for (int i = 0; i < mListData.size(); i++) {
                if (FileUtils.isVideoFile(mListData.get(i))) {
                    map.put(i, true);
                    mBooleanList.add(true);
                } else {
                    map.put(i, false);
                    mBooleanList.add(false);
                }
            }
        } catch (Exception e) {
        }

    }
    private void setData(InnerHodler holder, String tile,String size) {

        selectIcon(holder,tile);
        holder.mTitle.setText(tile);
        holder.mMassage.setText(size);

    }

    /**
     * Needs mListData to be set; an empty list leaves both collections empty.
     */
    public void initMap(){
        map.clear();
        mBooleanList.clear();
        for (int i = 0; i < mListData.size(); i++) {
            map.put(i, false);
            mBooleanList.add(false);
        }
    }
    private void checkBox(InnerHodler holder,int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box here fires its change listener, so a tap on the row and a tap
                // on the box update the stored state the same way.
                if(!holder.mCheckBox.isChecked() )
                    holder.mCheckBox.setChecked(true);
                else
                    holder.mCheckBox.setChecked(false);
            }
        });

        holder.mCheckBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The map is keyed by the position captured at bind time, while the list uses the
                // holder's current adapter position.
                map.put(position,isChecked);
                mBooleanList.set(holder.getAbsoluteAdapterPosition(),isChecked);
            }

        });


    }

    public Map<Integer,Boolean> getSelectMap(){
        return map;
    }

    /**
     * Checks run in order and the first match wins; a name that matches no check gets the unknown
     * icon.
     */
    public static void selectIcon(AdapterNew.InnerHodler holder,String tile){

        if (FileUtils.isVideoFile(tile)){
            holder.mImageView.setImageResource(R.mipmap.file__type_vidoe);
        }else if (FileUtils.isIamge(tile)){
            holder.mImageView.setImageResource(R.mipmap.image);
        }else if(FileUtils.isZip(tile)){
            holder.mImageView.setImageResource(R.mipmap.zip);
        }else if(FileUtils.isTorrent(tile)){
            holder.mImageView.setImageResource(R.mipmap.bt);
        }else if(FileUtils.isExcel(tile)){
            holder.mImageView.setImageResource(R.mipmap.excel);
        }else if(FileUtils.isWord(tile)){
            holder.mImageView.setImageResource(R.mipmap.word);
        }else if(FileUtils.isPpt(tile)){
            holder.mImageView.setImageResource(R.mipmap.ppt);
        }else if(FileUtils.isMp3(tile)){
            holder.mImageView.setImageResource(R.mipmap.mp3);
        }else if(FileUtils.isLink(tile)){
            holder.mImageView.setImageResource(R.mipmap.link);
        }else if(FileUtils.isTxt(tile)){
            holder.mImageView.setImageResource(R.mipmap.textformat);
        } else {
            holder.mImageView.setImageResource(R.mipmap.unknown);

        }
    }


    /**
     * Static nested, so it keeps no reference to an adapter; only mCheckBox is public.
     */
    public static class InnerHodler extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTitle;
        private TextView mMassage;
        public CheckBox mCheckBox;



        public InnerHodler(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mTitle = itemView.findViewById(R.id.text_view_title);
            mMassage = itemView.findViewById(R.id.text_view_massge);
            mCheckBox = itemView.findViewById(R.id.button_view_select);

        }
    }
}
