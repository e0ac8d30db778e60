/*
 * Base activity that gives its subclasses shared helpers: back-press observers, a progress dialog,
 * toasts and alerts, toolbar setup, system bar styling and an optional password lock. onCreate
 * builds the progress dialog, so the loading methods work only after it has run. A back press
 * first goes to the registered observers in the order they were added, and the activity handles
 * the press itself only when none of them claims it.
 */
package com.ixbefen.luokedownload.entity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixbefen.luokedownload.baseActivity.PasswordLock;
import com.ixbefen.luokedownload.promisex.PromiseX;
import com.ixbefen.luokedownload.promisex.PromiseXCall;

import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends AppCompatActivity {

	/**
	 * onBackPressed checks these in registration order; remove takes out the first matching entry.
	 */
	private List<PromiseXCall<Boolean>> backObservers = new ArrayList<>();
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the activity is being recreated from saved state. The bundle is
		// emptied and the activity finished, so a restored instance closes instead of resuming.
		if (savedInstanceState != null) {
			savedInstanceState.clear();
			finish();
		}
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
	}

	public void addBackPressObs(PromiseXCall<Boolean> obs) {
		backObservers.add(obs);
	}

	public void removeBackPressObs(PromiseXCall<Boolean> obs) {
		backObservers.remove(obs);
	}

	@Override
	public void onBackPressed() {
		for (PromiseXCall<Boolean> call : backObservers) {
			// The first observer whose result is true consumes the press, and the later observers
			// are not asked.
			if (PromiseX.get(call))
				return;
		}
		super.onBackPressed();

	}

	public void appLock() {
		if (PasswordLock.enablePassLock(this)) {
			PasswordLock.withPwdOpen(this).setResult((lock, success) -> {
				if (success)
					lock.dismiss();
			}).open();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Clearing the bundle before super means no saved view state is restored.
		savedInstanceState.clear();
		super.onRestoreInstanceState(savedInstanceState);
	}

	public int findColor(int color) {
		return getResources().getColor(color);
	}

	public void setupToolbar(int toolbarId, int titleId) {
		Toolbar toolbar = findViewById(toolbarId);
		toolbar.setTitle(titleId);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

	}

	public void setupToolbarAsBack(int toolbarId, String title) {
		Toolbar toolbar = findViewById(toolbarId);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			toolbar.setNavigationOnClickListener(view -> finish());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	public void setStatusBarTheme(@ColorInt int color, boolean dark) {
		// Status and navigation bar colors apply from API 21. The text-color call has its own API
		// 23 check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(color);
		setStatusBarTextColor(dark);
		setNavigationBarBackgroundColor(color);
	}

	public void setStatusBarTextColor(boolean isLightColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// setSystemUiVisibility replaces the whole flag set, so this method and setFullScreen
			// overwrite each other and whichever runs last wins. A true argument requests dark
			// status bar icons.
			if (isLightColor)
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			else
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	public void setNavigationBarBackgroundColor(@ColorInt int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setNavigationBarColor(color);
	}

	public void setFullScreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From API 21 the content is laid out under a transparent status bar. On API 19 and 20
			// the translucent-status flag is OR-ed into the existing window flags instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				Window window = getWindow();
				WindowManager.LayoutParams localLayoutParams = window.getAttributes();
				localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
				window.setAttributes(localLayoutParams);
			}
		}
	}

	public void loading() {
		loading("加载中");
	}

	public void loading(CharSequence msg) {
		progressDialog.setMessage(msg);
		progressDialog.show();
	}


	public void loading(int msgId) {
		loading(getString(msgId));
	}


	public void hideLoading() {
		progressDialog.dismiss();
	}

	public void alert(int msgId) {
		alert(getString(msgId));
	}

	public void toast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}

	public void toast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void alert(CharSequence msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * run is called only from the positive button; a dialog dismissed any other way skips it.
	 */
	public void alert(CharSequence msg, Runnable run) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", (dlg, i) -> run.run())
				.show();
	}
}
