/*
 * Callback that receives whole-number download percentages from Transfer.copy as they change.
 */
package studio.beldavan.updater;

interface TransferProgress { void update(int percent); }
