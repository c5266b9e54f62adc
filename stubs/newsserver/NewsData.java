// Stand-in for the news server's data and logic, which can't be had here: the data set of data.json and users.json.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The news, comments and user state behind every method of the stand-in server. All state is in memory;
 * users, favourites, settings, comments and votes live as long as the server.
 */
final class NewsData {

    static final int PARSE_ERROR = -32700;
    static final int INVALID_REQUEST = -32600;
    static final int METHOD_NOT_FOUND = -32601;
    static final int INVALID_PARAMS = -32602;
    static final int UNAUTHORIZED = -32001;
    static final int NOT_FOUND = -32004;

    static final class RpcException extends Exception {
        final int code;

        RpcException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private static final int MAIN = 50, LATEST = -3, REGIONAL = -2, EXCLUSIVE = -4, RECOMMENDED = -5,
            RECOMMENDED_ADS = -6, POPULAR = 99011;

    private final String base;
    private final long now = System.currentTimeMillis() / 60_000L * 60_000L;
    private final JsonObject data;
    private final JsonArray users;
    private final List<JsonObject> news = new ArrayList<>();
    private final Map<Integer, JsonObject> newsById = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private int lastCommentId;

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<Integer>> favorites = new HashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Set<String> votes = new HashSet<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> idents = new ArrayList<>();

    NewsData(File dir, String base) throws IOException {
        this.base = base;
        data = read(new File(dir, "data.json")).getAsJsonObject();
        users = read(new File(dir, "users.json")).getAsJsonArray();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject item = element.getAsJsonObject();
            item.addProperty("pubDate", now - (long) (item.get("hoursAgo").getAsDouble() * HOUR) / 60_000L * 60_000L);
            news.add(item);
            newsById.put(id(item), item);
        }
        news.sort(Comparator.comparingLong((JsonObject item) -> item.get("pubDate").getAsLong()).reversed());
        for (JsonElement element : data.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            comment.addProperty("date", now - comment.get("minutesAgo").getAsLong() * 60_000L);
            comments.add(comment);
            lastCommentId = Math.max(lastCommentId, id(comment));
        }
    }

