/*
 * Shows a screen with two tappable rows on a light status bar. Tapping the first row opens
 * ScanFile2, and tapping the second opens ScanFile3. Both listeners are attached in onCreate after
 * setContentView, because findViewById needs the inflated layout.
 */
package com.ixbefen.luokedownload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbefen.luokedownload.baseActivity.StringUtils;

public class ScanFile extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_file);
        StringUtils.setAndroidNativeLightStatusBar(ScanFile.this, true);
        jumpScan();
        jumpScan3();
    }

    /**
     * Each tap on the scan_file_view row starts a new ScanFile2, and this screen stays on the back
     * stack beneath it.
     */
    private void jumpScan(){
        LinearLayout linearLayout = findViewById(R.id.scan_file_view);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanFile.this, ScanFile2.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Works the same way for the scan_file_view3 row, which leads to ScanFile3.
     */
    private void jumpScan3(){
        LinearLayout layout = findViewById(R.id.scan_file_view3);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanFile.this, ScanFile3.class);
                startActivity(intent);
            }
        });
    }
}
