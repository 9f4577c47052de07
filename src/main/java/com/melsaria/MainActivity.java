/*
 * Hosts the app's Flutter screen and is the only place here that starts or stops SecurityService,
 * sending it the connect or disconnect action through startService. onCreate first shows a splash,
 * chosen by Android version, and then registers the generated plugins with a newly built engine.
 * It then opens the "adblock" channel on the engine held in l.b and answers "integrity" with
 * success(null). When another activity returns to it with request code 1234 and RESULT_OK, it
 * starts the service.
 */
package com.melsaria;

import D.c_2;

import J1.e;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import d2.d_2;

import io.flutter.plugin.platform.m_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

import u0.i_2;

public final class MainActivity extends d_2  {

  /**
   * Static, so each onCreate replaces the channel that any earlier activity instance set up.
   */
  public static e methodChannel;
  public final String channelName="adblock";

    public final void startSecurityService(Context context) {
    Log.d("Test", "startSecurityService");

        // The context is used only to build the Intent; SecurityService.onStartCommand routes the
        // request by its action string.
        startService(new Intent(context, SecurityService.class).setAction(SecurityService.ACTION_CONNECT));
    }

    public final void stopSecurityService(Context context) {
    Log.d("Test", "stopSecurityService");
        startService(new Intent(context, SecurityService.class).setAction(SecurityService.ACTION_DISCONNECT));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 1234 leads to real work here; codes 1235 and 1236 just print their number.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            startSecurityService(this);
        } else if (requestCode == 1235 && resultCode == RESULT_OK) {
            System.out.print("1235");
        } else if (requestCode == 1236 && resultCode == RESULT_OK) {
            System.out.print("1236");
        }
    }

    @Override
public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    i_2 splash;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        splash = new c_2(this); // Android 12 이상 전용
    } else {
        splash = new i_2(this, 1); // 구버전 호환용
    }
    splash.x();

    m_2 platformViewRegistry = new m_2();
    e2.c_2 engine = new e2.c_2(this, null, platformViewRegistry, true, false);
    GeneratedPluginRegistrant.registerWith(engine);

    // checkNotNull throws NullPointerException if l.b has not been set by the time this runs.
    final e2.c_2 flutterEngine = l.b;
    Intrinsics.checkNotNull(flutterEngine);

    i_2 messenger = flutterEngine.c.o;
    methodChannel = new e(messenger, channelName);
    // Every method name other than "integrity" gets notImplemented.
    methodChannel.J((call, result) -> {
        if (call.method.equals("integrity")) {
            result.success(null);
        } else {
            result.notImplemented();
        }
    });
}

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("Test", "onResume");
    }


}
