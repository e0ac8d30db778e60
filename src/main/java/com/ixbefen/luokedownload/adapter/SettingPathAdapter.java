/*
 * Shows a list of folders so the user can pick a download location. Tapping a row swaps the list
 * for that folder's subdirectories, or leaves it unchanged with a toast when there are none.
 * Ticking a row's checkbox records its position in the static mapPath, posts the path to
 * SettingPaht's handler and stores it through FileUtils.createPaht. mapPath is keyed by row
 * position, not by file, and is shared by every instance of the adapter.
 */
package com.ixbefen.luokedownload.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.SettingPaht;
import com.ixbefen.luokedownload.baseActivity.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathAdapter extends RecyclerView.Adapter<SettingPathAdapter.InnerHodler> {

   /**
    * Held by reference: addData and row taps assign whole lists rather than copying them.
    */
   private List<File> mList;
   /**
    * A missing key reads as unchecked at bind time, so only positions that were ticked ever appear
    * here.
    */
   public static Map<Integer,Boolean> mapPath=new HashMap<>();

   /**
    * No redraw is triggered here, so the caller must call notifyDataSetChanged after it.
    */
   public void addData(List<File> fileList){
       mList=fileList;
   }

    @Override
    public InnerHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_path_layout, null);
        return new InnerHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerHodler holder, final int position) {

        if (position>=0){
            holder.mImageView.setImageResource(R.mipmap.file2);
        }

        // The row's text is the folder path itself, and the click handler reads it back from this
        // view.
        holder.mTextView.setText(String.valueOf(mList.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               String path=holder.mTextView.getText().toString();
                File file=new File(path);
                // If listing fails, the exception is swallowed below and the current list is
                // redrawn unchanged.
                File[] files=file.listFiles();
                List<File> list = null;
               try {
                    list=new ArrayList<>();
                   // only subdirectories are listed
                   for (int i=0; i<files.length; i++) {
                       if (files[i].isDirectory()){
                           list.add(files[i]);
                       }
                   }
                   // An empty result keeps the current folder on screen. For example, tapping a
                   // folder that holds only files adds nothing, so the toast shows and mList stays
                   // as it was.
                   if (list.size() != 0){
                       mList=list;
                   }else {
                       Toast.makeText(view.getContext(),R.string.toast_permission3, Toast.LENGTH_SHORT).show();
                   }

               }catch (Exception e){
               }
                // Runs on both branches, so the view is redrawn even when the list did not change.
                notifyDataSetChanged();
            }
        });
        holder.mCheckBox.setChecked(Boolean.TRUE.equals(mapPath.get(position)));
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the tick, then sends the path to SettingPaht, then saves it with its
                // separator, as the default folder is, since readers append names to it.
                setRadio(position);
                setMessage(holder);
                FileUtils.createPaht(holder.mTextView.getText().toString() + "/", view.getContext());
            }
        });
    }

    private void setRadio(int position) {
       // Writes false for keys 0 up to the map's current entry count minus one, then true for the
       // tapped position. The redraw then refreshes every checkbox from the map.
       for (int i=0; i<mapPath.size(); i++){
            mapPath.put(i,false);
       }
       mapPath.put(position,true);
        notifyDataSetChanged();
    }

    private void setMessage(InnerHodler holder) {
        Message message=new Message();
        // The handler receives what equal to 1 and the chosen path string as obj.
        message.what=1;
        message.obj=holder.mTextView.getText().toString();
        SettingPaht.mPathHandler.sendMessage(message);
    }

    @Override
    public int getItemCount() {
        // mList is null until addData is called, so the list shows no rows before then.
        return mList == null ? 0 : mList.size();
    }
    public class InnerHodler extends RecyclerView.ViewHolder{
        private ImageView mImageView;
        private TextView mTextView;
        private CheckBox mCheckBox;

        public InnerHodler(@NonNull View itemView) {
            super(itemView);

            mImageView=itemView.findViewById(R.id.recyclerview_image2);
            mTextView=itemView.findViewById(R.id.text_view_title2);
            mCheckBox=itemView.findViewById(R.id.button_view_select);

        }
    }
}
