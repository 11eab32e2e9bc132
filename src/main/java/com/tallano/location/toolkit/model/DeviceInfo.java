/*
 * Describes the device as a set of public fields; its JSON form carries only id, imeiMd5,
 * macAddressMd5, product, tenant, manufacturer, model and the nested os object.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class DeviceInfo implements MakeJSONObject {
    public String id = "";
    public String tenant;
    public String product;
    public String imei = "";
    public String imeiMd5 = "";
    public String macAddress;
    public String macAddressMd5;
    public TamperStatus os;
    public String architecture = "";
    public String model = "";
    public String manufacturer = "";
    public SimInfo simCard;
    public SimInfo slaveSimCard;
    public List<Object> appInfos;
    public String uniqueId;
    public String serialNumber;
    public String customizedId;
    public int virtualMachineCredit = 100;

    /**
     * imei, macAddress, simCard, slaveSimCard, appInfos, uniqueId, serialNumber, customizedId and
     * virtualMachineCredit are not written here; putOpt drops written fields that are null, such
     * as tenant when unset.
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("id", id);
            obj.putOpt("imeiMd5", imeiMd5);
            obj.putOpt("macAddressMd5", macAddressMd5);
            obj.putOpt("product", product);
            obj.putOpt("tenant", tenant);
            obj.putOpt("manufacturer", manufacturer);
            obj.putOpt("model", model);
            obj.putOpt("os", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(os));
        } catch (JSONException e) {

        }
        return obj;
    }
}
