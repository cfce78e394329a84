/*
 * Holds the fields Gson reads from every API reply; DmmApiRequest checks event to choose between
 * its success and failure paths and passes error into the DmmApiError it reports.
 */
package com.galratix.asdk.core.sandbox.login;

public class ApiResult {

  private boolean event;
  private float exectime;
  private String memory;
  private int error;

  public boolean getEvent() {
    return this.event;
  }

  public void setEvent(boolean event) {
    this.event = event;
  }

  public float getExectime() {
    return this.exectime;
  }

  public void setExectime(float exectime) {
    this.exectime = exectime;
  }

  public String getMemory() {
    return memory;
  }

  public void setMemory(String memory) {
    this.memory = memory;
  }

  public int getError() {
    return error;
  }

  public void setError(int error) {
    this.error = error;
  }
}
