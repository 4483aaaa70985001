package com.eltato.gui;

public interface UserInterface {

  /**
   * Set the string status.
   * A String is the message that describes the result of an operation to
   * display on the interface.
   * @param status the status to set
   */
  public void setStatus(String status);

  /**
   * Get the string status.
   * A String is the message that describes the result of an operation to 
   * display on the interface.
   * @return The status.
   */
  public String getStatus();
  
  /**
   * Stop the component that uses this interface
   */
  public void stop();
}
