/*
 * Listens for connectivity-change broadcasts and reports connectivity to a listener. When no
 * active network exists it reports false at once. When one exists it probes a URL on a background
 * thread with a one-second connect timeout and posts the probe result back through a Handler on
 * the thread that took the broadcast. The listener thus hears whether the probe connected, not
 * merely that a network is up. register and unregister track a flag so repeated calls do nothing.
 */
package c.d.e.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.net.URL;
import java.net.URLConnection;

public class NetworkMonitor extends BroadcastReceiver {
    private boolean registered;
    private ConnectivityListener listener;
    public NetworkMonitor(ConnectivityListener listener) {
        this.listener = listener;
    }
    /**
     * Synchronized only while choosing the path and starting the thread; the probe and its result
     * run later, so results from broadcasts in quick succession can arrive in any order.
     */
    private synchronized void dispatchConnectivity(boolean connected) {
        try {
            if (connected) {
                // Created on the calling thread, so the result is delivered back on that thread's
                // looper.
                Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This local connected shadows the parameter and holds the probe
                            // result, which can be false even though a network was reported.
                            final boolean connected = isReachable(api.request.BackendSetting.url("https://www.google.com"), 1000);
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        if (listener != null) {
                                            listener.onConnectivityChanged(connected);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                if (listener != null) {
                    listener.onConnectivityChanged(connected);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a connection opens within timeout milliseconds. Any exception,
     * including a malformed URL, gives false, and no read timeout is set.
     */
    private boolean isReachable(String hostname, int timeout) {
        boolean reachable = false;
        try {
            URL url = new URL(hostname);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.connect();
            reachable = true;
        } catch (Exception e) {
            reachable = false;
            e.printStackTrace();
        }
        return reachable;
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network still connecting counts as connected here, which leads to the reachability
        // probe.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void register(Context context) {
        try {
            // The flag makes a second register a no-op instead of a second registration.
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, filter);
                registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister(Context context) {
        try {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReceive(Context context, Intent intent) {
        try {
            boolean connected = isNetworkConnected(context);
            dispatchConnectivity(connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }
}
