/*
 * Base activity that adds each instance to the shared activity list of UpgradeExitHandler in
 * onCreate and takes it out in onDestroy, and asks for a light status bar on API 23 and later. Its
 * toolbar helpers all look up the view with id toolbar. setupToolbar makes that view the support
 * action bar only when no action bar exists yet, and setupHomeButton and setTitle call it first,
 * so the layout must already be set when they run.
 */
package com.ixvivel.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.miracletek.game.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import upgrade.UpgradeExitHandler;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

	/**
	 * Set to this in onCreate and null before then.
	 */
	public BaseActivity activity;

	@Override
	public void onCreate(Bundle ob) {
		super.onCreate(ob);

		activity = this;

		UpgradeExitHandler exitHandler = UpgradeExitHandler.getInstance();
		// The contains check keeps at most one entry per instance in the shared list.
		List<Activity> lstActivity = (List<Activity>) exitHandler.activities;
		if(!lstActivity.contains(this))
		lstActivity.add(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//亮色状态栏
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		UpgradeExitHandler exitHandler = UpgradeExitHandler.getInstance();
		List<Activity> lstActivity = (List<Activity>) exitHandler.activities;
		// This matches the add in onCreate, so a destroyed activity is no longer in the list.
		lstActivity.remove(this);
	}

	/**
	 * <p>
	 * 初始化标题栏，从xml中查找名称为toolbar的Toolbar，使用前请保证xml中有Toolbar标签的子控件，且
	 * Toolbar一定要命名为"toolbar"
	 */
	public final void setupToolbar() {
		// Skipping when an action bar already exists stops a repeat call from swapping the bar or
		// resetting its navigation icon. A layout without the toolbar view leaves it unset and
		// raises no error.
		if (getSupportActionBar() == null) {
			Toolbar  toolBar = (Toolbar) findViewById(R.id.toolbar);
			if (toolBar != null) {
				toolBar.setNavigationIcon(R.drawable.ic_arrow_black);
				setSupportActionBar(toolBar);// 设置标题栏
			}
		}
	}

	public final void setupHomeButton() {
		setupToolbar();
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * The listener goes straight onto the toolbar view, so it does not depend on setupToolbar
	 * having run. Without the view, nothing happens.
	 */
	public final void setNavigationClickListener(View.OnClickListener listener) {
		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		if (toolBar != null) {
			toolBar.setNavigationOnClickListener(listener);
		}
	}

	@Override
	public final void setTitle(int titleId) {
		super.setTitle(titleId);
		// setupToolbar runs before the title is set on the view, so a toolbar that only becomes
		// the action bar here still shows the title.
		setupToolbar();
		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		if (toolBar != null) {
			toolBar.setTitle(titleId);
		}
	}
}
