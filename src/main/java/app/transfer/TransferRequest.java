/*
 * Holds a request's key, token, headers, payload and type, set once through the only constructor
 * and read through getters.
 */
package app.transfer;

import java.util.HashMap;

public class TransferRequest {
  String key = "";
  String token = "";
  HashMap<String, String> headers = new HashMap<>();
  String payload = "";
  String type = "";
  
  /**
   * The constructor overwrites the field initializers, so null arguments stay null. The headers
   * map is kept by reference, so edits through getHeaders or by the caller change this request.
   */
  public TransferRequest(String key, String token, HashMap<String, String> headers, String payload, String type) {
    this.key = key;
    this.token = token;
    this.headers = headers;
    this.payload = payload;
    this.type = type;
  }
  
  public HashMap<String, String> getHeaders() {
    return headers;
  }
  
  public String getPayload() {
    return payload;
  }
  
  public String getKey() {
    return key;
  }
  
  public String getType() {
    return type;
  }
  
  public String getToken() {
    return token;
  }
}
