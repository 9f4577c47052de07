/*
 * Runs the block-list filter as a VPN service, driven entirely by the action on each start intent.
 * onStartCommand starts, restarts or stops a SecurityFilter thread kept in a static field, and
 * posts an ongoing notification when it starts. Starting reads a block list from an internal file
 * and falls back to a bundled raw resource when that text is too short. Stopping interrupts the
 * thread, waits briefly and clears the field. A non-null field is what stops onStartCommand from
 * creating a second thread.
 */
package com.melsaria;

import D.a_2;

import E.b_2;

import kotlin.jvm.internal.Intrinsics;

import O.c_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.viliussutkus89.android.tmpfile.Tmpfile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import v.f_2;
import v.j_2;
import v.k_2;
import v.u_2;
import v.v_2;

public final class SecurityService extends VpnService implements Handler.Callback {
    public final ArrayList actions = new ArrayList();
    public final HashMap pendingByKey = new HashMap();
    public final c_2 running = new c_2();
    public final c_2 stopLock = new c_2();
    /**
     * Non-null from startSecurityFilter until stopSecurityFilter. Being static, it is shared by
     * the static stop method and every service instance.
     */
    public static SecurityFilter securityFilter;

    /**
     * Can be called when no thread exists; it then only clears the field. join waits at most 2,000
     * ms, and a thread still alive after that is only logged before the reference is dropped.
     */
    public static void stopSecurityFilter() {
        Log.d("Test", "Stopping SecurityFilter thread");

        SecurityFilter t = securityFilter;
        if (t != null) {
            Log.d("Test", "Really stopping the thread");
            t.interrupt();
            try {
                t.join(2_000L);
                if (t.isAlive()) {
                    Log.w("Test", "Thread did not stop in time");
                }
            } catch (InterruptedException e) {
                Log.e("Test", "Interrupted while waiting for thread to stop", e);
            }
        }
        securityFilter = null;           // 레퍼런스 해제
        Log.d("Test", "Done");
    }


    /**
     * Overwrites securityFilter without checking it, so callers stop any earlier thread first, as
     * onStartCommand does for an update.
     */
    public final void startSecurityFilter() {
        Log.d("Test", "Starting SecurityFilter thread");
        String blockListText = "";
        try {
            // Any exception here, including a missing file, leaves blockListText empty, and the
            // length check below then uses the raw fallback.
            FileInputStream inputStream = openFileInput("oisd_big.txt");

            StringBuilder stringBuilder = new StringBuilder();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            inputStream.close();

            blockListText = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
                blockListText ="";
        }

        String external = "";

        Log.d("Test", "내부 저장소 파일 읽기");
        // 100자 미만이면 raw 리소스에서 읽기
        if (blockListText.length() < 100) {
            // For example, a missing file gives length 0 and a 99-character file falls back, while
            // a file of 100 characters or more is kept.
            String raw = null;
            InputStream rawStream = getResources().openRawResource(R.raw.oisd_small);
            BufferedReader rawReader = new BufferedReader(new InputStreamReader(rawStream));
            StringBuilder rawBuilder = new StringBuilder();
            try {
                String rawLine;
                while ((rawLine = rawReader.readLine()) != null) {
                    rawBuilder.append(rawLine).append('\n');
                }
                raw = rawBuilder.toString();
                rawReader.close();
            } catch (IOException e) {
                // 읽기에 실패하면 raw 는 null 로 남는다
            }
            // If the raw read failed, raw is still null here and checkNotNull throws instead of
            // starting a filter with no list.
            Intrinsics.checkNotNull(raw);
            blockListText = raw;
            Log.d("Test", "Raw 파일 읽기");
        }

        String adter = null;
        InputStream adterStream = getResources().openRawResource(R.raw.adter_list);
        BufferedReader adterReader = new BufferedReader(new InputStreamReader(adterStream));
        StringBuilder adterBuilder = new StringBuilder();
        try {
            String adterLine;
            while ((adterLine = adterReader.readLine()) != null) {
                adterBuilder.append(adterLine).append('\n');
            }
            adter = adterBuilder.toString();
            adterReader.close();
        } catch (IOException e) {
            // 읽기에 실패하면 adter 는 null 로 남는다
        }
        Intrinsics.checkNotNull(adter);
        Log.d("Test", "Additional: " + adter);
        // The field is set before start() so that stopSecurityFilter can reach the thread as soon
        // as it is running.
        securityFilter = new SecurityFilter(this, blockListText, external);


        securityFilter.start();

        // 실행 중 플래그를 켠다
        if (!running.k) {
            running.k = true;
            synchronized (running) {}
        }
    }

