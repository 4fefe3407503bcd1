/*
 * Ties a FileMessage to its FileInfo, with a direction flag and a public sent flag.
 */
package app.transfer;

import com.quaravel.jivemsglib.lib.FileMessage;

import java.io.Serializable;

public class FileEntry implements Serializable {
  public FileMessage libInfo = new FileMessage();
  
  public FileInfo info = new FileInfo();
  
  boolean outgoing = false;
  
  public boolean sent = false;
  
  /**
   * The constructor replaces the objects made by the field initializers, so a null argument leaves
   * that field null rather than an empty default.
   */
  public FileEntry(FileMessage libInfo, FileInfo info, boolean outgoing) {
    this.libInfo = libInfo;
    this.info = info;
    this.outgoing = outgoing;
  }
  
  public void setSent(boolean sent) {
    this.sent = sent;
  }
}
