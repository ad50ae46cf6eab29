/*
 * Base start screen that, on creation, launches the config, promo code and daily notification
 * tasks. It shows a grid of other apps loaded in the background and animates a start button whose
 * clicks go to the subclass's onStartClick. The apps list is shared by reference with the grid's
 * adapter, so the load callback appends to it and calls notifyDataSetChanged. A tap opens the
 * store page of the app at that position.
 */
package com.lorrono.aesadsnetwork;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.config.AdmobConfigTask;
import com.lorrono.aesadsnetwork.config.PromoteCodeTask;
import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.crosspromo.CrossAppsTask;
import com.lorrono.aesadsnetwork.notification.NotificationHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

abstract public class StartActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Opens the store listing through a market: URI, or its web page when no installed app handles
	 * that scheme.
	 */
	public static void openMarket(Context context, String packageName) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		goToMarket.setData(Uri.parse("market://details?id=" + packageName));
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Handed to AppAdapter as the same object, so it must be changed in place rather than
	 * reassigned, or the grid keeps showing the old list.
	 */
	List<AppInfo> apps = new ArrayList<AppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Launch AdmobConfigTask
		AdmobConfigTask.launchTasks(this);

		PromoteCodeTask.start(this);
		NotificationHelper.scheduleDailyAlarm(this);

		setContentView(R.layout.activity_start);

		GridView grid = (GridView) findViewById(R.id.grid_apps);
		// adapter must be assigned here, before the CrossAppsTask below, because its callback
		// calls adapter.notifyDataSetChanged.
		adapter = new AppAdapter(this, apps);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter displays, so it matches the tapped
				// tile.
				AppInfo appItem = apps.get(position);
				openMarket(StartActivity.this, appItem.id);
			}
		});
		new CrossAppsTask(new CrossAppsTask.AppsCallback() {

			@Override
			public void onAppsLoaded(List<AppInfo> apps) {
				StartActivity.this.apps.addAll(apps);
				adapter.notifyDataSetChanged();
			}
		}, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		ImageView startButton = (ImageView) findViewById(R.id.start_btn);
		startButton.setOnClickListener(this);

		// Slides the button up by half its own height over 1.5 seconds and holds it there; a 200
		// px tall button ends 100 px higher. With a repeat count of 0 it runs once, so the REVERSE
		// mode never applies.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		translate.setDuration(1500);
		translate.setRepeatCount(0);
		translate.setRepeatMode(Animation.REVERSE);
		translate.setFillAfter(true);
		startButton.startAnimation(translate);
		adapter.notifyDataSetChanged();
	}
	
	AppAdapter adapter;

	/**
	 * This and the overrides below only call the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Every click registered on this activity goes to onStartClick, and here that is only the
	 * start button.
	 */
	@Override
	public void onClick(View view) {
		onStartClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public abstract void onStartClick();

	/**
	 * The promoted-app grid's adapter over a list that its owner fills. Also used by the promo
	 * dialog.
	 */
	public static class AppAdapter extends BaseAdapter {
		private final Context context;
		private final List<AppInfo> apps;

		public AppAdapter(Context context, List<AppInfo> apps) {
			this.context = context;
			this.apps = apps;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its views in a ViewHolder tag only when there is no view
			// to recycle; recycled views reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppInfo app = apps.get(position);
			holder.title.setText(app.title);
			// Glide shows default_app while the icon loads and if loading fails, then crops the
			// icon to fill the view and fades it in.
			Glide.with(context).load(app.iconUrl).placeholder(R.drawable.default_app).error(R.drawable.default_app).centerCrop().crossFade().into(holder.icon);

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}

	}
}
