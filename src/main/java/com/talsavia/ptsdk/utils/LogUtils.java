/*
 * Collects logging helpers for tracing input events and data. initLogStat decides the debug state
 * from whether a file named debugco exists in external storage. It copies that state into
 * GrapeDebug.DEBUG and CountlyLoger.DEBUG, so GrapeLogger and CountlyLoger follow the same switch.
 * The printSimpleLog, printWarningLog, printErrorLog, motion, key and map methods write only while
 * the state is true, so they stay silent until initLogStat finds the file. The printEmptyLog
 * variants, print7, printBoolean and printString log at error level on every call.
 */
package com.talsavia.ptsdk.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talsavia.ptsdk.util.GrapeDebug;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ly.count.android.api.CountlyLoger;

/**
 * 日志工具类
 */
public class LogUtils {

    // Debug标志
	private static boolean mDebugable = false;
	
	/**
	 * The check is redone on each call, so creating or deleting the file takes effect the next
	 * time this runs; until the first call the state stays false.
	 */
	public static void initLogStat() {
		mDebugable = (new File(Environment.getExternalStorageDirectory() + "/debugco")).exists();
		
		// Keeps the two other debug flags in step with mDebugable so that all three switch
		// together.
		GrapeDebug.DEBUG = mDebugable;
		CountlyLoger.DEBUG = mDebugable;
	}
    
	public static void printEmptyLog() {
	    Log.e("XXXTestActivity", "!!!!!!!!!!!!--------");
	}
	
    public static void printEmptyLog1() {
        Log.e("XXXTestActivity", "!!!!!!!!!!!!--------1--");
    }
    
    public static void printEmptyLog2() {
        Log.e("XXXTestActivity", "!!!!!!!!!!!!--------2--");
    }

    public static void printEmptyLog3() {
        Log.e("XXXTestActivity", "!!!!!!!!!!!!--------3--");
    }
	
    /**
     * Joins the six values with commas after "--->"; for example 1, 2, true, 3, 4, 5 gives
     * "--->1,2,true,3,4,5".
     */
    public static void print7(int i, int j, boolean k, int l, int m, int n) {
        Log.e("XXXX777", "--->" + i + "," + j + "," + k + "," + l + "," + m + "," + n);
    }
    
    public static void printBoolean(boolean k) {
        Log.e("XXXTestActivity", "!!! boolean: " + k);
    }
    
	public static void printString(String k) {
	    Log.e("printString", k);
	}
    
	/**
	 * 打印简单的Log
	 * 
	 * @param tag
	 * @param str
	 */
	public static void printSimpleLog(String tag, String str) {
		if (mDebugable) {
			Log.i(tag, str);
		}
	}

	/**
	 * 打印警告信息
	 * 
	 * @param tag
	 * @param str
	 */
	public static void printWarningLog(String tag, String str) {
		if (mDebugable) {
			Log.w(tag, str);
		}
	}

	/**
	 * 打印错误信息
	 * 
	 * @param tag
	 * @param str
	 */
	public static void printErrorLog(String tag, String str) {
		if (mDebugable) {
			Log.e(tag, str);
		}
	}

