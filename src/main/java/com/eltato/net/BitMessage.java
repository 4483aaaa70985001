package com.eltato.net;

import java.io.Serializable;

/**
 * One message between the server and a client: its type (see Protocol) and its value.
 */
public class BitMessage implements Serializable {

  private int type;
  private Object value;

  public BitMessage() {
    this(0, null);
  }//End Constructor()

  public BitMessage(int type, Object value) {
    this.type = type;
    this.value = value;
  }//End Constructor

  public int getType() {
    return type;
  }//End getType

  public Object getValue() {
    return value;
  }//End getValue
}//End class BitMessage
