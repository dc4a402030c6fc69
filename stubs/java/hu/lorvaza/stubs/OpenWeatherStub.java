/*
 * Stand-in for OpenWeatherMap (api.openweathermap.org), the weather service the launcher's weather
 * client (hu.lorvaza.weather.WeatherApi) calls. It serves the two calls the client makes,
 * GET /data/2.5/weather (current weather) and GET /data/2.5/forecast (5 day / 3 hour forecast), by
 * city name (q=), city id (id=) or coordinates (lat=, lon=: the nearest city), in the service's
 * JSON format, from its own data file (stubs/resources/openweather/cities.json: the API keys it
 * knows and a few cities' weather). An unknown or missing key (appid=) is answered with 401, an
 * unknown city with 404, as the service does. units= standard (Kelvin), metric or imperial.
 * Runs on 127.0.0.1 only; test use: new OpenWeatherStub().start(), then point the app's
 * "weather_api_url" setting at baseUrl(). Standalone: java ... hu.lorvaza.stubs.OpenWeatherStub [port].
 */
package hu.lorvaza.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class OpenWeatherStub {

    private static final String DATA = "/openweather/cities.json";

    private final Set<String> keys = new HashSet<>();
    private final List<JsonObject> cities = new ArrayList<>();
    private final int port;
    private HttpServer server;

    public OpenWeatherStub() {
        this(0);
    }

    /** Port 0 takes a free port. */
    public OpenWeatherStub(int port) {
        this.port = port;
        try (InputStream in = OpenWeatherStub.class.getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException("data file " + DATA + " is not on the class path");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement key : data.getAsJsonArray("keys")) keys.add(key.getAsString());
            for (JsonElement city : data.getAsJsonArray("cities")) cities.add(city.getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public OpenWeatherStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> handle(exchange, false));
        server.createContext("/data/2.5/forecast", exchange -> handle(exchange, true));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The address to put in the client's base address setting, ending with "/data/2.5/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    /** The keys this stand-in accepts, from its data file. */
    public Set<String> knownKeys() {
        return keys;
    }

    private void handle(HttpExchange exchange, boolean forecast) throws IOException {
        try {
            Map<String, String> query = StubHttp.query(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error(405, "Method not allowed"));
                return;
            }
            String key = query.get("appid");
            if (key == null || !keys.contains(key)) {
                send(exchange, 401, error(401, "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
                return;
            }
            JsonObject city;
            try {
                city = findCity(query);
            } catch (NumberFormatException e) {
                send(exchange, 400, error(400, "wrong latitude"));
                return;
            }
            if (city == null) {
                boolean noLocation = !query.containsKey("q") && !query.containsKey("id") && !query.containsKey("lat");
                send(exchange, noLocation ? 400 : 404, noLocation ? error(400, "Nothing to geocode") : error(404, "city not found"));
                return;
            }
            String units = query.getOrDefault("units", "standard");
            long now = System.currentTimeMillis() / 1000L;
            JsonObject body;
            if (forecast) {
                int count = query.containsKey("cnt") ? Math.max(1, Math.min(40, Integer.parseInt(query.get("cnt")))) : 40;
                body = forecast(city, units, now, count);
            } else {
                body = current(city, units, now);
            }
            send(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private JsonObject findCity(Map<String, String> query) {
        if (query.containsKey("id")) {
            long id = Long.parseLong(query.get("id"));
            for (JsonObject city : cities) if (city.get("id").getAsLong() == id) return city;
            return null;
        }
        if (query.containsKey("q")) {
            String[] parts = query.get("q").split(",");
            String name = parts[0].trim();
            String country = parts.length > 1 ? parts[parts.length - 1].trim() : null;
            for (JsonObject city : cities) {
                if (city.get("name").getAsString().equalsIgnoreCase(name)
                        && (country == null || city.get("country").getAsString().equalsIgnoreCase(country))) {
                    return city;
                }
            }
            return null;
        }
        if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) throw new NumberFormatException();
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject city : cities) {
                double d = distanceKm(lat, lon, city.get("lat").getAsDouble(), city.get("lon").getAsDouble());
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            return nearest;
        }
        return null;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The city's temperature in Kelvin at a time: its mean, warmest at 15:00 local time. */
    private static double kelvinAt(JsonObject city, long time) {
        double hour = localHour(city, time);
        // Temperature is computed here: the city's mean plus a sine of the local hour that is 1 at
        // 15:00 and -1 at 03:00. A city with temp 290 and amplitude 5 therefore reads 295 K at
        // 15:00 and 285 K at 03:00. OpenWeatherMap reports measured or forecast values instead.
        return city.get("temp").getAsDouble()
                + city.get("amplitude").getAsDouble() * Math.sin(2 * Math.PI * (hour - 9) / 24.0);
    }

    private static double localHour(JsonObject city, long time) {
        long local = time + city.get("timezone").getAsLong();
        return ((local % 86400 + 86400) % 86400) / 3600.0;
    }

    private static double convert(double kelvin, String units) {
        double value;
        switch (units) {
            case "metric":
                value = kelvin - 273.15;
                break;
            case "imperial":
                value = (kelvin - 273.15) * 9 / 5 + 32;
                break;
            default:
                value = kelvin;
        }
        return Math.round(value * 100) / 100.0;
    }

    private static double windSpeed(JsonObject city, String units) {
        double metresPerSecond = city.get("wind_speed").getAsDouble();
        return "imperial".equals(units) ? Math.round(metresPerSecond * 2.23694 * 100) / 100.0 : metresPerSecond;
    }

    private static JsonObject coord(JsonObject city) {
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", city.get("lon").getAsDouble());
        coord.addProperty("lat", city.get("lat").getAsDouble());
        return coord;
    }

    private static JsonArray weather(JsonObject city, long time) {
        JsonObject source = city.getAsJsonObject("weather");
        double hour = localHour(city, time);
        JsonObject weather = new JsonObject();
        weather.addProperty("id", source.get("id").getAsInt());
        weather.addProperty("main", source.get("main").getAsString());
        weather.addProperty("description", source.get("description").getAsString());
        weather.addProperty("icon", source.get("icon").getAsString() + (hour >= 6 && hour < 18 ? "d" : "n"));
        JsonArray array = new JsonArray();
        array.add(weather);
        return array;
    }

    private static JsonObject main(JsonObject city, String units, long time) {
        double kelvin = kelvinAt(city, time);
        double spread = city.get("amplitude").getAsDouble() / 4;
        JsonObject main = new JsonObject();
        main.addProperty("temp", convert(kelvin, units));
        // feels_like is always 1 K below temp in this stub, whereas OpenWeatherMap derives it from
        // the conditions. temp_min and temp_max are only a quarter of the amplitude either side of
        // temp.
        main.addProperty("feels_like", convert(kelvin - 1.0, units));
        main.addProperty("temp_min", convert(kelvin - spread, units));
        main.addProperty("temp_max", convert(kelvin + spread, units));
        main.addProperty("pressure", city.get("pressure").getAsInt());
        main.addProperty("humidity", city.get("humidity").getAsInt());
        return main;
    }

    private static JsonObject wind(JsonObject city, String units) {
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", windSpeed(city, units));
        wind.addProperty("deg", city.get("wind_deg").getAsInt());
        return wind;
    }

    private static JsonObject clouds(JsonObject city) {
        JsonObject clouds = new JsonObject();
        clouds.addProperty("all", city.get("clouds").getAsInt());
        return clouds;
    }

    private static long sunrise(JsonObject city, long now) {
        long offset = city.get("timezone").getAsLong();
        long localMidnight = Math.floorDiv(now + offset, 86400L) * 86400L - offset;
        // Sunrise is always 06:00 local time here, and sunset 12 hours later, whereas
        // OpenWeatherMap gives the city's real sunrise and sunset.
        return localMidnight + 6 * 3600;
    }

    private JsonObject current(JsonObject city, String units, long now) {
        JsonObject body = new JsonObject();
        body.add("coord", coord(city));
        body.add("weather", weather(city, now));
        body.addProperty("base", "stations");
        body.add("main", main(city, units, now));
        // Always 10000 here, whereas OpenWeatherMap reports the measured visibility, capped at 10
        // km.
        body.addProperty("visibility", 10000);
        body.add("wind", wind(city, units));
        body.add("clouds", clouds(city));
        body.addProperty("dt", now);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", city.get("country").getAsString());
        sys.addProperty("sunrise", sunrise(city, now));
        sys.addProperty("sunset", sunrise(city, now) + 12 * 3600);
        body.add("sys", sys);
        body.addProperty("timezone", city.get("timezone").getAsInt());
        body.addProperty("id", city.get("id").getAsLong());
        body.addProperty("name", city.get("name").getAsString());
        body.addProperty("cod", 200);
        return body;
    }

    private JsonObject forecast(JsonObject city, String units, long now, int count) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Forecasts are given for the next full 3-hour steps (00:00, 03:00 ... UTC).
        long first = (now / 10800L + 1) * 10800L;
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            long time = first + i * 10800L;
            // Forecast items here lack the visibility, pop and sys.pod fields of OpenWeatherMap's
            // 5 day forecast, and their weather, clouds and wind are the same at every step.
            JsonObject item = new JsonObject();
            item.addProperty("dt", time);
            item.add("main", main(city, units, time));
            item.add("weather", weather(city, time));
            item.add("clouds", clouds(city));
            item.add("wind", wind(city, units));
            item.addProperty("dt_txt", format.format(new java.util.Date(time * 1000L)));
            list.add(item);
        }
        // Unlike OpenWeatherMap's forecast response, this city object has no population, sunrise
        // or sunset fields.
        JsonObject cityObject = new JsonObject();
        cityObject.addProperty("id", city.get("id").getAsLong());
        cityObject.addProperty("name", city.get("name").getAsString());
        cityObject.add("coord", coord(city));
        cityObject.addProperty("country", city.get("country").getAsString());
        cityObject.addProperty("timezone", city.get("timezone").getAsInt());
        JsonObject body = new JsonObject();
        body.addProperty("cod", "200");
        body.addProperty("message", 0);
        body.addProperty("cnt", count);
        body.add("list", list);
        body.add("city", cityObject);
        return body;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        // The service gives "cod" as a number for 401 and as a string for 400 and 404.
        if (code == 401) error.addProperty("cod", code);
        else error.addProperty("cod", String.valueOf(code));
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        StubHttp.sendJson(exchange, status, new Gson().toJson(body));
    }

    public static void main(String[] args) throws Exception {
        OpenWeatherStub stub = new OpenWeatherStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("OpenWeatherMap stand-in at " + stub.baseUrl() + " (keys: " + stub.knownKeys() + ")");
    }
}