	/**
	 * 打印Motion消息
	 * 
	 * @param tag
	 * @param ev
	 * @param view
	 */
	public static void printMotionEventLog(String tag, MotionEvent ev, TextView view) {
		if (mDebugable) {
			int id;
			// One line is appended per pointer, so an event with two pointers yields the header,
			// lines for Index=0 and Index=1, and the Ext line.
			int pointerCount = ev.getPointerCount();
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("Receive Motion: DeviceId=" + ev.getDeviceId() 
			        + "src="+ ev.getSource() + " ---------------\n");
			for (int i = 0; i < pointerCount; i++) {
				// The pointer id can differ from the index i once pointers are lifted out of
				// order, which is why both are printed.
				id = ev.getPointerId(i);
				strBuff.append("Index=" + i + 
						", id=" + id + 
						", x=" + ev.getX(i) + 
						", y=" + ev.getY(i) + 
						", pressure=" + ev.getPressure(i) + 
						"\n");
			}
			// getActionMasked drops the pointer-index bits, and getActionIndex reports that index
			// separately.
			strBuff.append("Ext: index=" + ev.getActionIndex() + ", action=" + ev.getActionMasked() + "\n-------------------------------\n");
			Log.i(tag, strBuff.toString());
			// The view is optional; with null, only the log is written.
			if (view != null) {
				view.setText(strBuff);
			}
		}
	}
	/**
	 * The NewApi lint check is suppressed for the pointer-property and axis calls below.
	 */
	@SuppressLint("NewApi")
  public static void printGenericMotionEventLog(String tag, MotionEvent ev, TextView view){
	  if(mDebugable){
	    MotionEvent.PointerProperties pro = new MotionEvent.PointerProperties();
	    // Reads the properties of pointer 0 only, so the event must hold at least one pointer; the
	    // ToolType shown comes from that pointer.
	    ev.getPointerProperties(0, pro);
	    Log.v(tag,"devid:"+ev.getDeviceId()+", src:"+ev.getSource()+", ToolType:"+pro.toolType+", Action:"+ev.getAction());
	    Log.v(tag,"Pointer Count:"+ev.getPointerCount());
	    // getAxisValue without an index reads the first pointer, so every axis line describes
	    // pointer 0.
	    Log.v(tag,"["+ev.getDeviceId()+"][X]:"+ev.getAxisValue(MotionEvent.AXIS_X)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][Y]:"+ev.getAxisValue(MotionEvent.AXIS_Y)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][Z]:"+ev.getAxisValue(MotionEvent.AXIS_Z)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][RZ]:"+ev.getAxisValue(MotionEvent.AXIS_RZ)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][HATX]:"+ev.getAxisValue(MotionEvent.AXIS_HAT_X)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][HATY]:"+ev.getAxisValue(MotionEvent.AXIS_HAT_Y)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][LTRIGGER]:"+ev.getAxisValue(MotionEvent.AXIS_LTRIGGER)+"|"+ev.getAction());
      Log.v(tag,"["+ev.getDeviceId()+"][RTRIGGER]:"+ev.getAxisValue(MotionEvent.AXIS_RTRIGGER)+"|"+ev.getAction());
      if (view != null) {
      	// Unlike the other print methods, this one puts a fixed label in the view instead of the
      	// logged values.
      	view.setText("---GenericMotionEvent---");
      }
	  }
	}

	/**
	 * 打印KeyEvent消息
	 * 
	 * @param tag
	 * @param ev
	 * @param view
	 */
	public static void printKeyEventLog(String tag, KeyEvent ev, TextView view) {
		if (mDebugable) {
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("Receive Key: DeviceID=" + ev.getDeviceId() 
					+ ", source=" + ev.getSource()
					+ ", KeyCode=" + ev.getKeyCode()
					+ ", ScanCode=" + ev.getScanCode()
					+ ", Action=" + ev.getAction());
			Log.i(tag, strBuff.toString());
			if (view != null) {
				view.setText(strBuff.toString());
			}
		}
	}

	public static void printHashMap(String tag, HashMap<Integer, Integer> map) {
		if (mDebugable) {
			int i = 0;
			// i only numbers entries as they are visited; HashMap iteration order is unspecified,
			// so the same keys may be listed in a different order after the map changes.
			Set<Map.Entry<Integer, Integer>> set = map.entrySet();
			Iterator<Map.Entry<Integer, Integer>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Integer>entry = iter.next();
				Log.i(tag, "[" + i + "]: " 
						+ entry.getKey() + " -> "
						+ entry.getValue());
				i++;
			}
			// The separator line closes every dump, including the dump of an empty map.
			Log.i(tag, "-------------------------");
		}
	}

	
}
