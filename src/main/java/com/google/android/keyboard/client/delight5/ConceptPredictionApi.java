/*
 * Declares static native entry points for concept and emoji prediction, user preferences, and
 * concept and stopword lists, with no Java logic of its own. Most operations come in two forms,
 * one taking a long handle as its first argument and one without it. Requests, concept identifiers
 * and preferences go in as byte arrays, and results come back as string arrays, byte arrays or
 * booleans. As with any native method, a call throws UnsatisfiedLinkError if no loaded library
 * provides it.
 */
package com.google.android.keyboard.client.delight5;

public final class ConceptPredictionApi {
  public static native boolean nativeConceptPredictionIsReady();

  public static native boolean nativeConceptPredictionIsReadyWithHandleNative(long handle);

  public static native String[] nativeConceptPredictionPredictEmojisWithHandleNative(long handle, byte[] request, int limit, boolean flag);

  /**
   * The limit and flag arguments reach native code unchanged; nothing on the Java side checks
   * them.
   */
  public static native String[] nativeConceptPredictionPredictEmojis(byte[] request, int limit, boolean flag);

  public static native String[] nativeConceptPredictionPredictConceptsWithHandleNative(long handle, byte[] request);

  public static native String[] nativeConceptPredictionPredictConcepts(byte[] request);

  public static native byte[] nativeConceptPredictionEmojiFromConceptWithHandleNative(long handle, byte[] conceptId);

  public static native byte[] nativeConceptPredictionEmojiFromConcept(byte[] conceptId);

  public static native boolean nativeConceptPredictionSetUserPreferenceForConceptWithHandleNative(long handle, byte[] concept, byte[] preference);

  public static native boolean nativeConceptPredictionSetUserPreferenceForConcept(byte[] concept, byte[] preference);

  public static native byte[] nativeConceptPredictionConceptListWithHandleNative(long handle);

  public static native byte[] nativeConceptPredictionConceptList();

  public static native byte[] nativeConceptPredictionStopwordListWithHandleNative(long handle);

  public static native byte[] nativeConceptPredictionStopwordList();

  public static native boolean nativeConceptPredictionSetUserPreferenceWithHandleNative(long handle, byte[] preference);

  public static native boolean nativeConceptPredictionSetUserPreference(byte[] preference);

  public static native byte[] nativeConceptPredictionGetUserPreferenceWithHandleNative(long handle);

  public static native byte[] nativeConceptPredictionGetUserPreference();

  public static native byte[] nativeConceptPredictionRankedEmojiPredictionWithHandleNative(long handle, byte[] request);

  public static native byte[] nativeConceptPredictionRankedEmojiPrediction(byte[] request);
}
