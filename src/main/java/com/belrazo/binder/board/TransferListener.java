/*
 * Has no default methods, so each implementation must define every callback; EntryBinderManager
 * drives it through a TransferRelay.
 */
package com.belrazo.binder.board;

public abstract interface TransferListener
{
  public abstract void onError(int code, String message);

  public abstract void onNotice(int code, String message);

  public abstract void onItemAdded(ParticipantGroup group);

  public abstract void onItemUpdated(ParticipantGroup group);

  public abstract void onItemRemoved(ParticipantGroup group);

  public abstract void onItemMoved(ParticipantGroup group);

  public abstract void onTransferStart(FileEntry entry);

  public abstract void onTransferBytes(FileEntry entry, long current, long total);

  public abstract void onTransferPause(FileEntry entry);

  public abstract void onTransferProgress(FileEntry entry, long current, long total);

  public abstract void onTransferDone(FileEntry entry);

  public abstract void onTransferFailed(FileEntry entry, int code, String message);

  public abstract void onTransferError(FileEntry entry, int code, String message);

  /**
   * Takes no arguments; EntryBinderManager calls it when an IMPORTENTRY upload succeeds, and sends
   * that upload's failures to onNotice.
   */
  public abstract void onSync();
}
