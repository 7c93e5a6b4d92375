/*
 * Turns the Android Auto media status broadcast into connect and disconnect callbacks. Callers
 * create it with a context, set a listener and call registerCarConnectionReceiver. Each
 * broadcast's status extra is then matched to one of two known values. The receiver object is
 * built inside the register method and kept in no field.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells the listener when the phone connects to or disconnects from Android Auto, from the media
 * status broadcast the Android Auto app sends.
 */
public class AndroidAutoConnectionDetector {

    private static final String ACTION_MEDIA_STATUS = "com.google.android.gms.car.media.STATUS";
    private static final String MEDIA_CONNECTION_STATUS = "media_connection_status";
    private static final String MEDIA_CONNECTED = "media_connected";
    private static final String MEDIA_DISCONNECTED = "media_disconnected";

    /**
     * Used both to register the receiver and to supply the system service it belongs to.
     */
    private final Context mContext;
    private OnCarConnectionStateListener mListener;

    public AndroidAutoConnectionDetector(Context context) {
        mContext = context;
    }

    public void setListener(OnCarConnectionStateListener listener) {
        mListener = listener;
    }

    /**
     * The broadcast comes from another app, so the receiver is registered as exported.
     */
    public void registerCarConnectionReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(MEDIA_CONNECTION_STATUS);
                // The listener is read again on every broadcast, so it can be set or replaced
                // after registering, and broadcasts that arrive while it is null are dropped.
                if (mListener == null) {
                    return;
                }
                // A missing extra or any other status value triggers neither callback.
                if (MEDIA_CONNECTED.equals(status)) {
                    mListener.onCarConnected();
                } else if (MEDIA_DISCONNECTED.equals(status)) {
                    mListener.onCarDisconnected();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MEDIA_STATUS);
        // API 33 and above take the overload with an export flag; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Both methods run from onReceive, on the thread the receiver is registered for.
     */
    public interface OnCarConnectionStateListener {
        void onCarConnected();

        void onCarDisconnected();
    }
}
