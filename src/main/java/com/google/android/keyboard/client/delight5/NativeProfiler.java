/*
 * Declares one static native call taking a serialized signals configuration.
 */
package com.google.android.keyboard.client.delight5;

public final class NativeProfiler {
  public static native void initializeProfilingSignalsNative(byte[] signalsConfig);
}
