// Stand-in for the app's backend server, used for local runs and tests: the /api/<name> endpoints.
// Parameter and field names follow what the app's request classes send and its models read.
package stub.server;

import com.google.gson.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;

final class Endpoints {
    // Result codes (the app's screens know 201/202/203/205 for members, 801 for net store login).
    static final int MISSING_PARAM = 101, NOT_FOUND = 102, UNKNOWN_MEMBER = 201, WRONG_PIN = 202,
            RESIGNED = 203, LINKED_ELSEWHERE = 205, NETSTORE_LOGIN = 801, MAINTENANCE = 40001, BAD_AUTH = 90001;
    /** Endpoints used before the app holds a key: no app_auth_key check. */
    static final Set<String> OPEN = Set.of("get_general_list", "check_barcode_pin", "regist_account_app", "restore_account");
    /** Endpoints that also answer without a known member. */
    static final Set<String> ANONYMOUS = Set.of("get_general_list", "check_barcode_pin", "regist_account_app",
            "restore_account", "get_shopping_page_info", "get_nearby_store_list", "get_official_recommend_store_list",
            "get_muji_news_list", "get_muji_news_detail", "get_suggest_tag", "detect_intent");
    static final Map<String, String> SNS_FIELDS = Map.of("facebook", "facebookId", "twitter", "twitterId",
            "apple", "appleId", "google", "googleId", "line", "lineuserid");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Pattern PRICE = Pattern.compile("(\\d+)\\s*円\\s*(以下|まで|以上|から)");

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** One request: its form fields and the member named by barcodeNo (null when none). */
    static final class Req {
        final Map<String, String> p;
        final JsonObject m;

        Req(Map<String, String> p, JsonObject m) { this.p = p; this.m = m; }

        String get(String k) { return p.get(k) == null ? "" : p.get(k).trim(); }

        String need(String k) {
            if (get(k).isEmpty()) throw new ApiError(MISSING_PARAM, "missing parameter " + k);
            return get(k);
        }

        int num(String k, int def) { return get(k).isEmpty() ? def : (int) parse(get(k)); }

        List<String> list(String k) { return Arrays.asList(need(k).split("\\s*,\\s*")); }
    }

    private final StubServer server;
    private final JsonObject state;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Map<String, String> voiceSessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int iconCount;

    Endpoints(StubServer server) {
        this.server = server;
        this.state = server.state;
        // account
        routes.put("get_account_info", r -> obj(r.m, "account").deepCopy());
        routes.put("update_account", this::updateAccount);
        routes.put("regist_account_app", this::registAccount);
        routes.put("check_barcode_pin", this::checkBarcodePin);
        routes.put("restore_account", this::restoreAccount);
        routes.put("delete_member_check_ms", r -> o());
        routes.put("delete_member_ap_ms", this::deleteMember);
        routes.put("link_sns", r -> linkSns(r, true));
        routes.put("unlink_sns", r -> linkSns(r, false));
        routes.put("link_netstore_confirm", r -> { netstoreAccount(r); return o(); });
        routes.put("link_netstore", this::linkNetstore);
        routes.put("link_muji_card", this::linkCard);
        routes.put("get_auto_login_url", r -> o("loginUrl", StubServer.SEED_BASE + "/web/autologin?barcodeNo="
                + enc(s(r.m, "barcodeNo")) + "&redirect=" + enc(r.get("redirectUrl"))));
        routes.put("get_push_status", r -> obj(r.m, "push").deepCopy());
        routes.put("regist_push_status", this::registPushStatus);
        routes.put("get_user_review_count", r -> o("data", obj(r.m, "review").deepCopy()));
        routes.put("has_shopping_cart", r -> o("hasShoppingCart", bool(r.m, "hasShoppingCart")));
        routes.put("get_gift_list", this::giftList);
        routes.put("get_hemming_setting_list", r -> paged(r, "hemming_setting_list", objects(arr(r.m, "hemming"))));
        routes.put("get_page_history", r -> paged(r, "page_history", objects(arr(r.m, "pageHistory"))));
        // shops, check-in
        routes.put("get_nearby_store_list", this::nearbyStores);
        routes.put("get_official_recommend_store_list", this::recommendStores);
        routes.put("get_favorite_store_list", this::favoriteStores);
        routes.put("add_favorite_store", this::addFavoriteStore);
        routes.put("delete_favorite_store_list", r -> { removeWhere(arr(r.m, "followedShops"), "shop_cd", r.list("shop_list")); return o(); });
        routes.put("get_near_by_info_all", this::nearbyInfo);
        routes.put("check_in", this::checkIn);
        routes.put("get_checkin_history", this::checkinHistory);
        routes.put("get_country_checkin_history", this::countryCheckinHistory);
        // news, favourites
        routes.put("get_muji_news_list", this::newsList);
        routes.put("get_muji_news_detail", r -> newsView(lookup("news", "newsid", r.need("newsid")), r.m));
        routes.put("read_news", this::readNews);
        routes.put("get_favorite_article", this::favoriteArticles);
        routes.put("add_favorite_article", r -> favoriteArticle(r, true));
        routes.put("delete_favorite_article", r -> favoriteArticle(r, false));
        routes.put("get_favorite_product_list", this::favoriteProducts);
        routes.put("delete_favorite_product_list", r -> { removeWhere(arr(r.m, "favoriteProducts"), "jan", r.list("item_list")); return o(); });
        routes.put("get_favorite_events", this::favoriteEvents);
        routes.put("update_favorite_event", this::updateFavoriteEvent);
        routes.put("get_delivery_list", this::deliveryList);
        routes.put("regist_delivery_list", this::registDeliveryList);
        // app content
        routes.put("get_general_list", this::generalList);
        routes.put("get_shopping_page_info", r -> obj(state, "shoppingPage").deepCopy());
        routes.put("get_suggest_tag", this::suggestTags);
        routes.put("detect_intent", this::detectIntent);
        // pay
        new PayEndpoints().register(routes);
    }

