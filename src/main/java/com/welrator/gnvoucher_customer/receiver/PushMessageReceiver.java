/*
 * Hands push broadcasts to the registered listener, which must be a CallListActivity. Only kind
 * "9010" calls its onCallListPushReceived.
 */
package com.welrator.gnvoucher_customer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrator.gnvoucher_customer.activity.CallListActivity;

public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * While null, every push broadcast is ignored.
     */
    public PushListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 1. 푸시 수신 시, 어떤 흐름으로 처리 할 것인가?
        if (true == "com.welrator.gnvoucher_customer.PUSH_MESSAGE".equals(intent.getAction()))
        {
            if (null != listener)
            {
                // Any PushListener that is not a CallListActivity makes this cast throw
                // ClassCastException.
                CallListActivity activity = (CallListActivity) listener;
                // Matches the kind that also raises a notification in the messaging service.
                if (true == "9010".equals(intent.getStringExtra("kind")))
                {
                    activity.onCallListPushReceived();
                }
            }
        }
    }

    //----------------------------------------
    // Listener
    //----------------------------------------
    public interface PushListener
    {
    }
}
