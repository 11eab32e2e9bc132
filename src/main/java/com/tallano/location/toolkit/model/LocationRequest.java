/*
 * Gathers one location query from a device reading: an optional GNSS fix, a list of Wi-Fi scan
 * results capped in size, and cell identities, or else a list of Bluetooth observations. The
 * constructors turn Android and toolkit types into model objects and give each request a random
 * locationId. makeJSONObject then writes the timestamp and the filled-in parts under fixed keys.
 * Parts that were never set are left out of the output, because putOpt skips null values.
 */
package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.JsonUtils;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequest implements MakeJSONObject
{
  public List<WifiConnection>   wifiObservations;
  public List<CellInfo2>                  cellObservations;
  public List<BluetoothObservation>blueToothObservations;
  public IpInfo                 connection;
  public Location2              gnss;
  public PositionFix            position;
  public List<PositionFix>      estimates;
  public PositionFix            passive;
  public Address                address;
  public String                 locationId = "";
  /**
   * Fixed when the object is created, not when it is serialized.
   */
  private long                  timeStamp  = System.currentTimeMillis();

  public LocationRequest()
  {
  }

  public LocationRequest(Location location, Vector<WifiNetwork> wifiNetworks,
      List<CellIdentity> cellIdentities, int maxWifiCount, String connectedBSSID,boolean isMockingLocation)
  {
    if (location != null)
    {
      this.gnss = new Location2();
      // isFromMockProvider exists only from API 18 onward, so on older devices gnss.mock keeps its
      // default value.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
      {
        this.gnss.mock = location.isFromMockProvider();
      }
      this.gnss.accuracy = location.getAccuracy();
      // The bearing is truncated to whole degrees by the int cast.
      this.gnss.heading = (int) location.getBearing();
      this.gnss.lngLat.altitude = location.getAltitude();
      this.gnss.lngLat.latitude = location.getLatitude();
      this.gnss.lngLat.longitude = location.getLongitude();
      this.gnss.valid = true;
      this.gnss.timestamp = location.getTime();
      this.gnss.velocity = location.getSpeed();
    }
          if (wifiNetworks != null && wifiNetworks.size() > 0) {
              this.wifiObservations = new ArrayList<WifiConnection>();

              // Sorts the caller's Vector in place, which changes the order the caller sees, and
              // this sort decides which networks fall within the first maxWifiCount.
              Collections.sort(wifiNetworks, DeviceUtils.COMPARATOR);
              int i = 0;
              boolean isFound = false;
              // The extra check is needed only when a connected BSSID is given, because only then
              // may the loop have to keep scanning beyond the cap.
              boolean isAlsoNeedFindConnected =
                      connectedBSSID != null && !TextUtils.isEmpty(connectedBSSID);

              for (WifiNetwork networkInfo : wifiNetworks)
              {
                  i++;
                  WifiConnection wifiInfo = new WifiConnection();
                  // Signal strength is stored as a magnitude, so -67 dBm becomes 67.
                  wifiInfo.signalStrength = Math.abs(networkInfo.getSignalStrength());
                  wifiInfo.freq = networkInfo.getFrequency();
                  wifiInfo.timeStamp = networkInfo.getTimestamp();
                  wifiInfo.macAddress = networkInfo.getMACAddress();
                  wifiInfo.ssid = networkInfo.getSSID();

                  // Check has contained connected connection if need search connected.
                  if (wifiInfo.macAddress != null && isAlsoNeedFindConnected
                          && wifiInfo.macAddress.equals(connectedBSSID))
                  {
                      wifiInfo.isConnected = true;
                      isFound = true;
                  }
                  // Worked case with maxWifiCount 3: if the connected network is the 5th one,
                  // networks 1 to 3 are added, the 4th is skipped, and the 5th is added before the
                  // loop breaks, giving 4 entries. If it is the 2nd, the loop breaks at the 4th
                  // network because isFound is already true.
                  if (i <= maxWifiCount)
                  {
                      this.wifiObservations.add(wifiInfo);
                  }
                  else
                  {
                      // Beyond the maximum count only the connected network is still added.
                      if (wifiInfo.isConnected)
                      {
                          this.wifiObservations.add(wifiInfo);
                          break;
                      }
                      // The loop stops scanning once there is nothing left to look for. Otherwise
                      // it walks the rest of the list to find the connected network.
                      if (!isAlsoNeedFindConnected || isFound)
                      {
                          break;
                      }
                  }
              }
          }


          if (cellIdentities != null && cellIdentities.size() > 0)
          {
              this.cellObservations = new ArrayList<CellInfo2>();
              for (int i = 0; i < cellIdentities.size(); i++)
              {
                  CellInfo2 info = new CellInfo2();
                  // The first cell identity in the list is the one marked as connected.
                  if (i == 0)
                  {
                      info.connected = true;
                  }
                  info.cid = cellIdentities.get(i).cid;
                  info.lac = cellIdentities.get(i).lac;
                  info.mcc = cellIdentities.get(i).mcc;
                  info.mnc = cellIdentities.get(i).mnc;
                  info.signalStrength = Math.abs(cellIdentities.get(i).signalStrength);
                  info.radioType = cellIdentities.get(i).radioType;
                  // All cell observations are stamped with the current time, not with a time taken
                  // from the identity.
                  info.timeStamp = System.currentTimeMillis();
                  this.cellObservations.add(info);
              }
          }


    // A new UUID is made for each request built this way, while the no-argument constructor leaves
    // locationId as "".
    this.locationId = UUID.randomUUID().toString();
  }


    public LocationRequest(List<BluetoothObservation> blueToothObservations)
    {
        this.blueToothObservations =blueToothObservations;
        this.locationId = UUID.randomUUID().toString();
    }

    public String toJsonString(){
    return makeJSONObject().toString();
  }

  /**
   * locationId, estimates and passive are not written. "timestamp" is always present, and every
   * other key appears only when its value is not null.
   */
  @Override
  public JSONObject makeJSONObject()
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("timestamp", this.timeStamp);
      jsonObject.putOpt("gnss", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.gnss));
      jsonObject.putOpt("address", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.address));
      jsonObject.putOpt("cellulars",
          JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.cellObservations));
      jsonObject.putOpt("wifis", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.wifiObservations));
      jsonObject.putOpt("connection", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.connection));
      jsonObject.putOpt("bluetooths", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.blueToothObservations));
      jsonObject.putOpt("position", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.position));
    }
    catch (JSONException e)
    {}
    return jsonObject;
  }
}
