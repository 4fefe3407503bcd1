/*
 * Tracks one file transfer: its chunk states, file metadata, callback and session, progress
 * counters, status flags, and the local output stream that receives incoming blocks. openFile must
 * run first so writeBlock has a stream. writeBlock then appends blocks strictly in index order,
 * advances lastBlock, and closes the stream itself after the final block. writeLock keeps
 * writeBlock and closeFile from working on the stream at the same time. stateLock is only handed
 * out through getStateLock, and no method here synchronizes on it.
 */
package app.transfer;

import android.util.Log;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileTransfer {
  ArrayList<ChunkState> chunks;
  
  FileInfo info;
  
  FileItem callback;
  
  FileMessage session;
  
  int mode;
  
  /**
   * Index of the last block written to the file; -1 means none yet, so block 0 is the first one
   * accepted.
   */
  int lastBlock = -1;
  
  long offset = 0L;
  
  int attempts = 0;
  
  public boolean started;
  
  public boolean complete;
  
  public boolean ready;
  
  public boolean closed;
  
  public boolean cancelled;
  
  public boolean retry;
  
  FileOutputStream out;
  
  String path = "";
  
  ArrayList<DataBlock> blocks;
  
  public ArrayList<byte[]> buffers;
  
  public void setStarted(boolean started) {
    this.started = started;
  }
  
  public void setComplete(boolean complete) {
    this.complete = complete;
  }
  
  public void setLastBlock(int lastBlock) {
    this.lastBlock = lastBlock;
  }
  
  public void setOffset(long offset) {
    this.offset = offset;
  }
  
  public void setBuffers(ArrayList<byte[]> buffers) {
    this.buffers = buffers;
  }
  
  public void setChunks(ArrayList<ChunkState> chunks) {
    this.chunks = chunks;
  }
  
  public void setInfo(FileInfo info) {
    this.info = info;
  }
  
  public void setSession(FileMessage session) {
    this.session = session;
  }
  
  public void setCallback(FileItem callback) {
    this.callback = callback;
  }
  
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
  
  public void setRetry(boolean retry) {
    this.retry = retry;
  }
  
  public void setPath(String path) {
    this.path = path;
  }
  
  final Object stateLock = new Object();
  
  final Object writeLock = new Object();
  
  /**
   * Takes writeLock so the stream cannot close in the middle of a writeBlock. Errors are printed,
   * not thrown, and out keeps its reference after closing.
   */
  public void closeFile() {
    synchronized (writeLock) {
      try {
        if (out != null)
          out.close(); 
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      return;
    } 
  }
  
  public void writeBlock(byte[] bytes, int blockIndex) {
    synchronized (writeLock) {
      try {
        // Only the next block in sequence is written; the file is closed after the last block.
        if (blockIndex - lastBlock == 1) {
          Log.v("DP_FlSdBySkt_Test1", "fileWrite blockIndex = " + blockIndex);
          // Without an open stream the block is dropped and lastBlock does not move, so the same
          // index is accepted again once a stream exists.
          if (out == null)
            return;
          out.write(bytes); 
          lastBlock = blockIndex;
          // With totalBlocks 3, blocks 0, 1 and 2 are written, and the stream closes right after
          // block 2.
          if (blockIndex == info.getTotalBlocks() - 1 && 
            out != null)
            out.close(); 
        } 
      } catch (Exception exception) {
        // Write and close failures are only printed. If write throws, lastBlock is not advanced,
        // so the same block can be offered again.
        exception.printStackTrace();
      } 
      return;
    } 
  }
  
  /**
   * Scans blocks from the front and returns the first one whose index matches, or null when none
   * does. If blocks is null, the exception is caught and printed and null is returned.
   */
  public DataBlock findBlock(int index) {
    boolean found = false;
    DataBlock dataBlock = null;
    int j = 0;
    while (true) {
      try {
        if (j < blocks.size()) {
          if (blocks.get(j).getIndex() == index) {
            dataBlock = blocks.get(j);
            found = true;
          } 
        } else {
          break;
        } 
      } catch (Exception exception) {
        exception.printStackTrace();
        break;
      } 
      if (found)
        break; 
      j++;
    } 
    return dataBlock;
  }
  
  public ArrayList<DataBlock> getBlocks() {
    return blocks;
  }
  
  public FileOutputStream getOutputStream() {
    return out;
  }
  
  public int getLastBlock() {
    return lastBlock;
  }
  
  public int getAttempts() {
    return attempts;
  }
  
  public long getOffset() {
    return offset;
  }
  
  public ArrayList<byte[]> getBuffers() {
    return buffers;
  }
  
  public ArrayList<ChunkState> getChunks() {
    return chunks;
  }
  
  public FileInfo getInfo() {
    return info;
  }
  
  public Object getStateLock() {
    return stateLock;
  }
  
  public FileMessage getSession() {
    return session;
  }
  
  public FileItem getCallback() {
    return callback;
  }
  
  public String getPath() {
    return path;
  }
  
  public void incrementAttempts() {
    attempts++;
  }
  
  /**
   * Creates the file if it is missing and opens it for appending, so existing bytes stay and new
   * blocks go after them. On failure the error is printed and out keeps its previous value.
   */
  public void openFile(String filePath) {
    try {
      File file = new File(filePath);
      if (!file.exists())
        file.createNewFile(); 
      out = new FileOutputStream(filePath, true);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public boolean isReady() {
    return ready;
  }
  
  public boolean isClosed() {
    return closed;
  }
  
  public boolean isStarted() {
    return started;
  }
  
  public boolean isComplete() {
    return complete;
  }
  
  public boolean isCancelled() {
    return cancelled;
  }
  
  public boolean isRetry() {
    return retry;
  }
  
  public void setBlocks(ArrayList<DataBlock> blocks) {
    this.blocks = blocks;
  }
  
  public void setReady(boolean ready) {
    this.ready = ready;
  }
  
  public void setClosed(boolean closed) {
    this.closed = closed;
  }
}