    /** Runs one endpoint; the answer always carries resultCode (0 unless the handler set one). */
    JsonObject call(String name, Map<String, String> p) {
        JsonObject out = new JsonObject();
        try {
            Function<Req, JsonObject> h = routes.get(name);
            if (h == null) throw new ApiError(404, "unknown endpoint " + name);
            JsonObject member = server.findMember(p.get("barcodeNo"));
            JsonObject resigned = find(arr(state, "resignedMembers"), "barcodeNo", String.valueOf(p.get("barcodeNo")));
            if (member == null && !ANONYMOUS.contains(name)) {
                throw new ApiError(resigned != null ? RESIGNED : UNKNOWN_MEMBER, resigned != null ? "member resigned" : "unknown member");
            }
            if (!OPEN.contains(name) && !server.authOk(p, member != null ? member : resigned)) {
                throw new ApiError(BAD_AUTH, "app_auth_key does not match");
            }
            JsonObject body = h.apply(new Req(p, member));
            out.addProperty("resultCode", 0);
            for (Map.Entry<String, JsonElement> e : body.entrySet()) out.add(e.getKey(), e.getValue());
        } catch (ApiError e) {
            out.addProperty("resultCode", e.code);
            out.addProperty("message", e.getMessage());
        }
        return out;
    }

    // ---------------------------------------------------------------- account

    private JsonObject updateAccount(Req r) {
        JsonObject a = obj(r.m, "account");
        for (String k : new String[] {"gender", "birthday", "birthdayStatus", "location", "nickName"}) {
            if (r.p.containsKey(k)) a.addProperty(k, r.get(k));
        }
        if (r.p.containsKey("deviceToken")) a.addProperty("device_token", r.get("deviceToken"));
        if (r.p.containsKey("adID")) a.addProperty("adid", r.get("adID"));
        String icon = r.get("iconFile"); // "DELETE" = back to the default icon, "" = unchanged, else Base64 JPEG
        if (icon.equals("DELETE")) {
            a.addProperty("userIconImage", s(obj(state, "config"), "defaultUserIconUrl"));
            a.addProperty("isUserIconImage", 0);
        } else if (!icon.isEmpty()) {
            String name = "icon_" + s(r.m, "barcodeNo") + "_" + (++iconCount) + ".jpg";
            try {
                server.uploads.put(name, Base64.getMimeDecoder().decode(icon));
            } catch (IllegalArgumentException e) {
                throw new ApiError(MISSING_PARAM, "iconFile is not Base64");
            }
            a.addProperty("userIconImage", StubServer.SEED_BASE + "/images/" + name);
            a.addProperty("isUserIconImage", 1);
        }
        return o();
    }

