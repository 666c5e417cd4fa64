/*
 * Turns messages sent from any thread into short toasts on the thread that built the handler;
 * MSG_SHOW_TOAST carries the text in obj.
 */
package com.talsavia.ptsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class UIHandler extends Handler {
    private static final String TAG = "UIHandler";
    
    public static final int MSG_SHOW_TOAST = 1;
    
    private Context mContext;
    
    /**
     * Handler's implicit no-argument constructor binds to the calling thread's Looper and throws
     * if that thread has none.
     */
    public UIHandler(Context c){
        mContext = c;
    }
    
    private void showToast(String s){
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void handleMessage(Message msg){
        switch(msg.what){
        case MSG_SHOW_TOAST:
            // obj must hold a String, or this cast throws.
            showToast((String)msg.obj);
            break;
        default:
            break;
        }
    }

}
