/*
 * Declares an empty abstract class with no members or behaviour.
 */
package studio.beldavan.updater;

public abstract class /* synthetic */ DownloadApiModelOutline0 {
}