    private static JsonElement read(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    // ---- JSON-RPC ----

    synchronized JsonElement call(String method, JsonElement params, String login) throws RpcException {
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        switch (method) {
            case "news.getCategories":
                return items(categories());
            case "weather.getRegions":
                return items(regions());
            case "tv.getChannels":
                return items(channels());
            case "tv.getTVProgram":
                return items(tvProgram(integer(p, "id"), number(p, "date")));
            case "rates.getNbRates":
                return items(rates(number(p, "date")));
            case "weather.getWeather":
                return weather(number(p, "date"), integer(p, "city"));
            case "news.getLastNews":
                return items(newsItems(page(feed(LATEST, p), p)));
            case "news.getCategoryNews":
                return items(newsItems(page(feed(integer(p, "categoryId"), p), p)));
            case "news.getPopularNews":
                return items(newsItems(limit(popular(integer(p, "geotarget")), integer(p, "count"))));
            case "news.getExclusiveNews":
                return items(newsItems(limit(select(integer(p, "geotarget"),
                        item -> flag(item, "exclusive") && !flag(item, "advert")), integer(p, "limit"))));
            case "news.getLocalRecommendedNews":
                return recommended(integer(p, "type"), integer(p, "count"), integer(p, "geotarget"));
            case "news.getVendorRecommendedNews":
                return items(vendorRecommended(p));
            case "news.getData":
                return items(newsItems(byIds(ids(p, "ids"))));
            case "news.search":
                return items(search(p));
            case "news.getArticle":
                return article(existing(integer(p, "id")));
            case "news.getArticleMeta":
                return articleMeta(existing(integer(p, "newsId")));
            case "news.sendArticleStatistics":
                for (int id : ids(p, "newsId")) {
                    if (newsById.containsKey(id)) {
                        JsonObject item = newsById.get(id);
                        item.addProperty("views", item.get("views").getAsInt() + 1);
                    }
                }
                return success(1);
            case "/portal/news/writevideostat":
                record("video", p);
                return success(1);
            case "comments.getComments":
                return items(comments(integer(p, "newsId"), integer(p, "maxResults"), integer(p, "startFrom"), integer(p, "order")));
            case "user.getFavorites":
                return items(favoritesJson(user(login)));
            case "user.addFavorites":
                favorites(user(login)).addAll(ids(p, "ids"));
                return items(favoritesJson(login));
            case "user.deleteFavorites":
                favorites(user(login)).removeAll(ids(p, "ids"));
                return items(favoritesJson(login));
            case "user.getSettings":
                return userSettings(user(login), params);
            case "user.updateSettings":
                JsonObject stored = settings.computeIfAbsent(user(login), key -> new JsonObject());
                for (Map.Entry<String, JsonElement> entry : p.entrySet()) {
                    if (!"ver".equals(entry.getKey())) {
                        stored.add(entry.getKey(), entry.getValue());
                    }
                }
                return success(1);
            case "push.submitIdent":
                idents.add(p);
                return new JsonPrimitive(true);
            case "purchases.getAvailablePurchases":
                JsonArray purchases = new JsonArray();
                for (JsonElement id : data.getAsJsonArray("purchases")) {
                    JsonObject purchase = new JsonObject();
                    purchase.add("id", id);
                    purchases.add(purchase);
                }
                return items(purchases);
            case "purchases.verifyPurchase":
                record("purchase", p);
                return success(0);
            default:
                throw new RpcException(METHOD_NOT_FOUND, "Method not found: " + method);
        }
    }

    private static int integer(JsonObject params, String key) throws RpcException {
        return (int) number(params, key);
    }

    private static long number(JsonObject params, String key) throws RpcException {
        JsonElement value = params.get(key);
        try {
            return value.getAsLong();
        } catch (RuntimeException e) {
            throw new RpcException(INVALID_PARAMS, "Invalid params: " + key);
        }
    }

    private static List<Integer> ids(JsonObject params, String key) throws RpcException {
        List<Integer> ids = new ArrayList<>();
        JsonElement value = params.get(key);
        if (value == null || !value.isJsonArray()) {
            return ids;
        }
        for (JsonElement id : value.getAsJsonArray()) {
            try {
                ids.add(id.getAsInt());
            } catch (RuntimeException e) {
                throw new RpcException(INVALID_PARAMS, "Invalid params: " + key);
            }
        }
        return ids;
    }

    private static boolean flag(JsonObject item, String key) {
        return item.has(key) && item.get(key).getAsBoolean();
    }

    private static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    private static JsonObject items(JsonArray items) {
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    private static JsonObject success(int value) {
        JsonObject result = new JsonObject();
        result.addProperty("success", value);
        return result;
    }

    private void record(String kind, JsonObject event) {
        JsonObject copy = event.deepCopy();
        copy.addProperty("kind", kind);
        copy.addProperty("time", System.currentTimeMillis());
        statistics.add(copy);
    }

    synchronized void recordStatistics(String kind, String query) {
        JsonObject event = new JsonObject();
        event.addProperty("query", query);
        record(kind, event);
    }

    private JsonObject existing(int id) throws RpcException {
        JsonObject item = newsById.get(id);
        if (item == null) {
            throw new RpcException(NOT_FOUND, "No news " + id);
        }
        return item;
    }

    private String user(String login) throws RpcException {
        if (login == null) {
            throw new RpcException(UNAUTHORIZED, "Authorization required");
        }
        return login;
    }

    // ---- reference data ----

    private static JsonObject localized(JsonObject names) {
        return names.deepCopy();
    }

    private JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("categoryId", id(category));
            item.add("name", localized(category.getAsJsonObject("name")));
            item.add("description", localized(category.getAsJsonObject("description")));
            item.addProperty("image", base + "images/category/" + id(category) + ".png");
            result.add(item);
        }
        return result;
    }

