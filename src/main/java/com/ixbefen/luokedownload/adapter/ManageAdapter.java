/*
 * Binds download records (title, sizes, speed, state) to rows and runs each row's download
 * actions. Row data comes from mItemList. User actions look up the matching FinishDataBase record
 * by the row's title through SqliteBase. They then post it on the EventBus, stop or delete its
 * XLTaskHelper task, or open a player for a video inside its folder. Long-pressing a row enters
 * the multi-select mode inherited from SelectableAdapter, whose two registered actions re-post or
 * delete every chosen record. The row checkbox mirrors the state: checked for paused or failed,
 * unchecked for connecting or downloading.
 */
package com.ixbefen.luokedownload.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.app.Config;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.PopupSelect;
import com.ixbefen.luokedownload.baseActivity.SelectLine;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;
import com.ixbefen.luokedownload.entity.Download;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.ixbefen.luokedownload.widget.FullScreenPlayerActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ManageAdapter extends SelectableAdapter {
    /**
     * Static, so shared by all ManageAdapter instances.
     */
    public static List<Boolean> mAllSelected = new ArrayList<>();

    /**
     * Holder most recently bound. Each onBindViewHolder call overwrites it, so listeners that must
     * act on their own row read the captured holder parameter instead.
     */
    private InnerHodle mHolder;
    private Context mContext;
    private String mIsTrue;
    List<ManageDownloadFragment.ParameterItem> mItemList = new ArrayList<>();
    /**
     * Set to "true" whenever a row is bound while selection mode is showing; nothing in this
     * adapter sets it back.
     */
    public static String mTagString;
    /**
     * Time of the last accepted click for isFastDoubleClick. Because it is static, it is shared by
     * all instances.
     */
    private static long lastClickTime;
    private String mPalyLink;
    private String mSavePata;
    public static BasePopupView mSelectPopup;
    String name;
    String path;
    String source;
    /**
     * Task id of the row whose checkbox was last clicked; the listener in manageCheckBox writes it
     * just before using it to stop that task.
     */
    long task;

    /**
     * Keeps the given list itself, not a copy, and does not notify the adapter, so the caller must
     * call a notify method after replacing the data.
     */
    public void addData(List<ManageDownloadFragment.ParameterItem> mItemList) {
        this.mItemList = mItemList;
    }

    public ManageAdapter(Context context) {
        super(context);
        mContext = context;
        // Registered in the constructor because SelectableAdapter copies its actions into the
        // selection bar only when it first creates it. val holds adapter positions, used as
        // indexes into mItemList, and each chosen record, looked up by its title, is posted on the
        // EventBus (labelled re-download).
        addSelectActionItem(R.mipmap.anew2, "重新下载", new SelectedCall() {
            @Override
            public void selected(SelectableAdapter adapter, Integer[] val) {
                // Dismisses the bar first. The positions were already handed over in val, so the
                // loop still has them after the selection is cleared.
                adapter.cancelSelect();
                for (int i = 0; i < val.length; i++) {
                    FinishDataBase record = SqliteBase.recordNamed(mItemList.get(val[i]).title);
                    EventBus.getDefault().post(record);
                }
            }
        });
        addSelectActionItem(R.mipmap.delite, "删除", new SelectedCall() {
            @Override
            public void selected(SelectableAdapter adapter, Integer[] val) {
                adapter.cancelSelect();
                for (int i = 0; i < val.length; i++) {
                    FinishDataBase record = SqliteBase.recordNamed(mItemList.get(val[i]).title);
                    // Deletes the task by id and save path through XLTaskHelper, then removes the
                    // database entry by name (labelled delete). mItemList itself is not edited
                    // here.
                    XLTaskHelper.getInstance().deleteTask(record.task, record.path);
                    SqliteBase.deliteSqlite(record.name);
                }
            }
        });
    }


    @NonNull
    @Override
    public InnerHodle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_recyclerview, null);
        return new InnerHodle(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position is captured by the listeners below, so they act on the index this row had when
        // it was bound.
        mHolder = (InnerHodle) holder;
        setData(mHolder, mItemList.get(position).title,
                StringUtils.convertFileSize(mItemList.get(position).downloadedSize),
                StringUtils.convertFileSize(mItemList.get(position).totalFileSize),
                StringUtils.convertFileSize(mItemList.get(position).speed),
                mItemList.get(position).state,
                percenttage(position),
                timeTransition(position), position);
        manageCheckBox(mHolder, position);
        // In selection mode the select checkbox takes the place of the state checkbox and shows
        // whether this position is chosen. Outside it, the state checkbox is shown again.
        if (isSelecting()) {
            mHolder.select.setChecked(isSelected(position));
            mHolder.select.setVisibility(View.VISIBLE);
            mHolder.mCheckBox.setVisibility(View.GONE);
            mHolder.select.setOnClickListener(v -> {
                itemClick(position);
            });

            mTagString = "true";
        } else {
            mHolder.select.setVisibility(View.GONE);
            mHolder.mCheckBox.setVisibility(View.VISIBLE);
        }
        // Long press toggles selection mode: longClick opens the bar, creating it the first time,
        // or closes it if it is already showing.
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick();
                return true;
            }
        });
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inner branches call itemClick, so in selection mode any tap passes the
                // position to the selection view whether or not it is already chosen. Outside
                // selection mode the tap opens a PopupSelect built from the row title, holder,
                // position, checkbox state and task id. That popup is kept in the static
                // mSelectPopup and is not destroyed on dismiss.
                if (isSelecting()) {
                    if (isSelected(position)) {
                        itemClick(position);
                    } else {
                        itemClick(position);
                    }
                } else {
                    mSelectPopup = new XPopup.Builder(v.getContext())
                            .moveUpToKeyboard(false)
                            .hasShadowBg(true)
                            .isDestroyOnDismiss(false)
                            .asCustom(new PopupSelect(v.getContext(), ((InnerHodle) holder).mTextView.getText().toString(),
                                    (InnerHodle) holder, position, ((InnerHodle) holder).mCheckBox.isChecked(), mItemList.get(position).task))
                            .show();
                }
            }
        });

        mHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("FinishDataBase123", mHolder.mTextView.getText().toString() + "->");
                // The returned setting is compared with equals, so readSettingFile must return a
                // non-null string here. A value of "0" shows the register dialog instead of
                // playing anything.
                String member = FileUtils.readSettingFile("ismember", v.getContext());
                if (member.equals("0")) {
                    DownloadFragment.mMemberPopup = new XPopup.Builder(v.getContext())
                            .moveUpToKeyboard(false)
                            .hasShadowBg(true)
                            .isClickThrough(false)
                            .isDestroyOnDismiss(false)
                            .asCustom(new isOpenRegisterDialog(v.getContext(), DownloadFragment.mMagnetic))
                            .show();

                } else {
                    // The record is found by the title shown in the row. Its path is treated as a
                    // folder whose children are scanned for videos.
                    FinishDataBase record = SqliteBase.recordNamed(((InnerHodle) holder).mTextView.getText().toString());
                    File file = new File(record.path);
                    // Checked means paused or failed, so the record is first posted on the
                    // EventBus, the same post the checkbox listener sends when resuming. Both
                    // branches show the loading dialog and wait one second before scanning.
                    if (((InnerHodle) holder).mCheckBox.isChecked()) {
                        Log.e("FinishDataBase123", mHolder.mTextView.getText().toString());
                        BaseAcitivityXp.showLading(v.getContext());
                        EventBus.getDefault().post(record);
                        // TimerTask.run executes on the Timer's own background thread, not the
                        // main thread. Every video file found starts its own
                        // FullScreenPlayerActivity, given the file name and the local URL
                        // XLTaskHelper returns for its path.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                File[] files = file.listFiles();
                                // A folder not made yet lists nothing.
                                for (File f : files == null ? new File[0] : files) {
                                    if (FileUtils.isVideoFile(f.getName())) {
                                        mPalyLink = XLTaskHelper.getInstance().getLoclUrl(f.getAbsolutePath());
                                        Intent intent = new Intent(v.getContext(), FullScreenPlayerActivity.class);
                                        intent.putExtra("title", f.getName());
                                        intent.putExtra("url", mPalyLink);
                                        BaseAcitivityXp.closeLading(v.getContext());
                                        ActivityUtils.startActivity(intent);
                                    }
                                }
                                // Closed here too when no video was found.
                                BaseAcitivityXp.closeLading(v.getContext());
                            }
                        }, 1 * 1000);
                    } else {
                        BaseAcitivityXp.showLading(v.getContext());
                        // Same scan as the checked branch, without posting the record first.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                File[] files = file.listFiles();
                                // A folder not made yet lists nothing.
                                for (File f : files == null ? new File[0] : files) {
                                    if (FileUtils.isVideoFile(f.getName())) {
                                        mPalyLink = XLTaskHelper.getInstance().getLoclUrl(f.getAbsolutePath());
                                        Intent intent = new Intent(v.getContext(), FullScreenPlayerActivity.class);
                                        intent.putExtra("title", f.getName());
                                        intent.putExtra("url", mPalyLink);
                                        BaseAcitivityXp.closeLading(v.getContext());
                                        ActivityUtils.startActivity(intent);
                                    }
                                }
                                // Closed here too when no video was found.
                                BaseAcitivityXp.closeLading(v.getContext());
                            }
                        }, 1 * 1000);

                    }
                }
            }
        });
    }

    /**
     * Fills mAllSelected with one true per item. This is separate from the selection kept by the
     * base adapter.
     */
    public void selectAll() {
        // Replaces the previous contents; with three items the list becomes [true, true, true].
        mAllSelected.clear();
        for (int i = 0; i < mItemList.size(); i++) {
            mAllSelected.add(true);
        }
    }


    @Override
    public int getItemCount() {
        // mItemList is null only if addData was given null, and then the list shows no rows.
        return mItemList == null ? 0 : mItemList.size();
    }


    public class InnerHodle extends RecyclerView.ViewHolder {


        private ImageView mImageView;
        private TextView mTextView, mSizeText, mSpeedText, mPercentText, mTimeText, mStateText;
        /**
         * mCheckBox is the pause/resume toggle tied to download state; select is the checkbox
         * shown only in selection mode.
         */
        private CheckBox mCheckBox, select;
        private Button mButton;


        public InnerHodle(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.recyclerview_image);
            mTextView = itemView.findViewById(R.id.text_view_title);
            mSizeText = itemView.findViewById(R.id.text_view_title2);
            mSpeedText = itemView.findViewById(R.id.text_view_title3);
            mPercentText = itemView.findViewById(R.id.text_view_title4);
            mTimeText = itemView.findViewById(R.id.text_view_title5);
            mStateText = itemView.findViewById(R.id.text_view_title6);
            mCheckBox = itemView.findViewById(R.id.button_view_select);
            select = itemView.findViewById(R.id.button_select);
            mButton = itemView.findViewById(R.id.button_download_palay);
        }
    }

    /**
     * Fills one row, and the title also picks the icon. State codes 0 and 1 clear the checkbox and
     * 3 and 4 set it. Code 2 leaves the checkbox as it was, and any other value changes neither
     * the label nor the checkbox.
     */
    private void setData(InnerHodle mInnerHodle, String title, String downloadedSize, String totalFileSize, String speed, int state, String percentage, String timeTeansition, int position) {
        selectIcon(mInnerHodle, title);
        mInnerHodle.mTextView.setText(title);
        mInnerHodle.mSizeText.setText(downloadedSize + "/" + totalFileSize);
        mInnerHodle.mSpeedText.setText(speed);
        mInnerHodle.mPercentText.setText(percentage);
        mInnerHodle.mTimeText.setText(timeTeansition);
        Log.e("FinishDataBase", "" + state);
        switch (state) {
            case 0:
                mInnerHodle.mStateText.setText("连接中");
                mInnerHodle.mCheckBox.setChecked(false);
                break;
            case 1:
                mInnerHodle.mStateText.setText("下载中");
                mInnerHodle.mCheckBox.setChecked(false);
                break;
            case 2:
                mInnerHodle.mStateText.setText("下载完成");
                break;
            case 3:
                mInnerHodle.mStateText.setText("下载失败");
                mInnerHodle.mCheckBox.setChecked(true);
                break;
            case 4:
                mInnerHodle.mStateText.setText("下载已暂停");
                mInnerHodle.mCheckBox.setChecked(true);
                break;
        }
    }

    private String percenttage(int position) {
        // Double division of downloaded bytes by total bytes, formatted as a percentage with two
        // decimals: 512 of 1024 gives 0.5, shown as "50.00%".
        double percentage = (double) (mItemList.get(position).downloadedSize)
                / (double) (mItemList.get(position).totalFileSize);
        // 使用DecimalFormat设置格式
        DecimalFormat df = new DecimalFormat("0.00%");
        // 输出结果
        return df.format(percentage);
    }

    private String timeTransition(int position) {
        // Remaining bytes divided by 1000 with integer truncation, then passed to
        // StringUtils.getTimeDes: total 5000 and downloaded 2000 give 3.
        long speed = (mItemList.get(position).totalFileSize - mItemList.get(position).downloadedSize) / 1000;
        return StringUtils.getTimeDes(speed);
    }

    private void manageCheckBox(InnerHodle holder, int position) {
        // A new listener is set on each bind, so its own lastClickTime starts at 0 and the first
        // click after a rebind always passes the 2000 ms check.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            long lastClickTime;
            private String mSource;

            @Override
            public void onClick(View v) {
                FinishDataBase record = SqliteBase.recordNamed(holder.mTextView.getText().toString());
                task = record.task;
                mSource = record.source;
                long time = System.currentTimeMillis();
                // A click within 2000 ms of the previous one is undone by forcing the box checked.
                // lastClickTime is updated either way, so steady tapping keeps extending the
                // window. Example: clicks at 0, 1500 and 3000 ms; the second is refused, and so is
                // the third, since it comes 1500 ms after the second.
                if ((time - lastClickTime) > 2000) {
                    if (Config.isXunleiDownload) {
                        Log.e("converNamed", "进入了1");
                        // isChecked already holds the new state when onClick runs, because
                        // CompoundButton toggles before calling its click listener. Checking the
                        // box marks the record with converNamed(4, 0, title) and stops its task;
                        // unchecking posts the record on the EventBus.
                        if (holder.mCheckBox.isChecked()) {
                            SqliteBase.converNamed(4, 0, holder.mTextView.getText().toString());
                            XLTaskHelper.getInstance().stopTask(task);
                        } else {
                            Log.e("converNamed", "进入了4");
                            EventBus.getDefault().post(record);
                        }
                    } else {
                        Log.e("converNamed", "进入了2");
                        if (holder.mCheckBox.isChecked()) {
                            SqliteBase.converNamed(4, 0, holder.mTextView.getText().toString());
                            XLTaskHelper.getInstance().stopTask(task);
                        } else {
                            // Outside Xunlei mode the same post is preceded by setting
                            // SelectLine.mTagDownload to "mode2"; otherwise both branches match.
                            SelectLine.mTagDownload = "mode2";
                            EventBus.getDefault().post(record);
                        }
                    }
                } else {
                    holder.mCheckBox.setChecked(true);
                }
                lastClickTime = time;
            }
        });
    }

    /**
     * Returns true for a call within 1000 ms of the last accepted one. Only accepted calls move
     * lastClickTime: with an acceptance at 0 ms, a call at 800 ms returns true and one at 1200 ms
     * returns false.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Scans every stored record for one whose name equals title. If several match, the last one's
     * id and path win. With no match it posts id 0 and an empty path. The holder supplies only the
     * Context for the database read.
     */
    public static void againDownload(int i, InnerHodle mInnerHodle, String title) {
        List<FinishDataBase> mList = SqliteBase.record(mInnerHodle.mImageView.getContext());
        int id = 0;
        String path = "";
        for (int j = 0; j < mList.size(); j++) {
            if (title.equals(mList.get(j).name)) {
                id = mList.get(j).id;
                path = mList.get(j).path;
            }
        }
        EventBus.getDefault().post(new Download(path, id, ""));
    }

    private void selectIcon(InnerHodle holder, String tile) {
        // Tests run in order and the first match sets the icon; a title matching none gets the
        // unknown icon.
        if (FileUtils.isVideoFile(tile)) {
            holder.mImageView.setImageResource(R.mipmap.file__type_vidoe);
        } else if (FileUtils.isIamge(tile)) {
            holder.mImageView.setImageResource(R.mipmap.image);
        } else if (FileUtils.isZip(tile)) {
            holder.mImageView.setImageResource(R.mipmap.zip);
        } else if (FileUtils.isTorrent(tile)) {
            holder.mImageView.setImageResource(R.mipmap.bt);
        } else if (FileUtils.isExcel(tile)) {
            holder.mImageView.setImageResource(R.mipmap.excel);
        } else if (FileUtils.isWord(tile)) {
            holder.mImageView.setImageResource(R.mipmap.word);
        } else if (FileUtils.isPpt(tile)) {
            holder.mImageView.setImageResource(R.mipmap.ppt);
        } else if (FileUtils.isMp3(tile)) {
            holder.mImageView.setImageResource(R.mipmap.mp3);
        } else if (FileUtils.isLink(tile)) {
            holder.mImageView.setImageResource(R.mipmap.link);
        } else if (FileUtils.isTxt(tile)) {
            holder.mImageView.setImageResource(R.mipmap.textformat);
        } else {
            holder.mImageView.setImageResource(R.mipmap.unknown);
        }
    }

}