    /** A new member from the newMember template, with a new barcode number and raw key. */
    private JsonObject registAccount(Req r) {
        JsonObject m = obj(state, "newMember").deepCopy();
        String barcode;
        do {
            barcode = String.format("2000%012d", random.nextInt(1_000_000_000));
        } while (server.findMember(barcode) != null);
        m.addProperty("barcodeNo", barcode);
        m.addProperty("pin", String.format("%04d", random.nextInt(10_000)));
        obj(m, "account").addProperty("device_token", r.get("deviceToken"));
        obj(m, "account").addProperty("adid", r.get("adID"));
        arr(state, "members").add(m);
        return authInfo(m);
    }

    /** Splash screen of an app that has a PIN but no key yet: checks the PIN, hands out the key. */
    private JsonObject checkBarcodePin(Req r) {
        JsonObject m = server.findMember(r.need("nowBarcodeNo"));
        if (m == null) throw new ApiError(UNKNOWN_MEMBER, "unknown barcode");
        if (!s(m, "pin").equals(r.need("nowBarcodePin"))) throw new ApiError(WRONG_PIN, "wrong PIN");
        return authInfo(m);
    }

    /** AccountApi.restoreAccount (idType, oldBarcodeNo, oldBarcodePin) or the SNS form (restoreType, restoreId, restoreKey). */
    private JsonObject restoreAccount(Req r) {
        String type = r.p.containsKey("idType") ? r.need("idType") : r.need("restoreType");
        String id = r.p.containsKey("oldBarcodeNo") ? r.need("oldBarcodeNo") : r.need("restoreId");
        String key = r.p.containsKey("oldBarcodePin") ? r.get("oldBarcodePin") : r.get("restoreKey");
        JsonObject m;
        if (type.equals("A")) { // barcode + PIN
            if (find(arr(state, "resignedMembers"), "barcodeNo", id) != null) throw new ApiError(RESIGNED, "member resigned");
            m = server.findMember(id);
            if (m == null) throw new ApiError(UNKNOWN_MEMBER, "unknown barcode");
            if (!s(m, "pin").equals(key)) throw new ApiError(WRONG_PIN, "wrong PIN");
        } else if (type.equals("N")) { // net store mail + password
            JsonObject ns = find(arr(state, "netstoreAccounts"), "ecMailAddress", id);
            if (ns == null) throw new ApiError(UNKNOWN_MEMBER, "unknown mail address");
            if (!s(ns, "ecPassword").equals(key)) throw new ApiError(WRONG_PIN, "wrong password");
            m = memberWhere(x -> s(obj(x, "account"), "netstoreId").equals(s(ns, "netstoreId")));
            if (m == null) throw new ApiError(LINKED_ELSEWHERE, "net store account not linked");
        } else if (type.equals("C")) { // birthday (yyyyMMdd) + member card id
            JsonObject card = find(arr(state, "memberCards"), "cardId", key);
            if (card == null) throw new ApiError(UNKNOWN_MEMBER, "unknown card");
            if (!s(card, "birthday").equals(id)) throw new ApiError(WRONG_PIN, "birthday does not match");
            m = memberWhere(x -> s(x, "cardId").equals(key));
            if (m == null) throw new ApiError(LINKED_ELSEWHERE, "card not linked");
        } else { // L (LINE mid), L2, FACEBOOK, google, apple: the id linked through link_sns
            String field = type.equals("L") ? "mid" : type.equals("L2") ? "lineuserid" : SNS_FIELDS.get(type.toLowerCase(Locale.ROOT));
            if (field == null) throw new ApiError(MISSING_PARAM, "unknown idType " + type);
            m = memberWhere(x -> s(obj(x, "account"), field).equals(id));
            if (m == null) throw new ApiError(UNKNOWN_MEMBER, "no member linked to this id");
        }
        return authInfo(m);
    }

    /** The member leaves; barcode and key are kept so answers to the app's last requests still verify. */
    private JsonObject deleteMember(Req r) {
        arr(state, "members").remove(r.m);
        arr(state, "resignedMembers").add(o("barcodeNo", s(r.m, "barcodeNo"), "authKey", s(r.m, "authKey")));
        return o();
    }

