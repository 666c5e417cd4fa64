/*
 * Builds synthetic touch, key and joystick events whose device id is -2. The multi-touch path
 * keeps static state shared by all callers: five PointStat slots and a count of active ones. Each
 * createMutilTouchEvent call updates the slot for one caller id and returns an event carrying
 * every active pointer, sometimes preceded or followed by a MOVE event with the other pointers
 * shifted by one pixel. A slot is freed by setting its mId to -1 after an UP has been reported.
 * Pointer ids in the emitted events are slot indices, not caller ids.
 */
package com.talsavia.ptsdk.core;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.talsavia.ptsdk.utils.LogUtils;

@SuppressLint("NewApi")
public class InputEventBuilder {

	private static final String TAG = "InputEventBuilder";
		
	// 我们认为只有PTSDK产生的InputEvent，其InputDevice的ID才等于-2
	public static final int PTSDK_EVENT_DEVICE_ID = -2;
	
	/**
	 * Caps the number of simultaneous fingers, and so the pointer ids 0 to 4 used in emitted
	 * events.
	 */
	private static final int MAX_POINT_COUNT = 5;
	
	/**
	 * Slots are created on demand and never set back to null; a free slot is marked by mId == -1.
	 */
	private static PointStat[] mPoints = new PointStat[MAX_POINT_COUNT];
	
	/**
	 * Equals the number of non-null slots whose mId is not -1, once each call has finished its
	 * cleanup.
	 */
	private static int mCurPointsCount = 0;	
	private static int mLastStat = MotionEvent.ACTION_UP;
	
	/**
	 * Last known position and action for one caller id; the action is kept so UP points can be
	 * freed after reporting.
	 */
	private static class PointStat {
		public int mId;
		public int mX;
		public int mY;
		public int mAction;
		
		public PointStat(int id, int x, int y, int action) {
			this.mId = id;
			this.mX = x;
			this.mY = y;
			this.mAction = action;
		}
		
		public void setData(int id, int x, int y, int action) {
			this.mId = id;
			this.mX = x;
			this.mY = y;
			this.mAction = action;
		}
	}
	
	/**
	 * 创建触屏MotionEvent
	 */
	public static MotionEvent createTouchEvent(int x, int y, int action) {
		// Both times are the current uptime, so each event looks like a fresh gesture with one
		// finger, pointer id 0, and an input source of 0.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int metaState = 0;
		float pressure = 0.5f;
		float size = 0;
		float xPrecision = 1.0f;
		float yPrecision = 1.0f;
		int deviceId = PTSDK_EVENT_DEVICE_ID;
		int edgeFlags = 0;
		int buttonState = 0;
		int inputSrcType = 0;
		int flags = 0;
		
		PointerProperties pp = new PointerProperties();
		pp.id = 0;
		pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
		PointerProperties[] pparams = new PointerProperties[]{
				pp
		};
		
		PointerCoords pc = new PointerCoords();	
		pc.pressure = pressure;
		pc.size = size;
		pc.x = x;
		pc.y = y;
		PointerCoords[] pcargs = new PointerCoords[] { 
				pc
		};
		
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 
				1, pparams, pcargs, metaState, buttonState, 
				xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);
		