    public final void showForegroundNotification() {
        PendingIntent pIntent = null;
        ArrayList actionList=new ArrayList();
        String CHANNEL_ID = "https_guard";
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        pIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        // Access SharedPreferences
        SharedPreferences preferences = getSharedPreferences("main", Context.MODE_PRIVATE);
        // Both flags default to true when the key has never been written, so a fresh install shows
        // "yes" for both.
        boolean isSecure = preferences.getBoolean("isSecure", true);
        boolean isAdblock = preferences.getBoolean("isAdblock", true);

        j_2 bigTextStyle = new j_2();
        // With isSecure true and isAdblock false, this reads as: protecting text, yes text, a
        // comma, ads-blocking text, no text.
        bigTextStyle.b = k_2.b(this.getString(R.string.str_protecting) + ' '
                        + (isSecure ? this.getString(R.string.str_use_yes) : this.getString(R.string.str_use_no)) + ", "
                        + this.getString(R.string.str_ads_blocking) + ' '
                        + (isAdblock ? this.getString(R.string.str_use_yes) : this.getString(R.string.str_use_no)));

        k_2 builder = new k_2(this, CHANNEL_ID);
        builder.p.icon = R.drawable.ic_launcher_foreground;  // small icon
        builder.e(bigTextStyle);        // 큰 텍스트 style
        builder.e = k_2.b(this.getString(R.string.append_title));
        builder.g = pIntent;

        for (Object o : actionList) {
            if (o != null) {
                builder.b.add((f_2) o);
            }
        }

        builder.c(Notification.FLAG_ONGOING_EVENT);

        // From Android 11 (API R) the built notification goes to a_2.s. Older versions call
        // startForeground directly with notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            a_2.s(this, builder.a());
        } else {
            startForeground(1, builder.a());
        }
    }


    @Override
    public final void onCreate() {
        // The temp-file library is pointed at the cache directory before any start command can
        // arrive.
        Tmpfile.init(getApplicationContext().getCacheDir());
        // Notification channels exist only from Android 8 (API O), so older versions skip creating
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v_2 nm = new v_2(this);
            b_2.m();
            NotificationChannel ch = b_2.d();
            u_2.a(nm.a, ch);
        }
        Log.d("Test", "Service Created");
    }

    @Override
    public final void onDestroy() {
        Log.d("Test", "onDestroy");
        // Ensures the filter thread does not outlive the service.
        stopSecurityFilter();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Test", "onStart");
        // A sticky restart can deliver a null intent. That gives a null action, which falls into
        // the stop branch below.
        String action = intent != null ? intent.getAction() : null;

        if (Intrinsics.areEqual(action, ACTION_CONNECT)) {
            Log.d("Test", "connecting");
            // A repeated connect while a thread exists returns at once, without a second thread or
            // notification.
            if (securityFilter != null) return Service.START_STICKY;
            startSecurityFilter();
            showForegroundNotification();
            return Service.START_STICKY;

        } else if (Intrinsics.areEqual(action, ACTION_UPDATE)) {
            Log.d("Test", "update");
            // The old thread must be stopped before the restart, because startSecurityFilter
            // replaces the static reference.
            stopSecurityFilter();
            startSecurityFilter();
            showForegroundNotification();
            return Service.START_STICKY;

        } else {
            // Disconnect and any unknown action stop the filter and the service, and ask the system
            // not to recreate it.
            stopSecurityFilter();
            // Passing true also removes the notification posted for the foreground service.
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Returning false leaves every message to the Handler's own handleMessage.
        return false;
    }


    /**
     * MainActivity sends these action strings; onStartCommand compares them with
     * Intrinsics.areEqual.
     */
    public static final String ACTION_DISCONNECT = "com.melsaria.STOP";
    public static final String ACTION_CONNECT = "com.melsaria.START";
    public static final String ACTION_UPDATE = "com.melsaria.UPDATE";
}
