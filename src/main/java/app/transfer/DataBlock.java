/*
 * Carries one block of file bytes tagged with its block index, in serializable form;
 * FileTransfer.findBlock looks blocks up by that index.
 */
package app.transfer;

import java.io.Serializable;

public class DataBlock implements Serializable {
  int index;
  
  byte[] data;
  
  public byte[] getData() {
    return data;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void setData(byte[] data) {
    this.data = data;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }
}
