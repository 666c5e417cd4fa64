/*
 * Reacts to a gamepad being connected or removed. It posts a toast through GlobalData.mUIHandler,
 * so the toast shows on that handler's thread, then passes the current gamepad count to the menu
 * controller. Both GlobalData fields must be set before any device change arrives, or these
 * callbacks throw NullPointerException.
 */
package com.talsavia.ptsdk.core.device;

import android.os.Message;

import com.talsavia.ptsdk.core.UIHandler;
import com.talsavia.ptsdk.core.common.GlobalData;

public class DeviceNotifyListener implements InputDeviceManager.InputDeviceListener {
    
    public static final int MAGIC_KEY = 2990;
    
    @Override
    public void onInputDeviceAdded() {
        // Message.obtain takes a pooled message; once sent, it belongs to the queue and must not
        // be reused.
        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_SHOW_TOAST;
        msg.obj = "新手柄已连接";
        GlobalData.mUIHandler.sendMessage(msg);
        
        // 2: gamepad count changed
        GlobalData.mGrapeMenuControler.dealOperation(2, InputDeviceManager.getInstance().getGamepadCount());
        
    }

    @Override
    public void onInputDeviceRemoved() {
        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_SHOW_TOAST;
        msg.obj = "手柄已拔出";
        GlobalData.mUIHandler.sendMessage(msg);
        
        GlobalData.mGrapeMenuControler.dealOperation(2, InputDeviceManager.getInstance().getGamepadCount());
        
    }

    @Override
    public int magicKey() {
        return MAGIC_KEY;
    }

   
}
