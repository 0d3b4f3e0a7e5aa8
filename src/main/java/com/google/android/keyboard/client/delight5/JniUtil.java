/*
 * Declares one static native init call taking serialized configuration and two flags.
 */
package com.google.android.keyboard.client.delight5;

public final class JniUtil {
  public static native int init(byte[] serializedClientConfig, boolean isProduction, boolean isEncrypted);
}
