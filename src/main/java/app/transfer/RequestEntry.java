/*
 * Groups a name, a TransferRequest and a PeerInfo. No constructor or setter fills them, so the
 * getters return null until the package-private fields are assigned.
 */
package app.transfer;

public class RequestEntry {
  String name;
  
  TransferRequest request;
  
  PeerInfo peer;
  
  public TransferRequest getRequest() {
    return request;
  }
  
  public PeerInfo getPeer() {
    return peer;
  }
  
  public String getName() {
    return name;
  }
}
