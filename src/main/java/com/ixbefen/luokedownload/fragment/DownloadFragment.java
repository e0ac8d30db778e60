/*
 * Home screen for entering a link and starting a download. onCreateView inflates the layout and
 * wires each control. The download button checks the stored membership flag and daily count, then
 * either opens DownloadNew after copying the text into the static fields or shows a registration
 * popup. Shortly after creation the clipboard is checked for a magnet link. The region label
 * follows city messages sent to mRegionHandler, and onStart reapplies the saved language by
 * resetting the label texts.
 */
package com.ixbefen.luokedownload.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixbefen.luokedownload.DownloadNew;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.SettingParameter;
import com.ixbefen.luokedownload.baseActivity.DialogShow;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.SelectParvenu;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.interfaces.dialogIs;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.Locale;
import java.util.Random;

/**
 * The public static fields are shared beyond one view: each new view replaces mRegionHandler, and
 * mMagnetic and mTagSelect keep the last link chosen here.
 */
public class DownloadFragment extends Fragment {

    /**
     * Holds the most recent link-selection popup; isDestroyOnDismiss(false) keeps it usable after
     * it is dismissed.
     */
    public static BasePopupView mLinePopup;
    private int mCoun;
    private TextView mNodeCount;
    private ImageView mImageView;
    EditText mEditText;
    /**
     * Holds the most recent registration popup built by dialog().
     */
    public static BasePopupView mMemberPopup;
    public static Handler mRegionHandler;
    public static String mMagnetic;
    public static String mTagSelect = "";
    private View mView;
    /**
     * Last clipboard text accepted through the paste dialog; a magnet link equal to it is not
     * offered again.
     */
    String isEdit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setEditText must run first: the click handlers read mEditText, and linkShow installs
        // mRegionHandler for city updates.
        mView = inflater.inflate(R.layout.activity_download, container, false);
        setEditText(mView);
        downloadNew();
        setting();
        paste();
        theNumberNodes();
        selectLink();
        linkShow();
        roll();
        return mView;
    }

    private void linkShow() {
        TextView textView = mView.findViewById(R.id.download_region);
        mRegionHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what == 3 are handled. msg.obj goes through toString() and
                // city(), so a message with "上海" shows ShangHai.
                if(msg.what==3)
                {
                    textView.setText(city(msg.obj.toString()));
                }
                return false;
            }
        });
        // The first label comes from the saved "city" setting; a name city() does not map is shown
        // unchanged.
        textView.setText(city(FileUtils.readCitySetting("city",getContext())));
    }

    private void selectLink() {
        Button button=mView.findViewById(R.id.download_buttoon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLinePopup = new XPopup.Builder(getContext())
                        .moveUpToKeyboard(false)
                        .hasShadowBg(true)
                        .isDestroyOnDismiss(false)
                        .asCustom(new SelectParvenu(getContext()))
                        .show();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Only "true" (Chinese) and "false" (English) change the locale; any other value leaves it
        // as it is. Because swithLanguage rewrites the labels, either of these values also resets
        // the roll() label to home_search4 after the view is built.
        switch (FileUtils.readSettingFile("language", getContext())) {
            case "true":
                swithLanguage(getContext(), Locale.CHINA);
                break;
            case "false":
                swithLanguage(getContext(), Locale.ENGLISH);
                break;
        }
    }

    private void theNumberNodes() {
        mNodeCount = mView.findViewById(R.id.download_munber);
        Random random = new Random();
        // nextInt(8000) gives 0 to 7999, so the shown count lies between 7000 and 14999.
        int nodes = random.nextInt(8000) + 7000;
        mNodeCount.setText(nodes + "");

    }

    public void roll(){
        TextView text2 = mView.findViewById(R.id.download_region2);
        Random random = new Random();
        // About one view in twenty shows home_search9. Tapping the label while it shows that text
        // switches it to home_search4, and later taps do nothing.
        if(random.nextFloat()<=0.05f) {

            text2.setText(getContext().getResources().getString(R.string.home_search9));

        }else{
            text2.setText(getContext().getResources().getString(R.string.home_search4));
        }

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(text2.getText().equals(getContext().getResources().getString(R.string.home_search9))) {
                    text2.setText(getContext().getResources().getString(R.string.home_search4));
                }

            }
        });
    }

    /*
     * 下载
     *
     *
     * */
    private void downloadNew() {
        Button button=mView.findViewById(R.id.download_button_new);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows the toast; any other text goes on to the membership
                // check, whether or not it is a link.
                if(!mEditText.getText().toString().equals(""))
                {
                    // ISMEMBERS "1" or "2" goes straight to analysisCode; "0" and any other value
                    // go through the daily-count check in manageMember.
                    if (FileUtils.readSettingFile(FlagData.ISMEMBERS, getContext()).equals("0")) {
                        Log.e("readSettingFile","进入了1");
                        manageMember();
                    }else if(FileUtils.readSettingFile(FlagData.ISMEMBERS, getContext()).equals("1")){
                        analysisCode();
                    }else if(FileUtils.readSettingFile(FlagData.ISMEMBERS, getContext()).equals("2")){
                        analysisCode();
                    }else {
                        Log.e("readSettingFile","进入了4");
                        manageMember();
                    }
                }else
                {
                    Toast.makeText(getContext(), R.string.toast_permission7,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void analysisCode(){
        // startActivity returns before DownloadNew is created, so the two fields set next are
        // already in place when it starts on the main thread.
        startActivity(new Intent(getContext(), DownloadNew.class));
        mMagnetic=mEditText.getText().toString();
        mTagSelect="tag";
    }
    /*
     *
     * 管理会员开通状态
     *
     * */
    private void manageMember() {
        // Counts 1 and 5 show the registration popup, store the link and save ISSHOWDIALOG as
        // "true". Counts 2 to 4 open the download directly; for example, count 3 reaches
        // analysisCode. Zero, negative counts and counts above 5 only show the popup.
        if (FileUtils.readIntSetting(FlagData.COUNT, getContext()) == 5) { //如果每天的使用次数等于5
            dialog();
            mTagSelect="tag";
            mMagnetic = mEditText.getText().toString();
            FileUtils.saveSetting(FlagData.ISSHOWDIALOG, "true", getContext());
        } else if ((FileUtils.readIntSetting(FlagData.COUNT, getContext())) == 1) {
            dialog();
            mTagSelect="tag";
            mMagnetic = mEditText.getText().toString();
            FileUtils.saveSetting(FlagData.ISSHOWDIALOG, "true", getContext());
        } else if ((FileUtils.readIntSetting(FlagData.COUNT, getContext())) < 5 & (FileUtils.readIntSetting(FlagData.COUNT, getContext())) > 1) {
            analysisCode();
        }
        else {
            Log.e("readSettingFile","进入了4");
            dialog();
        }
    }

    private void dialog() {

        // With dismissOnTouchOutside(false) and isClickThrough(false), touches outside the popup
        // neither close it nor reach the views beneath. The popup is built with the current
        // mMagnetic value.
        mMemberPopup = new XPopup.Builder(getContext())
                .moveUpToKeyboard(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(true)
                .isClickThrough(false)
                .isDestroyOnDismiss(false)
                .asCustom(new isOpenRegisterDialog(getContext(),
                        mMagnetic
                ))
                .show();
    }

    private void setting() {
        ImageView imageView=mView.findViewById(R.id.download_setting2);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),SettingParameter.class));
            }
        });
    }

    private void paste() {
        TextView textView=mView.findViewById(R.id.download_paste);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing clip, item or text throws inside the try and is ignored, so the tap
                // does nothing. Empty text also leaves the field as it was.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    ClipData.Item item = clipData.getItemAt(0);
                    String it=item.getText().toString();
                    if(!it.equals(""))
                    {

                        mEditText.setText(it);
                    }
                }catch (Exception e){

                }

            }
        });
    }

    private void setEditText(View v) {
        mEditText=v.findViewById(R.id.edit_text);
        mImageView=v.findViewById(R.id.download_button_delite);
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs 100 ms later on the main thread. The offer is skipped when the activity's intent
        // carries data, because that data fills the field below.
        new Handler().postDelayed(() -> {

            ClipData data = cmb.getPrimaryClip();
            if (getActivity().getIntent().getData() == null && data != null)
                if (data.getItemCount() > 0)
                    try {
                        String s = data.getItemAt(0).getText().toString();
                        // Only text that starts with "magnet:?" and differs from the last accepted
                        // text opens the paste dialog. The field is filled only if
                        // DialogShow.editIs is set when the callback runs, whatever the confirmed
                        // argument is.
                        if(s.startsWith("magnet:?")&&!s.equals(isEdit ))
                        {
                            DialogShow.pasteMagnetDialog(getContext(), new dialogIs() {
                                @Override
                                public void dialogIs(boolean confirmed) {
                                    if(DialogShow.editIs) {
                                        mEditText.setText(s);
                                        isEdit=data.getItemAt(0).getText().toString();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
        }, 100);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reattaches the clear listener and shows the clear icon only
                // while the field has text; clearing the field runs this again and hides the icon.
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEditText.setText("");
                    }
                });
                if(mEditText.getText().toString().equals("")) {
                    mImageView.setVisibility(View.GONE);
                }else{
                    mImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the activity's intent carries a data URI, its string form fills the field.
        if(getActivity().getIntent().getData()!=null)
        {
            mEditText.setText(getActivity().getIntent().getData().toString());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void swithLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Changes the shared Resources configuration, then calls onConfigurationChanged directly
        // so the labels already inflated pick up the new strings.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        onConfigurationChanged(config);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads each fixed label from resources in the current locale, so text set at runtime,
        // such as the roll() label, goes back to its default string. Needs mView, so it fails if
        // called before onCreateView.
        TextView textView1,textView2,textView3,textView4,textView5;
        Button button;
        textView1=mView.findViewById(R.id.download_text1);
        textView2=mView.findViewById(R.id.download_text2);
        button=mView.findViewById(R.id.download_buttoon);
        textView3=mView.findViewById(R.id.download_region2);
        textView4=mView.findViewById(R.id.download_add);
        textView5=mView.findViewById(R.id.download_paste);
        TextView textView6=mView.findViewById(R.id.download_button_new);
        textView1.setText(R.string.home_search1);
        textView2.setText(R.string.home_search2);
        button.setText(R.string.home_search3);
        textView3.setText(R.string.home_search4);
        textView4.setText(R.string.home_search5);
        textView5.setText(R.string.home_search6);
        textView6.setText(R.string.home_search7);
    }

    private String city(String name) {
        // Maps fourteen Chinese city names to pinyin spellings, so "北京" becomes BeiJing. Any other
        // name, including an empty one, is returned unchanged.
        switch (name) {
            case "北京":
                name = "BeiJing";
                break;
            case "天津":
                name= "TianJin";
                break;
            case "上海":
                name= "ShangHai";
                break;
            case "杭州":
                name= "HangZhou";
                break;
            case "福州":
                name= "FuZhou";
                break;
            case "广州":
                name= "GuangZhou";
                break;
            case "深圳":
                name= "ShenZhen";
                break;
            case "湛江":
                name= "ZhanJiang";
                break;
            case "中山":
                name= "ZhongShan";
                break;
            case "桂林":
                name= "GuiLin";
                break;
            case "梧州":
                name= "WuZhou";
                break;
            case "南宁":
                name= "NanNing";
                break;
            case "惠州":
                name= "HuiZhou";
                break;
            case "青岛":
                name= "QingDao";
                break;
        }

        return name;
    }
}
