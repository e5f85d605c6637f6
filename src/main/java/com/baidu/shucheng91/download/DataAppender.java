/*
 * Appends each text chunk a session delivers to a per-request StringBuilder. The listener that
 * ends the request reads that builder.
 */
package com.baidu.shucheng91.download;

import com.nd.net.download.SessionListeners;

final class DataAppender implements SessionListeners.DataListener {
  DataAppender(ResourceDownloader owner, StringBuilder buffer) {
    this.owner = owner;
    this.buffer = buffer;
  }

  private final StringBuilder buffer;
  final ResourceDownloader owner;

  @Override
  public final void onData(int sessionId, String data) {
    this.buffer.append(data);
  }
}
