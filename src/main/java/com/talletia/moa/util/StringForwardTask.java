/*
 * Runnable that deletes the file at the given path on whatever thread runs it.
 */
package com.talletia.moa.util;

class StringForwardTask implements Runnable {
  final ChatDatabaseHelper owner;
  final String path;

  StringForwardTask(ChatDatabaseHelper owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  @Override
  public void run() {
    FileUtil.deleteFile(this.path);
  }
}
