package com.tallano.location.toolkit.model;

/**
 * Device Info, include device id, product, useragent, api key, macMD5, imeiMD5, applicationId, tenant
 *
 */
public class DeviceInfo2
{
  public String deviceId      = "";
  public String product       = "";
  public String userAgent     = "";
  public String apiKey        = "";
  public String macMD5        = "";
  public String imeiMD5       = "";
  public String applicationId = "";
  public String tenant        = "";

  public DeviceInfo2(){

  }

}