    private JsonObject linkSns(Req r, boolean link) {
        String field = SNS_FIELDS.get(r.need("SNS").toLowerCase(Locale.ROOT));
        if (field == null) throw new ApiError(MISSING_PARAM, "unknown SNS");
        String id = link ? r.need("userId") : "";
        if (link && memberWhere(x -> x != r.m && s(obj(x, "account"), field).equals(id)) != null) {
            throw new ApiError(UNKNOWN_MEMBER, "already linked to another member");
        }
        obj(r.m, "account").addProperty(field, id);
        return o();
    }

    private JsonObject netstoreAccount(Req r) {
        JsonObject ns = find(arr(state, "netstoreAccounts"), "ecMailAddress", r.need("ecMailAddress"));
        if (ns == null || !s(ns, "ecPassword").equals(r.need("ecPassword"))) throw new ApiError(NETSTORE_LOGIN, "login failed");
        return ns;
    }

    private JsonObject linkNetstore(Req r) {
        JsonObject ns = netstoreAccount(r);
        if (memberWhere(x -> x != r.m && s(obj(x, "account"), "netstoreId").equals(s(ns, "netstoreId"))) != null) {
            throw new ApiError(LINKED_ELSEWHERE, "linked to another member");
        }
        obj(r.m, "account").addProperty("netstoreId", s(ns, "netstoreId"));
        obj(r.m, "account").addProperty("ecMailAddress", s(ns, "ecMailAddress"));
        return o();
    }

    /** creditCardId (12 digits) + creditCardBirthday (yyyyMMdd) against the issued cards. */
    private JsonObject linkCard(Req r) {
        String id = r.need("creditCardId");
        JsonObject card = find(arr(state, "memberCards"), "cardId", id);
        if (card == null) throw new ApiError(UNKNOWN_MEMBER, "unknown card");
        if (!s(card, "birthday").equals(r.need("creditCardBirthday"))) throw new ApiError(WRONG_PIN, "birthday does not match");
        if (memberWhere(x -> x != r.m && s(x, "cardId").equals(id)) != null) throw new ApiError(LINKED_ELSEWHERE, "card linked to another member");
        r.m.addProperty("cardId", id);
        obj(r.m, "account").addProperty("creditCardNo", id.length() > 8 ? id.substring(8) : id);
        return o();
    }

    private JsonObject registPushStatus(Req r) {
        for (String k : new String[] {"remindMessageFlag", "campaignMessageFlag"}) {
            if (!r.need(k).matches("[01]")) throw new ApiError(MISSING_PARAM, k + " must be 0 or 1");
            obj(r.m, "push").addProperty(k, r.get(k));
        }
        return o();
    }

