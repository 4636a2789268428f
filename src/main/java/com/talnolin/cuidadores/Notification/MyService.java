/*
 * Polls connectivity from a started service. A Handler loop is started or restarted by
 * onStartCommand and cancelled by onDestroy; it checks the active network about once a second and
 * broadcasts the answer with the extra online_status. The Handler and the self-posting Runnable
 * are the only shared state.
 */
package com.talnolin.cuidadores.Notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * Started service that broadcasts the connectivity state about once a second until it is
 * destroyed.
 */
public class MyService extends Service {
    public Handler handler = new Handler();


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ContentValues", "onCreate: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implement");
    }

    public final Runnable periodicUpdate = new Runnable() {

        // Example: at elapsedRealtime 12345 ms the delay is 1000 - 345 = 655 ms, so the next tick
        // lands at 13000 and ticks stay on whole seconds instead of drifting.
        @Override
        public void run() {

            // Reschedule on the next full second
            handler.postDelayed(periodicUpdate, 1000 - SystemClock.elapsedRealtime() % 1000);


            Intent in = new Intent();
            in.setAction("You are currently offline");
            // Concatenating with an empty string yields "true" or "false", the exact text a
            // receiver has to compare against.
            in.putExtra("online_status", "" + isOnline(MyService.this));
            sendBroadcast(in);
        }
    };


    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeated start replaces the running loop instead of adding a second one.
        handler.removeCallbacks(periodicUpdate);
        handler.post(periodicUpdate);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(periodicUpdate);
        super.onDestroy();
    }

    public boolean isOnline(Context c) {
        ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        } else return true;
    }


}