    private JsonArray regions() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("regions")) {
            JsonObject region = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", id(region));
            item.add("name", localized(region.getAsJsonObject("name")));
            item.add("items", region.getAsJsonArray("cities").deepCopy());
            result.add(item);
        }
        return result;
    }

    private JsonObject city(int id) throws RpcException {
        for (JsonElement region : data.getAsJsonArray("regions")) {
            for (JsonElement element : region.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = element.getAsJsonObject();
                if (id(city) == id || city.get("w_id").getAsInt() == id) {
                    return city;
                }
            }
        }
        throw new RpcException(NOT_FOUND, "No city " + id);
    }

    private JsonArray channels() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", id(channel));
            item.add("title", channel.get("title"));
            item.addProperty("imageUrl", base + "images/channel/" + id(channel) + ".png");
            item.addProperty("adult", channel.has("adult") ? channel.get("adult").getAsString() : "0");
            result.add(item);
        }
        return result;
    }

    private static long dayStart(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private JsonArray tvProgram(int channelId, long date) throws RpcException {
        boolean known = false;
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            known |= id(channel.getAsJsonObject()) == channelId;
        }
        if (!known) {
            throw new RpcException(NOT_FOUND, "No channel " + channelId);
        }
        long day = dayStart(date);
        JsonArray result = new JsonArray();
        JsonArray schedule = data.getAsJsonArray("tv");
        for (int i = 0; i < schedule.size(); i++) {
            JsonObject show = schedule.get(i).getAsJsonObject();
            String[] time = show.get("time").getAsString().split(":");
            JsonObject item = new JsonObject();
            item.addProperty("name", show.get("name").getAsString());
            item.addProperty("date", day + Integer.parseInt(time[0]) * HOUR + Integer.parseInt(time[1]) * 60_000L
                    + (channelId % 3) * 5 * 60_000L);
            item.addProperty("day", day);
            item.addProperty("idChannel", channelId);
            result.add(item);
        }
        return result;
    }

    private static double rate(double base, long day) {
        return Math.round(base * (1 + 0.02 * Math.sin(day / 5.0)) * 10000) / 10000.0;
    }

    private JsonArray rates(long date) {
        long day = Math.floorDiv(date, DAY);
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("rates")) {
            JsonObject currency = element.getAsJsonObject();
            double base = currency.get("rate").getAsDouble();
            double rate = rate(base, day);
            JsonObject item = new JsonObject();
            item.addProperty("name", currency.get("code").getAsString());
            item.addProperty("toCurrencyCode", "BYN");
            item.addProperty("amount", currency.get("amount").getAsInt());
            item.addProperty("rateOfExchange", rate);
            item.addProperty("changeValue", Math.round((rate - rate(base, day - 1)) * 10000) / 10000.0);
            result.add(item);
        }
        return result;
    }

    private JsonObject weather(long date, int cityId) throws RpcException {
        JsonObject city = city(cityId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int temperature = (int) Math.round(7 - 13 * Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.0)
                + 4 * Math.sin(Math.PI * (hour - 8) / 12.0) + (city.get("w_id").getAsInt() % 5) - 2);
        JsonArray kinds = data.getAsJsonArray("weather");
        JsonObject kind = kinds.get((dayOfYear + id(city)) % kinds.size()).getAsJsonObject();
        if ("snow".equals(kind.get("kind").getAsString()) && temperature > 2) {
            kind = kinds.get(2).getAsJsonObject();
        } else if ("rain".equals(kind.get("kind").getAsString()) && temperature < 0) {
            kind = kinds.get(3).getAsJsonObject();
        }
        JsonObject result = new JsonObject();
        result.addProperty("temperatureNow", temperature);
        result.addProperty("humidity", String.valueOf(60 + (dayOfYear + hour) % 35));
        result.addProperty("pressure", String.valueOf(740 + dayOfYear % 20));
        result.addProperty("weather", kind.get("name").getAsString());
        result.addProperty("city", city.getAsJsonObject("name").get("rus").getAsString());
        result.addProperty("weather_image_v2", base + "images/weather/" + kind.get("kind").getAsString() + ".png");
        return result;
    }

    // ---- news lists ----

    private static boolean visible(JsonObject item, int geotarget) {
        int city = item.has("city") ? item.get("city").getAsInt() : 0;
        return city == 0 || city == geotarget;
    }

    private List<JsonObject> select(int geotarget, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : news) {
            if (visible(item, geotarget) && filter.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private List<JsonObject> popular(int geotarget) {
        List<JsonObject> result = select(geotarget, item -> !flag(item, "advert"));
        result.sort(Comparator.comparingInt((JsonObject item) -> item.get("views").getAsInt()).reversed());
        return result;
    }

    /**
     * The feed of a category: the special ids (main, latest, exclusive, popular, regional, recommended) or a rubric.
     * Ignored ids are left out, and ignored rubrics in every feed but the rubric itself.
     */
    private List<JsonObject> feed(int categoryId, JsonObject p) throws RpcException {
        int geotarget = integer(p, "geotarget");
        boolean withAdvert = p.has("with_advert") && p.get("with_advert").getAsInt() == 1;
        List<Integer> ignore = ids(p, "ignore");
        List<Integer> ignoreRubrics = ids(p, "ignore_rubric");
        Predicate<JsonObject> common = item -> !ignore.contains(id(item))
                && (withAdvert || categoryId == RECOMMENDED_ADS || !flag(item, "advert"))
                && (item.get("category").getAsInt() == categoryId || !ignoreRubrics.contains(item.get("category").getAsInt()));
        switch (categoryId) {
            case MAIN:
                return select(geotarget, common.and(item -> flag(item, "main")));
            case LATEST:
                return select(geotarget, common);
            case EXCLUSIVE:
                return select(geotarget, common.and(item -> flag(item, "exclusive")));
            case POPULAR:
                List<JsonObject> popular = popular(geotarget);
                popular.removeIf(common.negate());
                return popular;
            case REGIONAL:
                return select(geotarget, common.and(item -> item.has("city") && item.get("city").getAsInt() == geotarget));
            case RECOMMENDED:
                return recommendedNews(geotarget, common.and(item -> !flag(item, "advert")));
            case RECOMMENDED_ADS:
                return select(geotarget, common.and(item -> flag(item, "advert")));
            default:
                return select(geotarget, common.and(item -> item.get("category").getAsInt() == categoryId));
        }
    }

    private static List<JsonObject> page(List<JsonObject> list, JsonObject p) throws RpcException {
        int limit = integer(p, "limit");
        int from = Math.max(0, integer(p, "page")) * limit;
        return list.subList(Math.min(from, list.size()), Math.min(from + Math.max(limit, 0), list.size()));
    }

    private static List<JsonObject> limit(List<JsonObject> list, int count) {
        return list.subList(0, Math.max(0, Math.min(count, list.size())));
    }

    private List<JsonObject> byIds(List<Integer> ids) {
        List<JsonObject> result = new ArrayList<>();
        for (int id : ids) {
            if (newsById.containsKey(id)) {
                result.add(newsById.get(id));
            }
        }
        return result;
    }

    /**
     * Non-advert news by views per hour of age, freshest first among equals.
     */
    private List<JsonObject> recommendedNews(int geotarget, Predicate<JsonObject> filter) {
        List<JsonObject> result = select(geotarget, filter);
        result.sort(Comparator.comparingDouble(this::popularity).reversed());
        return result;
    }

    private double popularity(JsonObject item) {
        return item.get("views").getAsDouble() / (1 + ttl(item) / 3600.0);
    }

    private long ttl(JsonObject item) {
        return Math.max(1, (now - item.get("pubDate").getAsLong()) / 1000);
    }

    private String image(JsonObject item, String size) {
        return base + "images/news/" + id(item) + "-" + size + ".png";
    }

    private JsonArray authorIds(JsonObject item) {
        return item.has("authors") ? item.getAsJsonArray("authors").deepCopy() : new JsonArray();
    }

    private JsonObject newsItem(JsonObject item) {
        JsonObject result = new JsonObject();
        int city = item.has("city") ? item.get("city").getAsInt() : 0;
        result.addProperty("id", id(item));
        result.add("title", localized(item.getAsJsonObject("title")));
        result.addProperty("frontImageUrlSize1", image(item, "s"));
        result.addProperty("frontImageUrlSize2", image(item, "l"));
        result.addProperty("frontImageUrl", image(item, "l"));
        result.addProperty("pubDate", item.get("pubDate").getAsLong());
        result.addProperty("categoryId", item.get("category").getAsInt());
        result.addProperty("region", city);
        result.addProperty("isPhoto", flag(item, "photo"));
        result.addProperty("isVideo", flag(item, "video"));
        result.addProperty("isInfographic", flag(item, "infographic"));
        result.addProperty("is_advert", flag(item, "advert") ? 1 : 0);
        result.addProperty("is_geo", city != 0 ? 1 : 0);
        result.addProperty("is_image", flag(item, "main") ? 1 : 0);
        result.addProperty("position", 0);
        result.addProperty("views", item.get("views").getAsInt());
        result.add("authorid", authorIds(item));
        JsonArray audio = new JsonArray();
        if (flag(item, "audio")) {
            audio.add(base + "audio/" + id(item) + ".wav");
        }
        result.add("audio_file", audio);
        return result;
    }

    private JsonArray newsItems(List<JsonObject> list) {
        JsonArray result = new JsonArray();
        for (JsonObject item : list) {
            result.add(newsItem(item));
        }
        return result;
    }

    /**
     * Type 3 gives the advert block, any other type recommended news; the view plan names the ids to show in turn
     * for geo positions ("is_geo") and for the rest ("other").
     */
    private JsonObject recommended(int type, int count, int geotarget) {
        List<JsonObject> list = limit(type == 3
                ? select(geotarget, item -> flag(item, "advert"))
                : recommendedNews(geotarget, item -> !flag(item, "advert")), count);
        JsonArray items = new JsonArray();
        JsonArray geo = new JsonArray();
        JsonArray other = new JsonArray();
        for (JsonObject item : list) {
            JsonObject recommended = newsItem(item);
            recommended.addProperty("ttl", ttl(item));
            items.add(recommended);
            (item.has("city") ? geo : other).add(id(item));
        }
        JsonObject plan = new JsonObject();
        if (geo.size() > 0) {
            plan.add("is_geo", geo);
        }
        if (other.size() > 0) {
            plan.add("other", other);
        }
        JsonObject result = items(items);
        result.add("view_plan", plan);
        return result;
    }

    private JsonArray vendorRecommended(JsonObject p) {
        String vendor = p.has("ven") ? p.get("ven").getAsString() : "";
        JsonArray result = new JsonArray();
        for (JsonObject item : limit(popular(0), 4)) {
            JsonObject recommended = newsItem(item);
            JsonObject params = new JsonObject();
            params.addProperty("clickUrl", base + "stats/click?id=" + id(item) + "&ven=" + vendor);
            params.addProperty("viewPxl", base + "stats/view?id=" + id(item) + "&ven=" + vendor);
            recommended.add("addParams", params);
            result.add(recommended);
        }
        return result;
    }

    private JsonArray search(JsonObject p) {
        Set<Integer> categories = new HashSet<>();
        if (p.has("categories")) {
            for (JsonElement category : p.getAsJsonArray("categories")) {
                categories.add(Integer.parseInt(category.getAsString()));
            }
        }
        String text = p.has("text") ? p.get("text").getAsString().toLowerCase(Locale.ROOT).trim() : "";
        JsonArray result = new JsonArray();
        for (JsonObject item : news) {
            if ((categories.isEmpty() || categories.contains(item.get("category").getAsInt()))
                    && !text.isEmpty() && (item.get("title").toString() + item.get("text")).toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject found = new JsonObject();
                found.addProperty("id", id(item));
                found.addProperty("categoryId", item.get("category").getAsInt());
                found.addProperty("pubDate", item.get("pubDate").getAsLong());
                found.addProperty("region", item.has("city") ? item.get("city").getAsInt() : 0);
                result.add(found);
            }
        }
        return result;
    }

    // ---- articles ----

    private String html(JsonObject item, String lang) {
        StringBuilder html = new StringBuilder();
        JsonArray paragraphs = item.getAsJsonObject("text").getAsJsonArray(lang);
        for (int i = 0; i < paragraphs.size(); i++) {
            html.append("<p>").append(escape(paragraphs.get(i).getAsString())).append("</p>");
            if (i < item.get("images").getAsInt()) {
                html.append("<p><img src=\"").append(articleImage(item, i + 1)).append("\"/></p>");
            }
        }
        return html.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String articleImage(JsonObject item, int number) {
        return base + "images/article/" + id(item) + "-" + number + "-l.png";
    }

    String pageUrl(int id) {
        return base + "news/" + id + ".html";
    }

    private JsonObject author(int id) {
        for (JsonElement element : data.getAsJsonArray("authors")) {
            if (id(element.getAsJsonObject()) == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject article(JsonObject item) throws RpcException {
        JsonObject article = new JsonObject();
        JsonObject htmlText = new JsonObject();
        JsonObject images = new JsonObject();
        for (String lang : new String[]{"rus", "bel"}) {
            htmlText.addProperty(lang, html(item, lang));
            JsonArray list = new JsonArray();
            for (int i = 1; i <= item.get("images").getAsInt(); i++) {
                JsonObject image = new JsonObject();
                image.addProperty("url", articleImage(item, i));
                image.addProperty("orig_url", articleImage(item, i));
                image.addProperty("title", item.getAsJsonObject("title").get(lang).getAsString() + " (" + i + ")");
                list.add(image);
            }
            images.add(lang, list);
        }
        JsonArray authors = new JsonArray();
        for (JsonElement id : authorIds(item)) {
            JsonObject known = author(id.getAsInt());
            if (known != null) {
                JsonObject author = new JsonObject();
                author.add("name", known.get("name"));
                author.addProperty("url", base + "authors/" + id.getAsInt());
                author.addProperty("authorImage", base + "images/author/" + id.getAsInt() + ".png");
                authors.add(author);
            }
        }
        JsonArray relative = new JsonArray();
        if (item.has("related")) {
            for (JsonObject related : byIds(ids(item, "related"))) {
                JsonObject link = new JsonObject();
                link.addProperty("id", id(related));
                link.add("title", localized(related.getAsJsonObject("title")));
                relative.add(link);
            }
        }
        article.add("htmlText", htmlText);
        article.add("title", localized(item.getAsJsonObject("title")));
        article.add("author", authors);
        article.addProperty("pubDate", item.get("pubDate").getAsLong());
        article.addProperty("iUpdateTime", item.get("pubDate").getAsLong());
        article.addProperty("rubricid", item.get("category").getAsInt());
        article.add("images", images);
        article.addProperty("commentCount", commentsOf(id(item)).size());
        article.add("relativeNews", relative);
        article.addProperty("shortUrl", base + "n/" + id(item));
        article.addProperty("canonicalUrl", pageUrl(id(item)));
        article.addProperty("threadId", String.valueOf(id(item)));
        article.addProperty("valid", 1);
        return article;
    }

    private JsonObject articleMeta(JsonObject item) {
        JsonObject result = new JsonObject();
        JsonObject count = new JsonObject();
        count.addProperty("count", commentsOf(id(item)).size());
        result.addProperty("updateDate", item.get("pubDate").getAsLong());
        result.add("comments", count);
        result.add("reactions", item.has("reactions") ? item.getAsJsonObject("reactions").deepCopy() : new JsonObject());
        return result;
    }

    synchronized String page(int id, String lang) {
        JsonObject item = newsById.get(id);
        if (item == null) {
            return null;
        }
        String language = "bel".equals(lang) ? "bel" : "rus";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(item.getAsJsonObject("title").get(language).getAsString()) + "</title></head><body><h1>"
                + escape(item.getAsJsonObject("title").get(language).getAsString()) + "</h1>" + html(item, language)
                + "</body></html>";
    }

    synchronized boolean hasAudio(int id) {
        return newsById.containsKey(id) && flag(newsById.get(id), "audio");
    }

    // ---- comments and votes ----

    private List<JsonObject> commentsOf(int newsId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (comment.get("newsId").getAsInt() == newsId) {
                result.add(comment);
            }
        }
        return result;
    }

    /**
     * Featured comments (priority above 0) lead; then order 0 is oldest first, any other newest first; a page starts
     * after the comment startFrom (when given).
     */
    private JsonArray comments(int newsId, int maxResults, int startFrom, int order) {
        List<JsonObject> list = commentsOf(newsId);
        Comparator<JsonObject> byDate = Comparator.comparingLong(comment -> comment.get("date").getAsLong());
        Comparator<JsonObject> featuredFirst = Comparator.comparing(comment -> !comment.has("priority") || comment.get("priority").getAsInt() <= 0);
        list.sort(featuredFirst.thenComparing(order == 0 ? byDate : byDate.reversed()));
        int from = 0;
        for (int i = 0; startFrom > 0 && i < list.size(); i++) {
            if (id(list.get(i)) == startFrom) {
                from = i + 1;
            }
        }
        JsonArray result = new JsonArray();
        for (int i = from; i < list.size() && (maxResults <= 0 || i < from + maxResults); i++) {
            JsonObject comment = list.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", id(comment));
            item.add("text", comment.get("text"));
            item.add("author", comment.get("author"));
            item.addProperty("date", comment.get("date").getAsLong());
            item.addProperty("voteYes", comment.get("voteYes").getAsInt());
            item.addProperty("voteNo", comment.get("voteNo").getAsInt());
            item.addProperty("priority", comment.has("priority") ? comment.get("priority").getAsInt() : 0);
            result.add(item);
        }
        return result;
    }

    private static String message(String lang, String rus, String bel) {
        return "bel".equals(lang) ? bel : rus;
    }

    private static JsonObject commentResult(String status, String message, int code) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        result.addProperty("code", code);
        return result;
    }

    synchronized JsonObject addComment(String cookie, String newsId, String body, String lang) {
        String login = sessionLogin(cookie);
        if (login == null) {
            return commentResult("FAIL", message(lang, "Войдите, чтобы оставить комментарий", "Увайдзіце, каб пакінуць каментарый"), 403);
        }
        JsonObject item;
        try {
            item = newsById.get(Integer.parseInt(newsId));
        } catch (NumberFormatException e) {
            item = null;
        }
        if (item == null) {
            return commentResult("FAIL", message(lang, "Новость не найдена", "Навіна не знойдзена"), 404);
        }
        if (body == null || body.trim().isEmpty()) {
            return commentResult("FAIL", message(lang, "Пустой комментарий", "Пусты каментарый"), 400);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", ++lastCommentId);
        comment.addProperty("newsId", id(item));
        comment.addProperty("author", login);
        comment.addProperty("text", body.trim());
        comment.addProperty("date", System.currentTimeMillis());
        comment.addProperty("voteYes", 0);
        comment.addProperty("voteNo", 0);
        comments.add(comment);
        return commentResult("OK", message(lang, "Комментарий добавлен", "Каментарый дададзены"), 200);
    }

    synchronized JsonObject vote(String cookie, String commentId, String vote, String lang) {
        JsonObject result = new JsonObject();
        int id;
        try {
            id = Integer.parseInt(commentId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        result.addProperty("id", id);
        String login = sessionLogin(cookie);
        if (login == null) {
            result.addProperty("status", 403);
            return result;
        }
        JsonObject comment = null;
        for (JsonObject candidate : comments) {
            if (id(candidate) == id) {
                comment = candidate;
            }
        }
        if (comment == null) {
            result.addProperty("status", 404);
            result.addProperty("result", message(lang, "Комментарий не найден", "Каментарый не знойдзены"));
            return result;
        }
        if (!votes.add(login + ":" + id)) {
            result.addProperty("status", 409);
            result.addProperty("result", message(lang, "Вы уже голосовали", "Вы ўжо галасавалі"));
            return result;
        }
        String key = "-1".equals(vote) || "0".equals(vote) ? "voteNo" : "voteYes";
        comment.addProperty(key, comment.get(key).getAsInt() + 1);
        result.addProperty("status", 200);
        result.addProperty("result", message(lang, "Голос учтён", "Голас улічаны"));
        result.addProperty("count", comment.get(key).getAsString());
        return result;
    }

    // ---- users ----

    private JsonObject userByLogin(String login) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("login").getAsString().equals(login)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Grant "password" with code "login:password" checked against users.json; the token is valid while the server
     * runs. Null when the login or password is wrong.
     */
    synchronized String issueToken(String grantType, String code) {
        if (!"password".equals(grantType) || code == null || !code.contains(":")) {
            return null;
        }
        String login = code.substring(0, code.indexOf(':'));
        JsonObject user = userByLogin(login);
        if (user == null || !user.get("password").getAsString().equals(code.substring(code.indexOf(':') + 1))) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        return token;
    }

    synchronized JsonObject profile(String token) {
        JsonObject user = token != null && tokens.containsKey(token) ? userByLogin(tokens.get(token)) : null;
        if (user == null) {
            return null;
        }
        JsonObject profile = new JsonObject();
        profile.add("userLogin", user.get("login"));
        profile.add("firstName", user.get("firstName"));
        profile.add("secondName", user.get("lastName"));
        profile.add("userID", user.get("userId"));
        profile.add("userEmail", user.get("email"));
        profile.addProperty("social", "");
        profile.addProperty("socialType", "");
        return profile;
    }

    /**
     * A session for a token issued to login, or for a user whose social id at service login is the token.
     * Null when none fits.
     */
    synchronized String openSession(String login, String token) {
        String user = token != null && tokens.containsKey(token) && tokens.get(token).equals(login) ? login : null;
        for (JsonElement element : users) {
            JsonObject social = element.getAsJsonObject().getAsJsonObject("social");
            if (user == null && token != null && social != null && social.has(login) && social.get(login).getAsString().equals(token)) {
                user = element.getAsJsonObject().get("login").getAsString();
            }
        }
        if (user == null) {
            return null;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return session;
    }

    private String sessionLogin(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && "session".equals(pair[0]) && sessions.containsKey(pair[1])) {
                return sessions.get(pair[1]);
            }
        }
        return null;
    }

    /**
     * The user of a request: a bearer token from Authorization, else a session cookie, else the bearer value itself:
     * the user id that the app makes up and sends with its settings (NewsRepository.userIdentifier).
     */
    synchronized String login(String authorization, String cookie) {
        if (authorization != null && authorization.startsWith("Bearer ") && tokens.containsKey(authorization.substring(7))) {
            return tokens.get(authorization.substring(7));
        }
        String session = sessionLogin(cookie);
        return session == null && authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : session;
    }

    private Set<Integer> favorites(String login) {
        return favorites.computeIfAbsent(login, key -> new LinkedHashSet<>());
    }

    private JsonArray favoritesJson(String login) {
        JsonArray result = new JsonArray();
        for (int id : favorites(login)) {
            result.add(id);
        }
        return result;
    }

    private JsonObject userSettings(String login, JsonElement keys) {
        JsonObject stored = settings.getOrDefault(login, new JsonObject());
        JsonObject items = new JsonObject();
        if (keys != null && keys.isJsonArray() && keys.getAsJsonArray().size() > 0) {
            for (JsonElement key : keys.getAsJsonArray()) {
                if (stored.has(key.getAsString())) {
                    items.add(key.getAsString(), stored.get(key.getAsString()));
                }
            }
        } else {
            items = stored.deepCopy();
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }
}
