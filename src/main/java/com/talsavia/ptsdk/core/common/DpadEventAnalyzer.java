/*
 * Declares only a logging tag constant.
 */
package com.talsavia.ptsdk.core.common;

public class DpadEventAnalyzer{
    public static final String TAG = "DpadEventAnalyer";
}