    private JsonObject giftList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : objects(arr(r.m, "gifts"))) {
            if ((r.get("giftType").isEmpty() || r.get("giftType").equals(s(g, "giftType")))
                    && (r.get("activeFlag").isEmpty() || r.get("activeFlag").equals(s(g, "activeFlag")))) out.add(g.deepCopy());
        }
        return o("gifts", out);
    }

    // ---------------------------------------------------------------- shops, check-in

    /** latitude/longitude (degrees), dist (km; absent = any), mainShopFlag=1 for main shops only. */
    private JsonObject nearbyStores(Req r) {
        double lat = parse(r.need("latitude")), lng = parse(r.need("longitude"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : objects(arr(state, "shops"))) {
            JsonObject v = shopView(shop, r.m, lat, lng);
            if (!r.get("dist").isEmpty() && v.get("dist").getAsInt() > parse(r.get("dist")) * 1000) continue;
            if (r.get("mainShopFlag").equals("1") && !s(shop, "main_shop_flag").equals("1")) continue;
            out.add(v);
        }
        out.sort(Comparator.comparingInt(v -> v.get("dist").getAsInt()));
        // page size: num, else count (0 = all), else 10
        int size = r.p.containsKey("num") ? r.num("num", 10) : r.num("count", 10);
        return page(out, "shops", r.num("start", 1), size <= 0 ? Integer.MAX_VALUE : size);
    }

    private JsonObject recommendStores(Req r) {
        boolean here = !r.get("latitude").isEmpty() && !r.get("longitude").isEmpty();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : objects(arr(state, "shops"))) {
            if (s(shop, "recommend_flag").equals("1")) {
                out.add(shopView(shop, r.m, here ? parse(r.get("latitude")) : Double.NaN, here ? parse(r.get("longitude")) : 0));
            }
        }
        if (here) out.sort(Comparator.comparingInt(v -> v.get("dist").getAsInt()));
        return paged(r, "shops", out);
    }

    /** The shop as net/.../model/Shop reads it, with favorite ("1" when followed) and dist (m). */
    private JsonObject shopView(JsonObject shop, JsonObject m, double lat, double lng) {
        JsonObject v = shop.deepCopy();
        v.addProperty("favorite", m != null && find(arr(m, "followedShops"), "shop_cd", s(shop, "shop_cd")) != null ? "1" : "0");
        if (!Double.isNaN(lat)) v.addProperty("dist", Math.round(meters(lat, lng, parse(s(shop, "latitude")), parse(s(shop, "longitude")))));
        return v;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private JsonObject favoriteStores(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : objects(arr(r.m, "followedShops"))) {
            JsonObject shop = lookup("shops", "shop_cd", s(f, "shop_cd"));
            out.add(o("shop_cd", s(shop, "shop_cd"), "shop_name", s(shop, "shop_name"), "shopImageUrl", s(shop, "shop_image_url"),
                    "shop_url", s(shop, "shop_url"), "regdate", s(f, "regdate")));
        }
        if (!r.get("sort_key").endsWith("_asc")) Collections.reverse(out); // regdate_desc: newest first
        return paged(r, "shops", out);
    }

    private JsonObject addFavoriteStore(Req r) {
        String code = s(lookup("shops", "shop_cd", r.need("shop_cd")), "shop_cd");
        JsonArray followed = arr(r.m, "followedShops");
        if (find(followed, "shop_cd", code) == null) followed.add(o("shop_cd", code, "regdate", now()));
        return o();
    }

    /** Spots around each shop of shop_cd (comma list). */
    private JsonObject nearbyInfo(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (String code : r.list("shop_cd")) {
            JsonObject shop = lookup("shops", "shop_cd", code);
            JsonElement info = obj(state, "nearbyInfo").get(code);
            out.add(o("shop_cd", code, "shop_name", s(shop, "shop_name"), "link_url", s(shop, "shop_url"),
                    "info_list", info == null ? new JsonArray() : info.deepCopy()));
        }
        return paged(r, "shop_list", out);
    }

    /** Adds a stamp for shop_cd now and grants the check-in miles; answers the stamp (app/model/Stamp). */
    private JsonObject checkIn(Req r) {
        JsonObject shop = lookup("shops", "shop_cd", r.need("shop_cd"));
        JsonArray checkins = arr(r.m, "checkins");
        String when = now();
        int index = checkins.size() + 1, mile = obj(state, "config").get("checkinMile").getAsInt();
        checkins.add(o("shop_cd", s(shop, "shop_cd"), "checkin_datetime", when, "stamp_id", r.num("stamp_id", 1), "stamp_index", index));
        JsonObject a = obj(r.m, "account");
        a.addProperty("totalMile", (a.has("totalMile") ? a.get("totalMile").getAsLong() : 0) + mile);
        return o("checkin_datetime", when, "mile", mile, "stamp_img", s(obj(state, "config"), "stampImageUrl"),
                "stamp_img_voiceover", s(shop, "shop_name"), "stamp_index", index);
    }

    private JsonObject checkinHistory(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objects(arr(r.m, "checkins"))) out.add(0, stampView(c)); // newest first
        return paged(r, "checkin", out);
    }

    /** One stamp per prefecture (2-character code) or country (3 characters): the first visit. */
    private JsonObject countryCheckinHistory(Req r) {
        Map<String, JsonObject> first = new LinkedHashMap<>();
        for (JsonObject c : objects(arr(r.m, "checkins"))) first.putIfAbsent(s(stampView(c), "country_pref_cd"), stampView(c));
        return paged(r, "checkin", new ArrayList<>(first.values()));
    }

    private JsonObject stampView(JsonObject c) {
        JsonObject shop = lookup("shops", "shop_cd", s(c, "shop_cd"));
        boolean japan = s(shop, "country_cd").equals("JPN");
        return o("shop_cd", s(c, "shop_cd"), "shop_name", s(shop, "shop_name"), "checkin_datetime", s(c, "checkin_datetime"),
                "stamp_id", c.get("stamp_id"), "stamp_index", c.get("stamp_index"), "stamp_img", s(obj(state, "config"), "stampImageUrl"),
                "country_pref_cd", s(shop, japan ? "pref_cd" : "country_cd"), "country_pref_name", s(shop, japan ? "pref_name" : "country_name"));
    }

    // ---------------------------------------------------------------- news, favourites

    /** delivery_type 1 = brand newsletters, 2 = shop newsletters, 3 = shop events; shop items only for followed shops. */
    private JsonObject newsList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : objects(arr(state, "news"))) {
            if (!r.get("delivery_type").isEmpty() && !r.get("delivery_type").equals(s(n, "delivery_type"))) continue;
            String shopCd = s(n, "shop_cd");
            if (!shopCd.isEmpty() && (r.m == null || find(arr(r.m, "followedShops"), "shop_cd", shopCd) == null)) continue;
            out.add(newsView(n, r.m));
        }
        out.sort(Comparator.comparing((JsonObject v) -> s(v, "issue_date")).reversed());
        return paged(r, "news", out);
    }

    /** News with clip_status (favourite of this member), news_follower_count and new_flag (not read yet). */
    private JsonObject newsView(JsonObject n, JsonObject m) {
        JsonObject v = n.deepCopy();
        v.remove("delivery_type");
        String article = s(n, "article_newsid");
        int followers = 0;
        for (JsonObject x : objects(arr(state, "members"))) if (find(arr(x, "favoriteArticles"), "newsid", article) != null) followers++;
        v.addProperty("clip_status", m != null && find(arr(m, "favoriteArticles"), "newsid", article) != null ? 1 : 0);
        v.addProperty("news_follower_count", followers);
        v.addProperty("new_flag", m != null && arr(m, "readNews").contains(new JsonPrimitive(s(n, "newsid"))) ? 0 : 1);
        return v;
    }

    private JsonObject readNews(Req r) {
        JsonPrimitive id = new JsonPrimitive(s(lookup("news", "newsid", r.need("newsId")), "newsid"));
        if (!arr(r.m, "readNews").contains(id)) arr(r.m, "readNews").add(id);
        return o();
    }

    /** The favourite articles, newest first; with newsid only that one (count 0 or 1: checkFavorite). */
    private JsonObject favoriteArticles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : objects(arr(r.m, "favoriteArticles"))) {
            if (!r.get("newsid").isEmpty() && !r.get("newsid").equals(s(f, "newsid"))) continue;
            JsonObject n = lookup("news", "article_newsid", s(f, "newsid"));
            out.add(0, o("newsid", s(f, "newsid"), "thumbnail_img_url", s(n, "thumbnail_img_url"), "category", s(n, "category"),
                    "title", s(n, "title"), "news_text", s(n, "news_text"), "link_url", s(n, "link_url"), "add_date", s(f, "add_date")));
        }
        return paged(r, "news", out);
    }

    /** newsid is the article id (News.article_newsid). */
    private JsonObject favoriteArticle(Req r, boolean add) {
        String id = s(lookup("news", "article_newsid", r.need("newsid")), "article_newsid");
        JsonArray list = arr(r.m, "favoriteArticles");
        if (!add) removeWhere(list, "newsid", List.of(id));
        else if (find(list, "newsid", id) == null) list.add(o("newsid", id, "add_date", now()));
        return o();
    }

    private JsonObject favoriteProducts(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : objects(arr(r.m, "favoriteProducts"))) {
            out.add(merge(lookup("products", "jan", s(f, "jan")), "shop_cd", s(f, "shop_cd"), "add_date", s(f, "add_date"), "del_flag", "0"));
        }
        out.sort(Comparator.comparing((JsonObject v) -> s(v, "add_date")).reversed());
        return paged(r, "items", out);
    }

    /** Paged by page (1-based) and max. */
    private JsonObject favoriteEvents(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : objects(arr(r.m, "favoriteEvents"))) {
            out.add(merge(lookup("events", "event_id", s(f, "event_id")), "regist_ymdhms", s(f, "regist_ymdhms")));
        }
        out.sort(Comparator.comparing((JsonObject v) -> s(v, "regist_ymdhms")).reversed());
        int max = Math.max(1, r.num("max", 10));
        return page(out, "events", (Math.max(1, r.num("page", 1)) - 1) * max + 1, max);
    }

    /** favorite_flag 0 removes event_id from the favourites, 1 adds it. */
    private JsonObject updateFavoriteEvent(Req r) {
        String id = s(lookup("events", "event_id", r.need("event_id")), "event_id");
        JsonArray list = arr(r.m, "favoriteEvents");
        if (!r.need("favorite_flag").matches("[01]")) throw new ApiError(MISSING_PARAM, "favorite_flag must be 0 or 1");
        if (r.get("favorite_flag").equals("0")) removeWhere(list, "event_id", List.of(id));
        else if (find(list, "event_id", id) == null) list.add(o("event_id", id, "regist_ymdhms", now()));
        return o();
    }

    private JsonObject deliveryList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objects(arr(r.m, "deliveryItems"))) {
            out.add(merge(lookup("products", "jan", s(d, "jan")), "qty", d.get("qty"), "sequence_no", d.get("sequence_no"),
                    "add_date", s(d, "add_date"), "shop_cd", s(d, "shop_cd"), "del_flag", "0"));
        }
        out.sort(Comparator.comparingInt((JsonObject v) -> v.get("sequence_no").getAsInt()));
        return paged(r, "items", out);
    }

    /** items: JSON array [{jan, qty, sequence_no, add_date}] replacing the whole list. */
    private JsonObject registDeliveryList(Req r) {
        JsonArray items, list = new JsonArray();
        try {
            items = JsonParser.parseString(r.need("items")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(MISSING_PARAM, "items is not a JSON array");
        }
        for (JsonObject it : objects(items)) {
            list.add(o("jan", s(lookup("products", "jan", s(it, "jan")), "jan"), "qty", it.has("qty") ? it.get("qty").getAsInt() : 1,
                    "sequence_no", it.has("sequence_no") ? it.get("sequence_no").getAsInt() : list.size() + 1,
                    "add_date", s(it, "add_date").isEmpty() ? now() : s(it, "add_date")));
        }
        r.m.add("deliveryItems", list);
        return o();
    }

    // ---------------------------------------------------------------- app content

    /** masterList; item options given as JSON objects in the seed go out as JSON strings (option4 checklist). */
    private JsonObject generalList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject category : objects(arr(state, "masterList"))) {
            JsonObject c = category.deepCopy();
            for (JsonObject item : objects(arr(c, "List"))) {
                for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                    if (!e.getValue().isJsonPrimitive()) e.setValue(new JsonPrimitive(StubServer.GSON.toJson(e.getValue())));
                }
            }
            out.add(c);
        }
        JsonObject res = paged(r, "masterList", out);
        if (bool(state, "maintenance")) res.addProperty("resultCode", MAINTENANCE);
        return res;
    }

    /** selectedFreeWordList: words (space separated); categories and SKUs whose names hold every word. */
    private JsonObject suggestTags(Req r) {
        List<String> words = new ArrayList<>();
        for (String w : r.get("selectedFreeWordList").toLowerCase(Locale.ROOT).split("[\\s\u3000,]+")) if (!w.isEmpty()) words.add(w);
        JsonObject tags = obj(state, "suggestTags");
        return o("category_list", matching(arr(tags, "categories"), words, "category_name_tree"),
                "sku_list", matching(arr(tags, "skus"), words, "item_name", "sku_name", "item_sku_name"));
    }

    private static JsonArray matching(JsonArray all, List<String> words, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(all)) {
            StringBuilder text = new StringBuilder();
            for (String f : fields) text.append(s(o, f).toLowerCase(Locale.ROOT)).append(' ');
            if (!words.isEmpty() && words.stream().allMatch(w -> text.indexOf(w) >= 0)) out.add(o.deepCopy());
        }
        return out;
    }

    /**
     * Voice search: an intent word from the seed picks that intent; otherwise a keyword search (or
     * keyword_add after one in the same session) whose parameters come from the words said.
     */
    private JsonObject detectIntent(Req r) {
        String text = r.need("text"), session = r.get("sessionID"), intent = null;
        JsonObject voice = obj(state, "voice");
        for (Map.Entry<String, JsonElement> e : obj(voice, "intents").entrySet()) {
            for (JsonElement w : e.getValue().getAsJsonArray()) {
                if (intent == null && text.toLowerCase(Locale.ROOT).contains(w.getAsString().toLowerCase(Locale.ROOT))) intent = e.getKey();
            }
        }
        JsonArray keyword = new JsonArray(), sizes = new JsonArray(), types = new JsonArray();
        List<String> colors = new ArrayList<>();
        JsonObject lowerPrice = o("price", null), upperPrice = o("price", null);
        if (intent == null) {
            String last = voiceSessions.getOrDefault(session, "");
            intent = !session.isEmpty() && last.startsWith("search_item_keyword") ? "search_item_keyword_add" : "search_item_keyword";
            Matcher price = PRICE.matcher(text);
            while (price.find()) (price.group(2).matches("以下|まで") ? upperPrice : lowerPrice).addProperty("price", price.group(1));
            for (String w : PRICE.matcher(text).replaceAll(" ").split("[\\s\u3000、,]+")) {
                if (w.isEmpty()) continue;
                if (arr(voice, "colors").contains(new JsonPrimitive(w))) colors.add(w);
                else if (arr(voice, "sizes").contains(new JsonPrimitive(w.toUpperCase(Locale.ROOT)))) sizes.add(w.toUpperCase(Locale.ROOT));
                else if (arr(voice, "itemTypes").contains(new JsonPrimitive(w))) types.add(w);
                else keyword.add(w);
            }
        }
        voiceSessions.put(session, intent);
        JsonObject params = o("keyword", keyword, "colorList", String.join("+", colors), "sizeList", sizes,
                "itemTypeList", types, "priceLower", lowerPrice, "priceUpper", upperPrice);
        return o("sessionID", session, "queryText", text, "detectedIntent", intent,
                "fulfillmentText", "「" + text + "」: " + intent, "parameters", params);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject lookup(String list, String key, String value) {
        JsonObject o = find(arr(state, list), key, value);
        if (o == null) throw new ApiError(NOT_FOUND, "no " + key + " " + value + " in " + list);
        return o;
    }

    private JsonObject memberWhere(Predicate<JsonObject> test) {
        for (JsonObject m : objects(arr(state, "members"))) if (test.test(m)) return m;
        return null;
    }

    /** barcodeNo and the raw key (app_auth_salt), made now if the member has none yet. */
    private JsonObject authInfo(JsonObject m) {
        if (s(m, "authKey").isEmpty()) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder key = new StringBuilder();
            for (byte x : b) key.append(String.format("%02x", x));
            m.addProperty("authKey", key.toString());
        }
        return o("barcodeNo", s(m, "barcodeNo"), "app_auth_salt", s(m, "authKey"), "barcodePin", s(m, "pin"));
    }

    /** start: 1-based offset (default 1); num: page size (default 10, 0 = all). count: the total. */
    private static JsonObject paged(Req r, String key, List<JsonObject> all) {
        int num = r.num("num", 10);
        return page(all, key, r.num("start", 1), num <= 0 ? Integer.MAX_VALUE : num);
    }

    private static JsonObject page(List<JsonObject> all, String key, int start, int size) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, start - 1); i < all.size() && items.size() < size; i++) items.add(all.get(i));
        return o("count", all.size(), key, items);
    }

    /** An object from key, value pairs (values: JsonElement, Number, Boolean, String or null). */
    static JsonObject o(Object... kv) { return merge(new JsonObject(), kv); }

    /** A copy of base with the key, value pairs put in. */
    static JsonObject merge(JsonObject base, Object... kv) {
        JsonObject out = base.deepCopy();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null || v instanceof JsonElement) out.add(k, (JsonElement) v);
            else if (v instanceof Number) out.addProperty(k, (Number) v);
            else if (v instanceof Boolean) out.addProperty(k, (Boolean) v);
            else out.addProperty(k, v.toString());
        }
        return out;
    }

    static String now() { return ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).format(STAMP); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String k) { return s(o, k).equals("true") || s(o, k).equals("1"); }

    /** The object under k, created when absent. */
    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    /** The array under k, created when absent. */
    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static void removeWhere(JsonArray a, String key, List<String> values) {
        Set<String> set = new HashSet<>(values);
        for (int i = a.size() - 1; i >= 0; i--) if (set.contains(s(a.get(i).getAsJsonObject(), key))) a.remove(i);
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(MISSING_PARAM, "not a number: " + v);
        }
    }

    static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }
}
