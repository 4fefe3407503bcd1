/*
 * Holds the bookkeeping for one chunk of a transfer: the chunk index, the peer it is assigned to,
 * how many tries it has taken, and five status flags. No setter touches another flag, so sent,
 * acked, pending, failed and finished can be true in any combination. A new instance starts with
 * index 0, no peer, zero attempts and every flag false.
 */
package app.transfer;

public class ChunkState {
  private int index;
  
  private PeerInfo peer;
  
  /**
   * Goes up by one on each incrementAttempts call; setAttempts overwrites it, for example to reset
   * it to 0.
   */
  private int attempts;
  
  private boolean sent;
  
  private boolean acked;
  
  private boolean pending;
  
  private boolean failed;
  
  private boolean finished;
  
  public int getAttempts() {
    return attempts;
  }
  
  public PeerInfo getPeer() {
    return peer;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void incrementAttempts() {
    attempts++;
  }
  
  public boolean isFinished() {
    return finished;
  }
  
  public boolean isFailed() {
    return failed;
  }
  
  public boolean isAcked() {
    return acked;
  }
  
  public boolean isPending() {
    return pending;
  }
  
  public boolean isSent() {
    return sent;
  }
  
  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }
  
  public void setFinished(boolean finished) {
    this.finished = finished;
  }
  
  public void setFailed(boolean failed) {
    this.failed = failed;
  }
  
  public void setPeer(PeerInfo peer) {
    this.peer = peer;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }
  
  public void setAcked(boolean acked) {
    this.acked = acked;
  }
  
  public void setPending(boolean pending) {
    this.pending = pending;
  }
  
  public void setSent(boolean sent) {
    this.sent = sent;
  }
}
