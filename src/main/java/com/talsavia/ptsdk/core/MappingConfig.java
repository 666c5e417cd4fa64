/*
 * Pairs a mapping's short parameter array with the BaseEventProcessor that uses it; the empty
 * constructor leaves both null.
 */
package com.talsavia.ptsdk.core;

import com.talsavia.ptsdk.core.processor.BaseEventProcessor;

public class MappingConfig {
	
	public static int MAX_CONFIG_PARAMS_COUNT = 10;
	
	public short[] mMappingParams;
	
	public BaseEventProcessor mBaseEventProcessor;
	
	public MappingConfig() {}
	
	public MappingConfig(short[] params, BaseEventProcessor processor) {
		mMappingParams = params;
		mBaseEventProcessor = processor;
	}
}
