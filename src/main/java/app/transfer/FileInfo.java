/*
 * Describes one shared file: naming and identity strings, sender and location data, a FileItem
 * listener, and the block layout used by transfers. Every string starts empty, version starts at
 * 1, and the block count and size start at 0, so the no-argument constructor gives a blank record.
 * After construction only the listener, the total block count and the hash can be replaced, and
 * the version can only go up.
 */
package app.transfer;

import com.quaravel.jivemsglib.lib.FileItem;

public class FileInfo {
  String name = "";
  
  String hash = "";
  
  String extension = "";
  
  String sender = "";
  
  String url = "";
  
  String localPath = "";
  
  String status = "";
  
  FileItem listener;
  
  String title = "";
  
  String sessionKey = "";
  
  String checksum = "";
  
  String modifiedTime = "";
  
  String author = "";
  
  String thumbnail = "";
  
  String description = "";
  
  String extra = "";
  
  int version = 1;
  
  /**
   * FileTransfer.writeBlock closes its output after block totalBlocks - 1, so with 4 blocks the
   * stream closes once block 3 is written. At 0 no block index matches, and the stream stays open.
   */
  int totalBlocks = 0;
  
  int blockSize = 0;
  
  public FileInfo() {}
  
  /**
   * Arguments are not in field order: listener comes fourth, and totalBlocks and blockSize follow
   * title, before url. Swapping two arguments of the same type still compiles.
   */
  public FileInfo(String name, String hash, String extension, FileItem listener, String sender, String title, int totalBlocks, int blockSize, String url, String localPath, String status, String sessionKey, String checksum, String modifiedTime, String author, String thumbnail, String description, String extra, int version) {
    this.name = name;
    this.hash = hash;
    this.extension = extension;
    this.listener = listener;
    this.sender = sender;
    this.title = title;
    this.totalBlocks = totalBlocks;
    this.blockSize = blockSize;
    this.url = url;
    this.localPath = localPath;
    this.status = status;
    this.sessionKey = sessionKey;
    this.checksum = checksum;
    this.modifiedTime = modifiedTime;
    this.author = author;
    this.thumbnail = thumbnail;
    this.description = description;
    this.extra = extra;
    this.version = version;
  }
  
  public int getVersion() {
    return version;
  }
  
  public int getBlockSize() {
    return blockSize;
  }
  
  public int getTotalBlocks() {
    return totalBlocks;
  }
  
  public String getSessionKey() {
    return sessionKey;
  }
  
  public String getStatus() {
    return status;
  }
  
  public String getChecksum() {
    return checksum;
  }
  
  public String getModifiedTime() {
    return modifiedTime;
  }
  
  public String getHash() {
    return hash;
  }
  
  public String getName() {
    return name;
  }
  
  public String getExtension() {
    return extension;
  }
  
  public String getSender() {
    return sender;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getLocalPath() {
    return localPath;
  }
  
  public String getAuthor() {
    return author;
  }
  
  public String getThumbnail() {
    return thumbnail;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getExtra() {
    return extra;
  }
  
  public String getTitle() {
    return title;
  }
  
  public void incrementVersion() {
    version++;
  }
  
  public void setListener(FileItem listener) {
    this.listener = listener;
  }
  
  public void setTotalBlocks(int totalBlocks) {
    this.totalBlocks = totalBlocks;
  }
  
  public void setHash(String hash) {
    this.hash = hash;
  }
}
