package com.talsavia.ptsdk.core.processor;

import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;

/**
 * Callers fill mOriginalEvent and mMapping before calling doProcess.
 */
public abstract class BaseEventProcessor {
	public Object mObj;
	public int mArg0;
	public int mArg1;
	public GrapeOriginalEvent mOriginalEvent;
	public short[] mMapping;
	public abstract GrapeInputEvent doProcess();
}
