/*
 * Gson-mapped weather query result: a message, a return code and the list found under the JSON key
 * result. Each WeatherInfo holds one city's current conditions as strings, plus a list of
 * FutureBean day forecasts. isSuccess is the only method here with logic; the rest are plain
 * accessors.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * MobAPI 天气查询的返回（result 为 WeatherInfo 列表）。
 */
public class WeatherResultInfo implements Serializable {

    private String msg;
    /**
     * Kept as text, so isSuccess compares strings rather than numbers.
     */
    private String retCode;
    /**
     * SerializedName binds the JSON key result to this field. The Java name can be changed freely,
     * but the key must stay result. Without the annotation, Gson would look for a key named
     * weatherInfo.
     */
    @SerializedName("result")
    private List<WeatherInfo> weatherInfo;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public List<WeatherInfo> getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(List<WeatherInfo> weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    /**
     * MobAPI 的 retCode "200" 表示查询成功。
     */
    public boolean isSuccess() {
        // equals is called on the constant, so a null retCode gives false instead of throwing. For
        // example, "200" gives true, while "200 " with a trailing space, "20" or null all give
        // false.
        return "200".equals(retCode);
    }

    /**
     * Static nested and Serializable, so Gson can build it without an outer instance. It can also
     * be stored or passed on by itself.
     */
    public static class WeatherInfo implements Serializable {

        private String city;
        private String weather;
        /**
         * Kept as the raw text from the response and never parsed. Any comparison or arithmetic
         * requires the caller to convert it first.
         */
        private String temperature;
        private String wind;
        private String humidity;
        private String airCondition;
        /**
         * Null when the response has no future array. Otherwise Gson fills it with one FutureBean
         * per array element, in the same order as the JSON.
         */
        private List<FutureBean> future;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getWeather() {
            return weather;
        }

        public void setWeather(String weather) {
            this.weather = weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getWind() {
            return wind;
        }

        public void setWind(String wind) {
            this.wind = wind;
        }

        public String getHumidity() {
            return humidity;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public String getAirCondition() {
            return airCondition;
        }

        public void setAirCondition(String airCondition) {
            this.airCondition = airCondition;
        }

        public List<FutureBean> getFuture() {
            return future;
        }

        public void setFuture(List<FutureBean> future) {
            this.future = future;
        }

        /**
         * One forecast day. None of its fields carries SerializedName, so each is read from the
         * JSON key that exactly matches the Java field name, case included.
         */
        public static class FutureBean implements Serializable {

            private String date;
            private String week;
            private String dayTime;
            private String night;
            private String temperature;
            private String wind;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getWeek() {
                return week;
            }

            public void setWeek(String week) {
                this.week = week;
            }

            public String getDayTime() {
                return dayTime;
            }

            public void setDayTime(String dayTime) {
                this.dayTime = dayTime;
            }

            public String getNight() {
                return night;
            }

            public void setNight(String night) {
                this.night = night;
            }

            public String getTemperature() {
                return temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public String getWind() {
                return wind;
            }

            public void setWind(String wind) {
                this.wind = wind;
            }
        }
    }
}
