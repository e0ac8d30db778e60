/*
 * Settings screen with four check boxes, a path row and two link rows. The mobile-data, whitelist
 * and language states are read and written through FileUtils.readSettingFile and saveSetting,
 * while low battery lives in the "lowbattery" SharedPreferences file. Each box can be changed by
 * tapping either the box or its text row, and both paths store the new state at once; mobile data
 * is also mirrored into the static isdownload. Restoring states with setChecked fires no click
 * listener, so loading in onCreate writes nothing back. Switching language rewrites the resources'
 * locale and relabels the screen in place.
 */
package com.ixbefen.luokedownload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;

import java.util.Locale;

public class SettingParameter extends AppCompatActivity implements View.OnClickListener {
    /**
     * Box 1 is mobile data, box 2 low battery, box 3 the battery whitelist and box 4 the language;
     * mCheckBox4 is assigned in onCreate and again in onConfigurationChanged.
     */
    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private CheckBox mCheckBox3;
    private CheckBox mCheckBox4;
    /**
     * Holds only the most recent preferences object; each write fetches it again before editing.
     */
    private SharedPreferences mShare;
    /**
     * In-memory flag for mobile-data downloads, shared across the app as "true" or "false". It is
     * "true" on each process start until this screen reads the stored "mobileData" value.
     */
    public static String isdownload = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srtting);
        StringUtils.setAndroidNativeLightStatusBar(SettingParameter.this, true);
        mCheckBox4 = findViewById(R.id.select_language);
        // Each text row and the back arrow share this activity's onClick, which dispatches on the
        // view id.
        this.findViewById(R.id.setting_text1).setOnClickListener(this);
        this.findViewById(R.id.setting_text2).setOnClickListener(this);
        this.findViewById(R.id.setting_text3).setOnClickListener(this);
        this.findViewById(R.id.setting_text4).setOnClickListener(this);
        this.findViewById(R.id.setting_path).setOnClickListener(this);
        this.findViewById(R.id.setting_open_source).setOnClickListener(this);
        this.findViewById(R.id.source).setOnClickListener(this);
        mCheckBox1 = findViewById(R.id.setting_checkbox1);
        mCheckBox2 = findViewById(R.id.setting_checkbox2);
        mCheckBox3 = findViewById(R.id.setting_checkbox3);
        findViewById(R.id.setting_back).setOnClickListener(this);
        // A stored "false" is loaded first, so box 1 starts checked only if "mobileData" allows it.
        if (FileUtils.readSettingFile("mobileData", this).equals("false")) {
            isdownload = "false";
        }
        initCheckkBox();
        // Boxes 3, 2 and 4 stay unchecked unless their stored value says so; their listeners are
        // already attached, but setChecked does not call them.
        if (FileUtils.readSettingFile("whitelist", this).equals("true")) {
            mCheckBox3.setChecked(true);
        }
        if (FileUtils.readSettingFile("mobileData", this).equals("true")) {
            mCheckBox1.setChecked(true);
        }

        // A real boolean in its own preferences file, which reads as false when the key is absent.
        SharedPreferences mShare4 = getSharedPreferences("lowbattery", MODE_PRIVATE);
        if (mShare4.getBoolean("lowbattery", false)) {
            mCheckBox2.setChecked(true);
        }
        if (FileUtils.readSettingFile("language", this).equals("true")) {
            mCheckBox4.setChecked(true);
        }
    }

    /**
     * Sets box 1's starting state from isdownload and attaches the click listeners for all four
     * boxes.
     */
    private void initCheckkBox(){
        if(isdownload == "true") {
            mCheckBox1.setChecked(true);
        }
        // Tapping box 1 itself stores "mobileData" too, as the setting_text1 row handler does.
        mCheckBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time a box's click listener runs, the box has already flipped, so
                // isChecked gives the new state: ticking it stores "true".
                if(mCheckBox1.isChecked()){
                    isdownload = "true";
                }else{
                    isdownload = "false";
                }
                FileUtils.saveSetting("mobileData", isdownload, view.getContext());
            }
        });

        // Box 3 hands on to its row's handler, which flips the box itself.
        mCheckBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked through: tapping an unchecked box checks it, toggle() unchecks it again,
                // and the row handler then sees it unchecked, so it checks it, saves "true" and
                // opens the battery prompt.
                mCheckBox3.toggle();
                SettingParameter.this.onClick(findViewById(R.id.setting_text3));
            }
        });

        mCheckBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the same value the setting_text2 row would; commit writes synchronously,
                // so the value is saved before the listener returns.
                if(!mCheckBox2.isChecked()){
                    mShare = getSharedPreferences("lowbattery", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mShare.edit();
                    editor.putBoolean("lowbattery", false);
                    editor.commit();
                }else{
                    mShare = getSharedPreferences("lowbattery", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mShare.edit();
                    editor.putBoolean("lowbattery", true);
                    editor.commit();
                }
            }
        });

        mCheckBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means Locale.CHINA, stored as "true", and unchecked means
                // Locale.ENGLISH, stored as "false"; the locale is applied before the value is
                // saved.
                if (mCheckBox4.isChecked()) {
                    swithLanguage(v.getContext(), Locale.CHINA);
                    FileUtils.saveSetting("language", "true", v.getContext());
                    Toast.makeText(SettingParameter.this, "已切换为中文", Toast.LENGTH_SHORT).show();
                } else {
                    swithLanguage(v.getContext(), Locale.ENGLISH);
                    FileUtils.saveSetting("language", "false", v.getContext());
                    Toast.makeText(SettingParameter.this, "Everything in English", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Row taps leave the box untouched, so each case reads the current state and sets the
     * opposite, unlike the box listeners, which see the state after the flip.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setting_text1:
                if (!mCheckBox1.isChecked()) {
                    mCheckBox1.setChecked(true);
                    isdownload = "true";
                    FileUtils.saveSetting("mobileData", "true", this);
                } else {
                    mCheckBox1.setChecked(false);
                    isdownload = "false";
                    FileUtils.saveSetting("mobileData", "false", this);
                }
                break;
            case R.id.setting_text2:
                if (!mCheckBox2.isChecked()) {
                    mCheckBox2.setChecked(true);
                    mShare = getSharedPreferences("lowbattery", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mShare.edit();
                    editor.putBoolean("lowbattery", true);
                    editor.commit();
                } else {
                    mCheckBox2.setChecked(false);
                    mShare = getSharedPreferences("lowbattery", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mShare.edit();
                    editor.putBoolean("lowbattery", false);
                    editor.commit();
                }
                break;
            case R.id.setting_text3:
                // Ticking saves "true" before opening the system prompt, so the stored value stays
                // true even if the prompt is refused or fails to open. Unticking only saves
                // "false" and does not touch the system's battery settings.
                if (!mCheckBox3.isChecked()) {
                    mCheckBox3.setChecked(true);
                    FileUtils.saveSetting("whitelist", "true", this);
                    try {
                        // Asks the system to exempt this package, named by a package: URI; any
                        // exception from building or starting the request is printed and
                        // swallowed.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mCheckBox3.setChecked(false);
                    FileUtils.saveSetting("whitelist", "false", this);
                }
                break;
            case R.id.setting_text4:
                Intent intent = new Intent(this, SettingPaht.class);
                startActivity(intent);
                break;
            case R.id.setting_open_source:
                // Both link rows pass a fixed web address to whichever app handles ACTION_VIEW for
                // it.
                Intent wiki = new Intent(Intent.ACTION_VIEW);
                wiki.setData(Uri.parse("http://aria2.github.io"));
                startActivity(wiki);
                break;
            case R.id.source:
                Intent sources = new Intent(Intent.ACTION_VIEW);
                sources.setData(Uri.parse("https://github.com/XIU2/TrackersListCollection"));
                startActivity(sources);
                break;
            // This is the last case, so it needs no break; a view id with no case here does
            // nothing.
            case R.id.setting_back:
                finish();
        }
    }

    /**
     * Overwrites the locale in the context's Resources configuration and applies it with
     * updateConfiguration, then calls onConfigurationChanged directly to reload the labels. The
     * activity is not recreated, so the views keep their state, including the check boxes.
     */
    private void swithLanguage(Context context, Locale locale) {
        final Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TextView setting_language1 = findViewById(R.id.setting_language1);
        TextView setting_language2 = findViewById(R.id.setting_language2);
        mCheckBox4 = findViewById(R.id.select_language);
        TextView setting_language3 = findViewById(R.id.setting_language3);
        TextView setting_language5 = findViewById(R.id.setting_data_download);
        TextView setting_language12 = findViewById(R.id.setting_language12);
        TextView setting_language4 = findViewById(R.id.setting_eletric);
        TextView setting_language6 = findViewById(R.id.setting_language4);
        TextView setting_language7 = findViewById(R.id.setting_language5);
        TextView setting_language8 = findViewById(R.id.setting_eletric_optimize);
        TextView setting_language9 = findViewById(R.id.setting_language6);
        TextView setting_language10 = findViewById(R.id.setting_path);
        TextView setting_language11 = findViewById(R.id.setting_language7);
        TextView setting_language13 = findViewById(R.id.setting_language13);
        TextView setting_language14 = findViewById(R.id.setting_language8);
        TextView setting_language15 = findViewById(R.id.setting_language14);
        TextView setting_language16 = findViewById(R.id.setting_language9);
        TextView setting_language17 = findViewById(R.id.setting_language10);
        TextView setting_language18 = findViewById(R.id.setting_language11);
        setting_language1.setText(R.string.setting_Paramete1);
        setting_language2.setText(R.string.setting_Paramete2);
        mCheckBox4.setText(R.string.setting_Paramete3);
        setting_language3.setText(R.string.setting_Paramete4);
        setting_language5.setText(R.string.setting_Paramete5);
        setting_language12.setText(R.string.setting_Paramete6);
        setting_language4.setText(R.string.setting_Paramete7);
        setting_language6.setText(R.string.setting_Paramete8);
        setting_language7.setText(R.string.setting_Paramete9);
        setting_language8.setText(R.string.setting_Paramete10);
        setting_language9.setText(R.string.setting_Paramete11);
        setting_language10.setText(R.string.setting_Paramete12);
        setting_language11.setText(R.string.setting_Paramete13);
        setting_language13.setText(R.string.setting_Paramete14);
        setting_language14.setText(R.string.setting_Paramete15);
        setting_language15.setText(R.string.setting_Paramete16);
        setting_language16.setText(R.string.setting_Paramete17);
        setting_language17.setText(R.string.setting_Paramete18);
        setting_language18.setText(R.string.setting_Paramete19);
    }
}
