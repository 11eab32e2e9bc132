/*
 * Shared base for observations that holds a timestamp and a signal strength, both 0 until set.
 */
package com.tallano.location.toolkit.model;

public abstract class SignalObservation
{
  protected long timeStamp      = 0l;
  public int    signalStrength = 0;
}
