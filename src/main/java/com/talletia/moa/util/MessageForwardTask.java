package com.talletia.moa.util;

import com.talletia.bms.model.Message;

/**
 * Deletes the message's media files on whatever thread runs this task.
 */
class MessageForwardTask implements Runnable {
  final ChatDatabaseHelper owner;
  final Message message;

  MessageForwardTask(ChatDatabaseHelper owner, Message message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
    FileUtil.deleteMessageFiles(this.message);
  }
}