		return event;
	}
	
	/**
	 * 模拟多点触控，最关键的部分，确保每次返回的都是含有完整的多触点的数据
	 * 
	 * @param id
	 * @param x
	 * @param y
	 * @param newAction
	 * @return
	 */
	public static MotionEvent[] createMutilTouchEvent(int id, int x, int y, int newAction) {		
		// With all five slots busy, only ids that are already tracked are accepted, so events from
		// a sixth finger get null.
		if (mCurPointsCount > MAX_POINT_COUNT) {
			return null;
		} else if (mCurPointsCount == MAX_POINT_COUNT) {
			// find whether this point should be processed?
			int i = 0;
			for (i = 0; i < mPoints.length; i++) {
				if (mPoints[i] != null && mPoints[i].mId == id) {
					break;
				}
			}
			
			if (i == mPoints.length) {
				return null;
			}
		}
		
		int realAction = newAction;
		
		LogUtils.printSimpleLog(TAG, "mCurPointCount=" + mCurPointsCount + ", newAction=" + realAction);
		
		// 最后一点 UP 特殊处理
		if (mCurPointsCount == 1 && realAction == MotionEvent.ACTION_UP) {
			MotionEvent[] singleEvent = new MotionEvent[1];
			singleEvent[0] = createMutilTouchUpEvent(id, x, y, realAction);
			mCurPointsCount = 0;
			for (PointStat point : mPoints) {
				if (point != null) {
					point.mId = -1;
				}
			}
			return singleEvent;
		}
		
		// 寻找mPoints中有没有这个触点
		int i = 0;
		// Leaves i at the slot holding id, or at MAX_POINT_COUNT if none does.
		for (i = 0; i < mPoints.length; i++) {
			if (mPoints[i] != null && mPoints[i].mId == id) {
				break;
			}
		}
		
		if (i == MAX_POINT_COUNT) { // 当前按下的点在list中不存在
			// A new id takes the first null or freed slot by index; for example, with slots 0 and
			// 2 active and slot 1 freed, it lands in slot 1.
			for (i = 0; i < mPoints.length; i++) {
				if (mPoints[i] == null) { // null指针，总共5个
					mPoints[i] = new PointStat(id, x, y, realAction);
					mCurPointsCount++;
					break;
				} else if (mPoints[i].mId == -1) { // 其中一个点存在，但ID值为-1，此处赋值ID和点的坐标
					mPoints[i].setData(id, x, y, realAction);
					mCurPointsCount++;
					break;
				}
			}
		} else { // 已经存在相同ID的点，即当前点已按下，正在移动
			mPoints[i].setData(id, x, y, realAction);
		}

		// Sized by the count that still includes a point being lifted now, because UP slots are
		// cleared only after the events are built.
		PointerProperties[] properties = new PointerProperties[mCurPointsCount];
		PointerCoords[] coords = new PointerCoords[mCurPointsCount];
		
		// 其余触点坐标稍微偏移，用于额外报一个MOVE事件
		PointerProperties[] active_properties = new PointerProperties[mCurPointsCount];
		PointerCoords[] active_coords = new PointerCoords[mCurPointsCount];
		
		// 确保完整的多触点事件
		int count = 0;
		int active_count = 0;
		// Slots are filled from the lowest index, so null slots only follow created ones, and the
		// loop stops at count before it reaches them.
		for (i = 0; i < MAX_POINT_COUNT; i++) {
			if (count == mCurPointsCount) {
				break;
			}
			
			if (mPoints[i].mId == -1) {
				continue;
			}
						
			properties[count] = new PointerProperties();
			// Using the slot index keeps one finger's pointer id stable for as long as it stays
			// down.
			properties[count].id = i; // 传入ID的绝对值
			properties[count].toolType = MotionEvent.TOOL_TYPE_FINGER;
			
			coords[count] = new PointerCoords();
			coords[count].pressure = 0.5f;
			coords[count].size = 0;
			coords[count].x = mPoints[i].mX;
			coords[count].y = mPoints[i].mY;
			count++;
			
			// The extra MOVE holds every other active pointer, and also the current one when the
			// action is MOVE.
			if (mPoints[i].mId != id || realAction == MotionEvent.ACTION_MOVE) {
				active_properties[active_count] = new PointerProperties();
				active_properties[active_count].id = i; // 传入ID的绝对值
				active_properties[active_count].toolType = MotionEvent.TOOL_TYPE_FINGER;
				
				active_coords[active_count] = new PointerCoords();
				active_coords[active_count].pressure = 0.5f;
				active_coords[active_count].size = 0;
				active_coords[active_count].x = mPoints[i].mX + 1; // 稍稍偏移一点
				active_coords[active_count].y = mPoints[i].mY + 1;
				active_count++;
			}
		}
		
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int metaState = 0;
		float xPrecision = 1.0f;
		float yPrecision = 1.0f;
		int deviceId = PTSDK_EVENT_DEVICE_ID;
		int edgeFlags = 0;
		int buttonState = 0;
		int inputSrcType = 0;
		int flags = 0;
		
		int actionCode = 0;
		// UP becomes POINTER_UP with the pointer's position among active points in the high bits.
		// For example, with slots 0, 2 and 3 active and the id in slot 3 lifting, the index is 2,
		// so the action is 6 | (2 << 8) = 518. DOWN becomes POINTER_DOWN only when another point
		// is active; anything else becomes MOVE.
		if (newAction == MotionEvent.ACTION_UP) {
			// The relative index matches this pointer's position in the properties array built
			// above.
			int pointIndex = getPointIndexByCode(id); // 传入ID的相对值，即0~4范围
			actionCode = MotionEvent.ACTION_POINTER_UP | (pointIndex << MotionEvent.ACTION_POINTER_ID_SHIFT);
		} else if (newAction == MotionEvent.ACTION_DOWN) {
			if (mCurPointsCount > 1) {
				int pointIndex = getPointIndexByCode(id); // 传入ID的相对值，即0~4范围
				actionCode = MotionEvent.ACTION_POINTER_DOWN | (pointIndex << MotionEvent.ACTION_POINTER_ID_SHIFT);
			} else {
				actionCode = MotionEvent.ACTION_DOWN;
			}
		} else {
			actionCode = MotionEvent.ACTION_MOVE;
		}
		
		MotionEvent actualEvent = MotionEvent.obtain(downTime, eventTime, actionCode, 
				mCurPointsCount, properties, coords, metaState, buttonState, 
				xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);
		
		MotionEvent activeEvent = null; // 用于事件最后有手指移上的情况
		int action = actionCode & MotionEvent.ACTION_MASK;
		// The shifted MOVE is only built for pointer up or down, and only when at least one other
		// pointer is included.
		if (action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_POINTER_DOWN) {
			if (active_count != 0) {
				activeEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 
						active_count, active_properties, active_coords, metaState, buttonState, 
						xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);
			}
		}
		
		// 处理抬起的点，清空mPoints[]中的点
		for (PointStat point : mPoints) {
			if (point != null && point.mId != -1) {
				if (point.mAction == MotionEvent.ACTION_UP) {
					point.mId = -1;
					point.mAction = MotionEvent.ACTION_UP;
					mCurPointsCount --;
				}
			}
		}
		
		i = 0;
		StringBuffer buffer = new StringBuffer();
		for (PointStat point : mPoints) {
			if (point != null) {
				buffer.append("PointStat[" + i + "]: Id=" + point.mId 
						+ ", Action=" + point.mAction + " ||| ");
			}
			i++;
		}
		LogUtils.printSimpleLog(TAG, "Reported, TotalAction:" + actionCode
				+ ", Count:" + mCurPointsCount
				+ ", " + buffer.toString());
		
		// For POINTER_UP, the real event comes first and the MOVE second; for POINTER_DOWN, the
		// MOVE comes first and the real event second.
		int realCount = activeEvent == null ? 1 : 2;
		MotionEvent[] events = new MotionEvent[realCount];
		if (realCount == 1) {
			events[0] = actualEvent;
			
		} else {
			if (action == MotionEvent.ACTION_POINTER_UP) {
				events[0] = actualEvent;
				events[1] = activeEvent;
				
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) { // 先上旧点，再下新点
				events[1] = actualEvent;
				events[0] = activeEvent;
			}
		}
		
		return events;
	}
	
	// 最后一个触点抬起
	private static MotionEvent createMutilTouchUpEvent(int id, int x, int y, int action) {
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int metaState = 0;
		float pressure = 0.5f;
		float size = 0;
		float xPrecision = 1.0f;
		float yPrecision = 1.0f;
		int deviceId = PTSDK_EVENT_DEVICE_ID;
		int edgeFlags = 0;
		int buttonState = 0;
		int inputSrcType = 0;
		int flags = 0;
		
		PointerProperties pp = new PointerProperties();
		pp.id = getPointAbsIndexByCode(id);
		pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
		PointerProperties[] pparams = new PointerProperties[]{
				pp
		};
		
		PointerCoords pc = new PointerCoords();	
		pc.pressure = pressure;
		pc.size = size;
		pc.x = x;
		pc.y = y;
		PointerCoords[] pcargs = new PointerCoords[] { 
				pc
		};
		
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 
				1, pparams, pcargs, metaState, buttonState, 
				xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);
		
		LogUtils.printSimpleLog(TAG, "All Points UP !!");
		
		return event;
	}
	
	// 获取多点触控数组mPoints中有效点的相对索引
	private static int getPointIndexByCode(int srcId) {
		int index = 0;
		for (int i = 0; i < MAX_POINT_COUNT; i++) {
			if (mPoints[i] == null || mPoints[i].mId == -1) {
				continue;
			}
						
			if (srcId == mPoints[i].mId) {
				break;
			}
			
			index++;
		}
		
		return index;
	}
	
	// 获取多点触控数组mPoints中有效点的绝对索引，找不到时返回0
	private static int getPointAbsIndexByCode(int srcId) {
		int index = 0;
		for (index = 0; index < MAX_POINT_COUNT; index++) {
			if (mPoints[index] == null) {
				continue;
			}
			
			if (srcId == mPoints[index].mId) {
				return index;
			}
		}
		
		return 0;
	}
	
	/**
	 * 创建KeyEvent
	 * 
	 * @param keyCode
	 * @param keyAction
	 * @return
	 */
	public static KeyEvent createKeyEvent(int keyCode, int keyAction) {
		// Repeat count, meta state and scan code are 0, and both timestamps are the current
		// uptime.
		return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				keyAction, keyCode, 0, 0, PTSDK_EVENT_DEVICE_ID, 0);
	}
	
	/**
	 * 利用创建KeyEvent，设置deviceId
	 * 
	 * @param deviceId
	 * @param keyCode
	 * @param keyAction
	 * @return
	 */
	public static KeyEvent createKeyEvent(int deviceId, int keyCode, int keyAction) {
		return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				keyAction, keyCode, 0, 0, deviceId, 0);
	}
	
	// 此函数 用来 对  KeyEvent 的 keycode 值 进行转化
	public static KeyEvent changeKeyEventKeyCode( KeyEvent source, int targetCode){
		// Only the source's action is kept; the timestamps are new, the device id becomes -2, and
		// repeat and meta state are reset to 0.
		return createKeyEvent(targetCode, source.getAction() );
	}
	
	public static MotionEvent changeMotionEventAxisCode( MotionEvent source, int axisCode ){
		// Copies the action and the primary X and Y of the source into a fresh one-finger event
		// with device id -2 and source 0; pressure keeps the PointerCoords default.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int metaState = 0;
		float size = 0;
		float xPrecision = 1.0f;
		float yPrecision = 1.0f;
		int deviceId = PTSDK_EVENT_DEVICE_ID;
		int edgeFlags = 0;
		int buttonState = 0;
		int inputSrcType = 0x00000000;
		int flags = 0;
		
		PointerProperties pp = new PointerProperties();
		pp.id = 0;
		pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
		PointerProperties[] pparams = new PointerProperties[]{
				pp
		};
		
		PointerCoords pc = new PointerCoords();	
		pc.size = size;
		pc.x = source.getX();
		pc.y = source.getY();
		PointerCoords[] pcargs = new PointerCoords[] { 
				pc
		};
		
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, source.getAction(), 
				1, pparams, pcargs, metaState, buttonState, 
				xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);

		return event;
	}
	
	/* create motion event */
	public static MotionEvent createMotionEvent(PointerCoords pointerCorrds) {
		// Places the caller's coordinates, including any axis values set on them, into a
		// one-pointer MOVE whose source is SOURCE_JOYSTICK.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		int metaState = 0;
		float xPrecision = 1.0f;
		float yPrecision = 1.0f;
		int deviceId = PTSDK_EVENT_DEVICE_ID;
		int edgeFlags = 0;
		int buttonState = 0;
		int inputSrcType = InputDevice.SOURCE_JOYSTICK;
		int flags = 0;
		int action = MotionEvent.ACTION_MOVE;
		int pointCount = 1;
		
		PointerProperties property = new PointerProperties();
		property.id = 0;
		property.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		PointerProperties[] propertyParams = new PointerProperties[]{property};
		PointerCoords[] coordParams = new PointerCoords[]{pointerCorrds};
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 
				pointCount, propertyParams, coordParams, metaState, buttonState, 
				xPrecision, yPrecision, deviceId, edgeFlags, inputSrcType, flags);
		
		return event;
	}
}
