/*
 * Static helpers for promoting other apps: checking whether a package is installed, scheduling a
 * daily broadcast to AlarmReceiver, posting a notification for one AppInfo, opening a store page,
 * and a scale pulse animation for views. showAdNotification loads the app icon with Glide and
 * always ends in buildNotification, using the downloaded bitmap or, if loading fails, the default
 * drawable. openStore starts a CrossAppsTask whose callback saves the first promoted package in
 * preferences, so later calls without a package name still have a target.
 */
package com.lorrono.aesadsnetwork.notification;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.lorrono.aesadsnetwork.R;
import com.lorrono.aesadsnetwork.StartActivity;
import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.crosspromo.CrossAppsTask;
import com.lorrono.aesadsnetwork.receivers.AlarmReceiver;
import com.lorrono.aesadsnetwork.services.CrashReportService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not present, and
            // that exception is what makes the method return false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public static void scheduleDailyAlarm(Context context) {
        // 06 / 01 / 2016 13:00:30
        SharedPreferences alarmPrefs = context.getSharedPreferences("SetNotificationAdAlarm", Context.MODE_PRIVATE);
        // This flag is set after the first successful scheduling, so the alarm is registered once
        // and later calls return early.
        boolean hasSetAlarm = alarmPrefs.getBoolean("isSetAlarm", false);

        long now = System.currentTimeMillis();
        Date date = CrashReportService.parseDate("06/01/2016 13:00:30");

        // Nothing is scheduled before the parsed date. If parsing returns null, that check is
        // skipped and only the stored flag decides.
        if ((date != null && now < date.getTime()) || hasSetAlarm) {
            return;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        // HOUR 9 with AM_PM set to PM gives 21:00:00 today. Milliseconds are left as they are in
        // the current time.
        calendar.set(Calendar.HOUR, 9);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        long calMillis = calendar.getTimeInMillis();
        // If 21:00 has already passed, one day (86,400,000 ms) is added. At 22:15 the first alarm
        // fires at 21:00 tomorrow; at 08:00 it fires at 21:00 today.
        if (calMillis < currentCal.getTimeInMillis()) {
            calMillis += 1000 * 60 * 60 * 24;
        }
        // RTC_WAKEUP wakes the device, and the one-day interval repeats the broadcast after the
        // first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calMillis, 1000 * 60 * 60 * 24, alarmIntent);
        alarmPrefs.edit().putBoolean("isSetAlarm", true).apply();
        Log.d(TAG, "fireNotificationAd 111");

    }

    public static void showAdNotification(final Context context, final AppInfo appInfo) {
        Log.d(TAG, "fireNotificationAd 222");
        Glide.with(context)
                .load(appInfo.iconUrl)
                .asBitmap()
                .placeholder(R.drawable.default_app)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_app);
                        buildNotification(context, appInfo, bm);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap result, GlideAnimation<? super Bitmap> animation) {
                        buildNotification(context, appInfo, result);
                    }
                });

    }

    private static void buildNotification(Context context, AppInfo appInfo, Bitmap bitmap) {
        Log.d(TAG, "fireNotificationAd showNotificationWithBitmap222");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.notification.FireNotification");
        intent.putExtra("PCK_NAME", appInfo.id);
        // Request code 3016 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // PCK_NAME extra, so the broadcast carries the most recently shown package.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3016, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.default_app)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setContentTitle(appInfo.title)
                .setContentText(context.getResources().getText(R.string.new_app))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 3016 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(3016, notification);
    }

    public static void openStore(Context context, String packageName) {

        final SharedPreferences prefs = context.getSharedPreferences("openAppOnStore", Context.MODE_PRIVATE);
        // refresh the promoted app list; its first entry is stored for later calls
        CrossAppsTask task = new CrossAppsTask(new CrossAppsTask.AppsCallback() {

            @Override
            public void onAppsLoaded(List<AppInfo> list) {
                Log.d("tag", "list: " + list.size());
                if (list.size() > 0) {
                    prefs.edit().putString("APP_PCK", list.get(0).id).apply();
                }
            }
        }, context);
        // The task runs asynchronously, so the lookup below normally sees the package stored by an
        // earlier call, not by this one.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        String pckName = packageName;
        // An explicit package name wins. Otherwise the stored one is used, and if none has ever
        // been stored, a fixed package name is used.
        if (pckName == null) {
            pckName = prefs.getString("APP_PCK", null);
        }
        if(pckName==null){
            pckName = "com.multimedia.keypad.lock.screen";
        }

        StartActivity.openMarket(context, pckName);
    }

    public static void pulseView(View view) {
        // Shrinks the view to 85%, grows it to 110% and returns it to full size over 150 ms,
        // starting after a 100 ms delay.
        ObjectAnimator pulseAnimator = createPulseAnimator(view, 0.85f, 1.1f, 150);
        pulseAnimator.setStartDelay(100);
        pulseAnimator.start();
    }

    public static ObjectAnimator createPulseAnimator(View target, float pulseScale, float growScale, int duration) {
        // The keyframe fractions place the shrink at 27.5% of the duration and the growth at 69%.
        // With 150 ms, that is about 41 ms and 104 ms.
        Keyframe k0 = Keyframe.ofFloat(0, 1f);
        Keyframe k1 = Keyframe.ofFloat(0.275f, pulseScale);
        Keyframe k2 = Keyframe.ofFloat(0.69f, growScale);
        Keyframe k3 = Keyframe.ofFloat(1, 1f);

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);

        // The same keyframes drive scaleX and scaleY together, so the view scales uniformly around
        // its pivot.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY);
        scaleAnimator.setDuration(duration);

        return scaleAnimator;
    }
}
