/*
 * The create call returns a long token built from a serialized configuration. Every other call
 * takes that token as its last argument, with text, spans and filters passed as byte arrays.
 */
package com.google.android.keyboard.client.delight5;

public final class LanguageIdentifier {
  public static native long createLanguageIdentifierNative(byte[] serializedClientConfig);

  public static native void releaseLanguageIdentifierNative(long identifierToken);

  public static native byte[] identifyLanguageNative(byte[] text, long identifierToken);

  public static native byte[] identifyLanguagesNative(byte[] serializedLanguageSpans, long identifierToken);

  public static native void setLanguageFilterNative(byte[] serializedLanguageFilter, long identifierToken);

  public static native void unloadDictionaryNative(long identifierToken);

  public static native void unloadLangIDModelNative(long identifierToken);
}
