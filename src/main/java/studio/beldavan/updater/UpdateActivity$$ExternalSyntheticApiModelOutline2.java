/*
 * Declares an abstract class in this package with no members.
 */
package studio.beldavan.updater;

public abstract class UpdateActivity$$ExternalSyntheticApiModelOutline2 {
}
