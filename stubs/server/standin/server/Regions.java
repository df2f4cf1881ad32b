// Stand-in for the app's backend (stubs/): the province/city/district data of regions.txt, with address recognition and region suggestions.
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Regions {

    /** JSON keys of ProvinceBean / CityBean / AreaBean. */
    static class Province {
        int provinceId;
        String provinceName;
        List<City> cityList = new ArrayList<>();
    }

    static class City {
        int cityId;
        String cityName;
        List<Area> areaList = new ArrayList<>();
    }

    static class Area {
        int areaId;
        String areaName;
    }

    final List<Province> list = new ArrayList<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();

    /**
     * regions.txt: a province alone on a line, its cities indented as "city: district district ...".
     */
    Regions(Path file) throws IOException {
        Province province = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (!line.startsWith(" ")) {
                province = new Province();
                province.provinceId = list.size() + 1;
                province.provinceName = line.trim();
                list.add(province);
                names.put(province.provinceId, province.provinceName);
                continue;
            }
            String[] parts = line.trim().split(":", 2);
            City city = new City();
            city.cityId = province.provinceId * 100 + province.cityList.size() + 1;
            city.cityName = parts[0].trim();
            province.cityList.add(city);
            names.put(city.cityId, city.cityName);
            parents.put(city.cityId, province.provinceId);
            for (String name : parts[1].trim().split("\\s+")) {
                Area area = new Area();
                area.areaId = city.cityId * 100 + city.areaList.size() + 1;
                area.areaName = name;
                city.areaList.add(area);
                names.put(area.areaId, area.areaName);
                parents.put(area.areaId, city.cityId);
            }
        }
    }

    /** Name of a province, city or district id; "" when unknown. */
    String name(int id) {
        String name = names.get(id);
        return name == null ? "" : name;
    }

    int parent(int id) {
        Integer parent = parents.get(id);
        return parent == null ? 0 : parent;
    }

    /** "P,C,D" as AddressInfo.address_info holds it. */
    String addressInfo(int province, int city, int area) {
        return name(province) + "," + name(city) + "," + name(area);
    }

    /**
     * Splits pasted text into {name, tel, province, city, area, detail}: an 11-digit mobile number, the
     * province/city/district names found in the region data, a short name, and the rest as the detail.
     */
    Object[] recognize(String text) {
        String rest = " " + text + " ";
        String tel = "";
        Matcher phone = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)").matcher(rest);
        if (phone.find()) {
            tel = phone.group();
            rest = rest.replace(tel, " ");
        }
        rest = rest.replaceAll("(收件人|寄件人|联系人|姓名|联系电话|手机号码|手机号|电话|所在地区|详细地址|地址)[:：]?", " ");

        // at each level the name found first in the text wins ("广州市越秀区北京路" is not 北京市)
        int provinceId = 0, cityId = 0, areaId = 0;
        String found = null;
        for (Province p : list) {
            String f = find(rest, p.provinceName, "省", "市", "壮族自治区", "回族自治区", "维吾尔自治区", "自治区");
            if (earlier(rest, f, found)) {
                found = f;
                provinceId = p.provinceId;
            }
        }
        // a city of another province named before the province ("广州市越秀区北京路") wins over it
        String cityFound = null;
        int cityOf = 0;
        for (Province p : list) {
            for (City c : p.cityList) {
                String f = find(rest, c.cityName, "市", "地区", "自治州");
                if (earlier(rest, f, cityFound)) {
                    cityFound = f;
                    cityOf = p.provinceId;
                }
            }
        }
        if (found != null && cityFound != null && cityOf != provinceId && rest.indexOf(cityFound) < rest.indexOf(found)) {
            found = null;
            provinceId = 0;
        }
        if (found != null) rest = rest.replaceFirst(Pattern.quote(found), " ");
        found = null;
        for (Province p : list) {
            if (provinceId != 0 && p.provinceId != provinceId) continue;
            for (City c : p.cityList) {
                String f = find(rest, c.cityName, "市", "地区", "自治州");
                if (earlier(rest, f, found)) {
                    found = f;
                    cityId = c.cityId;
                }
            }
        }
        if (found != null) {
            rest = rest.replaceFirst(Pattern.quote(found), " ");
            provinceId = parent(cityId);
        }
        found = null;
        for (Province p : list) {
            if (provinceId != 0 && p.provinceId != provinceId) continue;
            for (City c : p.cityList) {
                if (cityId != 0 && c.cityId != cityId) continue;
                for (Area a : c.areaList) {
                    // short names ("南山") only inside a known city
                    String f = cityId != 0 ? find(rest, a.areaName, "区", "县", "市") : (rest.contains(a.areaName) ? a.areaName : null);
                    if (earlier(rest, f, found)) {
                        found = f;
                        areaId = a.areaId;
                    }
                }
            }
        }
        if (found != null) {
            rest = rest.replaceFirst(Pattern.quote(found), " ");
            cityId = parent(areaId);
            provinceId = parent(cityId);
        }

        String name = "";
        StringBuilder detail = new StringBuilder();
        for (String token : rest.split("[\\s,，;；:：、|]+")) {
            if (token.isEmpty()) continue;
            if (name.isEmpty() && token.matches("[\\p{IsHan}A-Za-z·]{2,4}")) {
                name = token;
            } else {
                detail.append(token);
            }
        }
        return new Object[]{name, tel, provinceId, cityId, areaId, detail.toString()};
    }

    /** Whether name (may be null) stands before best (null = none yet) in text, or at the same place and longer. */
    private static boolean earlier(String text, String name, String best) {
        if (name == null) return false;
        if (best == null) return true;
        int at = text.indexOf(name), bestAt = text.indexOf(best);
        return at < bestAt || at == bestAt && name.length() > best.length();
    }

    /** The full name, or the name less one of the suffixes (at least two characters left), as found in text. */
    private static String find(String text, String fullName, String... suffixes) {
        if (text.contains(fullName)) return fullName;
        for (String suffix : suffixes) {
            if (fullName.endsWith(suffix) && fullName.length() - suffix.length() >= 2) {
                String shortName = fullName.substring(0, fullName.length() - suffix.length());
                if (text.contains(shortName)) return shortName;
            }
        }
        return null;
    }

    /**
     * Districts (within city when it is known) whose name or whose city's name holds the keyword:
     * {district name, "province city district"}.
     */
    List<String[]> search(String keyword, int city) {
        List<String[]> found = new ArrayList<>();
        for (Province p : list) {
            for (City c : p.cityList) {
                if (city != 0 && c.cityId != city) continue;
                for (Area a : c.areaList) {
                    if (a.areaName.contains(keyword) || c.cityName.contains(keyword) && city == 0) {
                        found.add(new String[]{a.areaName, p.provinceName + c.cityName + a.areaName});
                    }
                }
            }
        }
        return found;
    }
}
