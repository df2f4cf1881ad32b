/*
 * Static helpers that turn an AMap location result into text: a comma-joined province, city and
 * district string, and a multi-line description for logs.
 */
package pridania.user.utils;

import com.amap.api.location.AMapLocation;

/**
 * 高德定位结果工具
 */
public class LocationUtils {

    /**
     * @return 省、市、区，用逗号分隔（与 address_info 的格式相同）
     */
    public static String getAddress(AMapLocation location) {
        // A getter that returns null is written as the text "null". For example, a null district
        // gives "province,city,null".
        return location.getProvince() + "," + location.getCity() + "," + location.getDistrict();
    }

    /**
     * @return 定位结果的文字说明（用于日志）
     */
    public static String getLocationStr(AMapLocation location) {
        StringBuilder sb = new StringBuilder();
        // Success is decided by the error code alone. Any other code produces only the code and
        // the error message.
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            sb.append("定位成功\n");
            sb.append("经度：").append(location.getLongitude()).append("\n");
            sb.append("纬度：").append(location.getLatitude()).append("\n");
            // The address parts are appended with no separators between them.
            sb.append("地址：").append(location.getProvince()).append(location.getCity())
                    .append(location.getDistrict()).append(location.getStreet())
                    .append(location.getStreetNum()).append(location.getAoiName());
        } else {
            sb.append("定位失败\n");
            sb.append("错误码：").append(location.getErrorCode()).append("\n");
            sb.append("错误信息：").append(location.getErrorInfo());
        }
        return sb.toString();
    }
}
