/*
 * Converts a GCJ-02 latitude/longitude pair to BD-09. It treats (lon, lat) as a point, nudges its
 * distance and angle from the origin by small sine and cosine terms, then shifts the result by
 * fixed offsets.
 */
package pridania.user.utils;

/**
 * 坐标系转换
 */
public class PositionUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 火星坐标系 (GCJ-02) 转百度坐标系 (BD-09)
     */
    public static Gps gcj02ToBd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Gps(bd_lat, bd_lon);
    }
}
