/*
 * Bundles four serializable transfer options: resumable, cancellable, notifying and retryable. The
 * no-argument constructor leaves all four true. Only notifying has a setter, so the other three
 * are fixed once the object is built.
 */
package app.transfer;

import java.io.Serializable;

public class TransferFlags implements Serializable {
  boolean resumable = true;
  
  boolean cancellable = true;
  
  boolean notifying = true;
  
  boolean retryable = true;
  
  public TransferFlags() {}
  
  public TransferFlags(boolean resumable, boolean cancellable, boolean notifying, boolean retryable) {
    this.resumable = resumable;
    this.cancellable = cancellable;
    this.notifying = notifying;
    this.retryable = retryable;
  }
  
  public boolean isRetryable() {
    return retryable;
  }
  
  public boolean isResumable() {
    return resumable;
  }
  
  public boolean isCancellable() {
    return cancellable;
  }
  
  public boolean isNotifying() {
    return notifying;
  }
  
  public void setNotifying(boolean notifying) {
    this.notifying = notifying;
  }
}
