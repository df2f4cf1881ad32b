// Stand-in for the AMap location SDK: one location result, an android.location.Location with an error code and address fields.
package com.amap.api.location;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * The app logs results with Gson. Gson's reflection can't walk android.location.Location on a desktop JVM
 * (JDK module rules), so the result is written by the serializer below instead.
 */
@JsonAdapter(AMapLocation.Json.class)
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    // Missing address parts are "" as in the SDK, never null.
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String streetNum = "";
    String aoiName = "";
    String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAddress() {
        return address;
    }

    static class Json implements JsonSerializer<AMapLocation> {
        @Override
        public JsonElement serialize(AMapLocation src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("errorCode", src.errorCode);
            json.addProperty("errorInfo", src.errorInfo);
            json.addProperty("provider", src.getProvider());
            json.addProperty("latitude", src.getLatitude());
            json.addProperty("longitude", src.getLongitude());
            json.addProperty("province", src.province);
            json.addProperty("city", src.city);
            json.addProperty("district", src.district);
            json.addProperty("street", src.street);
            json.addProperty("streetNum", src.streetNum);
            json.addProperty("aoiName", src.aoiName);
            json.addProperty("address", src.address);
            return json;
        }
    }
}
