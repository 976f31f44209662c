package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import shopserver.ShopServer.Req;
import shopserver.ShopServer.Res;

/**
 * The shop's data (loaded from shop.json) and the state the requests change, with one method per
 * endpoint. Callers synchronize on the instance. Answers use the app's wrapper
 * {"responseData": {"status": int, "messages": {...}, ...}}.
 */
class Shop {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    final JsonObject data;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final List<JsonObject> customers = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();                       // token -> customer_id
    final Map<String, Map<String, Integer>> baskets = new HashMap<>();        // basket key -> product id -> qty
    final Map<String, Map<String, Integer>> cacBaskets = new HashMap<>();
    final Map<String, Map<String, Integer>> votes = new HashMap<>();          // product id -> customer id -> stars
    final Map<String, Set<String>> readNotifications = new HashMap<>();       // customer id -> notification ids
    final Map<String, String> pushTokens = new HashMap<>();                   // push token -> customer id or device
    final Map<String, JsonObject> consents = new HashMap<>();                 // customer id or device -> flags
    final List<String> feedback = new ArrayList<>();
    final List<String> resetMails = new ArrayList<>();
    final List<JsonObject> guestOrders = new ArrayList<>();
    int remarketingPings;
    int nextCustomerId, nextOrderId;

    Shop(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("products")) products.put(str(e, "product_id"), e.getAsJsonObject());
        addCategories(data.getAsJsonArray("categories"));
        for (JsonElement e : data.getAsJsonArray("shops")) shops.put(str(e, "office_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            customers.add(c);
            nextCustomerId = Math.max(nextCustomerId, c.get("customer_id").getAsInt() + 1);
            for (JsonElement o : c.getAsJsonArray("orders")) nextOrderId = Math.max(nextOrderId, o.getAsJsonObject().get("order_id").getAsInt() + 1);
        }
    }

    void addCategories(JsonArray list) {
        for (JsonElement e : list) {
            categories.put(str(e, "category_id"), e.getAsJsonObject());
            addCategories(e.getAsJsonObject().getAsJsonArray("sub_category"));
        }
    }

    // ---------------------------------------------------------------- routing

    Res handle(Req r) {
        if (r.host.equals("www.googleadservices.com")) return remarketing(r);
        if (r.host.equals("www.store.example")) return page(r.path.endsWith("web-kredit") ? "web_credit_info" : null);
        if (r.path.equals("/index.php")) return paymentPage(r);
        List<String> s = r.seg;
        if (s.size() < 3 || !s.get(0).equals("rest") || !s.get(1).equals("public")) return Res.of(404, "text/plain", "not found");
        String a = s.get(2), b = s.size() > 3 ? s.get(3) : null, c = s.size() > 4 ? s.get(4) : null;
        String m = r.method;
        switch (a) {
            case "force_update": return forceUpdate();
            case "brands": return brands();
            case "notification-list": return notifications(r);
            case "read-notification": return readNotification(r);
            case "push_notification": return push(r);
            case "customer":
                if ("login".equals(b)) return login(r);
                if ("login_fb".equals(b)) return loginFacebook(r);
                if ("account_info".equals(b)) return accountInfo(r);
                if ("edit_account".equals(b)) return editAccount(r);
                if ("register_customer".equals(b)) return register(r);
                if ("check_password".equals(b)) return checkPassword(r);
                if ("change_password".equals(b)) return changePassword(r);
                if ("reset_password".equals(b)) return resetPassword(r);
                break;
            case "accordance": return accordance(r);
            case "feedback": return feedback(r);
            case "terms": case "delivery": case "payment": return page(a);
            case "politika-privatnosti": return page("privacy");
            case "categories": return categoriesList();
            case "category": return categoryPage(r, b, c);
            case "product": return product(r, b);
            case "vote": return vote(r);
            case "keywords": return keywords(b == null ? "" : b);
            case "product_by_shops": return productShops(b);
            case "shops": return allShops();
            case "promo": return promoPage(r, b);
            case "all-actions": return allActions(r);
            case "home": return home();
            case "get_wish_list": return wishList(r, b);
            case "add_product_wish_list": return wishAdd(r, b);
            case "delete_wish_listid": return wishRemove(r, b);
            case "basket": return basket(r, false);
            case "cac_basket": return basket(r, true);
            case "additem_basket": return addItem(r, false);
            case "additem_cac_basket": return addItem(r, true);
            case "delete_basket": return deleteItem(r, b, false);
            case "delete_cac_basket": return deleteItem(r, b, true);
            case "order":
                if ("submit".equals(b)) return submit(r, false);
                if ("submit_cac".equals(b)) return submit(r, true);
                break;
            case "orders_history": return orders(r, b);
            case "order_history": return order(r, b, c);
            case "credit-cards": return cards(r);
            case "credit-card":
                if ("primary".equals(b) && m.equals("PUT")) return cardPrimary(r);
                if (b == null && m.equals("DELETE")) return cardDelete(r);
                break;
            case "get-address": return streets(b == null ? "" : b);
            case "get-city": return cities(b == null ? "" : b);
            default:
        }
        return Res.of(404, "application/json", wrap(fail("Nepoznat zahtev")));
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int num(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static JsonObject rd(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    static JsonObject fail(String alert) {
        JsonObject o = rd(0), msg = new JsonObject();
        msg.addProperty("alert", alert);
        o.add("messages", msg);
        return o;
    }

    static JsonObject fail(String key, String text) {
        JsonObject o = rd(0), msg = new JsonObject();
        msg.addProperty(key, text);
        o.add("messages", msg);
        return o;
    }

    static String wrap(JsonObject responseData) {
        JsonObject o = new JsonObject();
        o.add("responseData", responseData);
        return GSON.toJson(o);
    }

    static Res json(JsonObject responseData) { return json(200, responseData); }

    static Res json(int code, JsonObject responseData) { return Res.of(code, "application/json; charset=utf-8", wrap(responseData)); }

    static Res html(String body) { return Res.of(200, "text/html; charset=utf-8", body); }

    /** "12345.5" -> "12.345,50 RSD", the way the cart screens print and parse totals. */
    static String money(double v) {
        String s = String.format(Locale.ROOT, "%,.2f", v);
        return s.replace(',', 'x').replace('.', ',').replace('x', '.') + " RSD";
    }

    static String now() { return new SimpleDateFormat(DATE, Locale.ROOT).format(new Date()); }

    static boolean validEmail(String e) { return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    /** Serbian tax number: 9 digits, the last a check digit (ISO 7064 MOD 11,10). */
    static boolean validPib(String pib) {
        if (pib == null || !pib.matches("\\d{9}")) return false;
        int p = 10;
        for (int i = 0; i < 8; i++) {
            int s = (p + (pib.charAt(i) - '0')) % 10;
            p = ((s == 0 ? 10 : s) * 2) % 11;
        }
        return (11 - p) % 10 == pib.charAt(8) - '0';
    }

    static String passwordProblem(String pw) {
        if (pw == null || pw.length() < 8 || !pw.matches(".*[A-Za-z].*") || !pw.matches(".*\\d.*"))
            return "The password must be at least 8 characters and contain a letter and a digit.";
        return null;
    }

    JsonObject customerById(String id) {
        for (JsonObject c : customers) if (str(c, "customer_id").equals(id)) return c;
        return null;
    }

    JsonObject customerByEmail(String email) {
        for (JsonObject c : customers) if (str(c, "email").equalsIgnoreCase(email == null ? "" : email.trim())) return c;
        return null;
    }

    /** The customer whose login token is in the "token" header, or null. */
    JsonObject customer(Req r) {
        String t = r.header("token");
        return t == null ? null : customerById(tokens.get(t));
    }

    String login(JsonObject c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(c, "customer_id"));
        return token;
    }

    /** The user object the app reads (ApiClient.parseUser, and Gson in registration). */
    static JsonObject userJson(JsonObject c, String token) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"customer_id", "first_name", "last_name", "title", "date_of_birth", "email", "phone",
                "street", "street_number", "city", "post_code", "mobile", "floor", "flat", "quarter", "type"})
            u.addProperty(k, str(c, k));
        if ("pravno".equals(str(c, "type"))) {
            u.addProperty("pib", str(c, "pib"));
            u.addProperty("company_name", str(c, "company_name"));
        }
        u.addProperty("token", token);
        return u;
    }

    /** Picks a product list page; pages count from 1 (0 is read as 1). */
    JsonObject pageOf(List<JsonObject> list, int page, int size, JsonObject cust) {
        size = size > 0 ? size : data.get("page_size").getAsInt();
        int last = Math.max(1, (list.size() + size - 1) / size);
        page = Math.max(page, 1);
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) arr.add(productJson(list.get(i), cust, false));
        JsonObject p = new JsonObject();
        p.add("data", arr);
        p.addProperty("last_page", last);
        return p;
    }

    static int intParam(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static void sort(List<JsonObject> list, String sort) {
        if (sort == null) return;
        Comparator<JsonObject> byName = Comparator.comparing(p -> str(p, "name").toLowerCase());
        switch (sort) {
            case "name": list.sort(byName); break;
            case "brand": list.sort(Comparator.comparing((JsonObject p) -> str(p, "brand").toLowerCase()).thenComparing(byName)); break;
            case "price_asc": list.sort(Comparator.comparingInt(p -> num(p, "current_price"))); break;
            case "price_desc": list.sort(Comparator.comparingInt((JsonObject p) -> num(p, "current_price")).reversed()); break;
            default:
        }
    }

    // ---------------------------------------------------------------- catalogue

    int shopStock(JsonObject p, String officeId) {
        JsonObject st = p.getAsJsonObject("shop_stock");
        return st.has(officeId) ? st.get(officeId).getAsInt() : 0;
    }

    int cacStock(JsonObject p) {
        int n = 0;
        for (String id : shops.keySet()) n += shopStock(p, id);
        return n;
    }

    JsonArray availableShops(JsonObject p) {
        JsonArray arr = new JsonArray();
        for (JsonObject s : shops.values()) {
            int n = shopStock(p, str(s, "office_id"));
            if (n <= 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("office_id", str(s, "office_id"));
            o.addProperty("name", str(s, "name"));
            o.addProperty("address", str(s, "address"));
            o.addProperty("stock", n);
            arr.add(o);
        }
        return arr;
    }

    JsonArray paymentMethods(String customerType, JsonArray onlyIds) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("payment_methods")) {
            JsonObject pm = e.getAsJsonObject();
            if (customerType != null && !pm.getAsJsonArray("customer_types").toString().contains("\"" + customerType + "\"")) continue;
            if (onlyIds != null && !onlyIds.contains(pm.get("payment_id"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"payment_id", "name", "payment_code", "sort_order"}) o.add(k, pm.get(k));
            arr.add(o);
        }
        return arr;
    }

    JsonObject paymentMethod(String id) {
        for (JsonElement e : data.getAsJsonArray("payment_methods")) if (str(e, "payment_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    boolean inWishList(JsonObject cust, String productId) {
        return cust != null && cust.getAsJsonArray("wish_list").contains(new com.google.gson.JsonPrimitive(productId));
    }

    float[] rating(JsonObject p) {
        JsonObject r = p.getAsJsonObject("ratings");
        double sum = r.get("average").getAsDouble() * r.get("vote_count").getAsInt();
        int n = r.get("vote_count").getAsInt();
        for (int v : votes.getOrDefault(str(p, "product_id"), new HashMap<>()).values()) {
            sum += v;
            n++;
        }
        return new float[]{n == 0 ? 0 : (float) (Math.round(sum / n * 100) / 100.0), n};
    }

    /** A product as the app's Product entity reads it; recommendations only with full. */
    JsonObject productJson(JsonObject p, JsonObject cust, boolean full) {
        JsonObject o = new JsonObject();
        String id = str(p, "product_id");
        for (String k : new String[]{"product_id", "name", "brand", "code", "type", "price", "current_price", "cash_price",
                "loyalty_price", "image", "image_dir", "images_ar", "short_description", "description", "share_url",
                "countdown_start", "countdown_end", "specifications", "gadget"})
            if (p.has(k)) o.add(k, p.get(k));
        int stock = num(p, "stock"), cac = cacStock(p);
        if (num(p, "loyalty_price") > 0) o.addProperty("loyalty_card_name", "Superkartica");
        o.addProperty("action", num(p, "price") > num(p, "current_price") ? 1 : 0);
        o.addProperty("stock", stock > 0);
        o.addProperty("total_stock", String.valueOf(stock));
        if (stock > 0 && stock <= data.get("limited_stock").getAsInt()) o.addProperty("on_stock_limited", "Još samo " + stock + " kom.");
        JsonArray avail = availableShops(p);
        o.addProperty("stock_for_click_and_collect", avail.size());
        o.addProperty("total_on_stock_for_click_and_collect", cac);
        JsonObject on = new JsonObject();
        on.addProperty("on_stock_suppliers", 0);
        on.addProperty("on_stock_in_shop_not_selling_on_webshop", 0);
        on.addProperty("on_stock_for_click_and_collect", cac > 0 ? 1 : 0);
        on.addProperty("on_stock_in_shop_selling_on_webshop", stock > 0 ? 1 : 0);
        o.add("on_stock_on_webshop", on);
        o.add("available_shops", avail);
        o.add("payment_methods", paymentMethods(null, p.getAsJsonArray("payment_ids")));
        float[] rt = rating(p);
        o.addProperty("ratings_average", rt[0]);
        o.addProperty("ratings_vote_count", (int) rt[1]);
        o.addProperty("wish_list", inWishList(cust, id) ? 1 : 0);
        JsonArray related = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("related")) {
            JsonObject q = products.get(e.getAsString()), rp = new JsonObject();
            rp.addProperty("product_image", str(q, "image"));
            rp.addProperty("product_current_price", num(q, "current_price"));
            rp.addProperty("product_price", num(q, "price"));
            rp.addProperty("product_cena_niza_redovna", num(q, "cash_price"));
            rp.addProperty("product_name", str(q, "name"));
            related.add(rp);
        }
        o.add("related_products", related);
        if (full) {
            o.add("images", p.get("images"));
            JsonArray list = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("recommended")) list.add(productJson(products.get(e.getAsString()), cust, false));
            JsonObject rec = new JsonObject();
            rec.addProperty("title", "Preporučujemo");
            rec.add("products", list);
            JsonArray recs = new JsonArray();
            recs.add(rec);
            o.add("recommendations", recs);
        }
        return o;
    }

    /** Ids of a category and all below it. */
    Set<String> categoryTree(String id) {
        Set<String> ids = new HashSet<>();
        JsonObject c = categories.get(id);
        if (c == null) return ids;
        ids.add(id);
        for (JsonElement e : c.getAsJsonArray("sub_category")) ids.addAll(categoryTree(str(e, "category_id")));
        return ids;
    }

    List<JsonObject> productsIn(String categoryId) {
        Set<String> ids = categoryTree(categoryId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) if (ids.contains(str(p, "category_id"))) list.add(p);
        return list;
    }

    JsonObject categoryJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("category_id", num(c, "category_id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("product_num", productsIn(str(c, "category_id")).size());
        o.addProperty("image", str(c, "image"));
        JsonArray subs = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("sub_category")) subs.add(categoryJson(e.getAsJsonObject()));
        o.add("sub_category", subs);
        return o;
    }

    Res categoriesList() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) arr.add(categoryJson(e.getAsJsonObject()));
        JsonObject o = rd(1);
        o.add("categories", arr);
        return json(o);
    }

    /** Filters of a category: its own, else the nearest parent's. */
    JsonArray filtersOf(String categoryId) {
        JsonObject all = data.getAsJsonObject("filters");
        String id = categoryId;
        while (id != null) {
            if (all.has(id)) return all.getAsJsonArray(id);
            String parent = null;
            for (JsonObject c : categories.values())
                for (JsonElement s : c.getAsJsonArray("sub_category")) if (str(s, "category_id").equals(id)) parent = str(c, "category_id");
            id = parent;
        }
        return new JsonArray();
    }

    /** "Brend" filters on the brand, every other filter on the specification of the same name. */
    boolean matches(JsonObject p, String filterName, String value) {
        if (filterName.equalsIgnoreCase("Brend")) return str(p, "brand").equals(value);
        for (JsonElement s : p.getAsJsonArray("specifications"))
            if (str(s, "name").equalsIgnoreCase(filterName) && str(s, "value").equals(value)) return true;
        return false;
    }

    Res categoryPage(Req r, String categoryId, String filterSegment) {
        if (categoryId == null || !categories.containsKey(categoryId)) return json(fail("Kategorija ne postoji"));
        List<JsonObject> list = productsIn(categoryId);
        JsonArray filters = filtersOf(categoryId);
        if (filterSegment != null) {
            Map<String, List<String>> wanted = new LinkedHashMap<>();
            for (String part : filterSegment.split("&")) {
                int i = part.indexOf('=');
                if (i > 0) wanted.computeIfAbsent(part.substring(0, i), k -> new ArrayList<>()).add(part.substring(i + 1));
            }
            for (Map.Entry<String, List<String>> w : wanted.entrySet()) {
                String name = null;
                for (JsonElement f : filters) if (str(f, "filter_id").equals(w.getKey())) name = str(f, "filter_name");
                if (name == null) continue;
                List<JsonObject> kept = new ArrayList<>();
                for (JsonObject p : list) for (String v : w.getValue()) if (matches(p, name, v)) { kept.add(p); break; }
                list = kept;
            }
        }
        sort(list, r.query.get("sort"));
        JsonObject page = pageOf(list, intParam(r.query.get("page"), 1), 0, null);
        page.add("filters", filters);
        JsonObject o = rd(1);
        o.add("products", page);
        return json(o);
    }

    Res product(Req r, String id) {
        JsonObject p = id == null ? null : products.get(id);
        if (p == null) return json(fail("Proizvod ne postoji"));
        JsonObject cust = customer(r), o = rd(1);
        o.add("product", productJson(p, cust, true));
        return json(o);
    }

    Res vote(Req r) {
        JsonObject cust = customer(r), p = products.get(r.query.getOrDefault("productId", ""));
        int stars = intParam(r.query.get("stars"), 0);
        if (cust == null) return json(fail("Morate biti prijavljeni"));
        if (p == null) return json(fail("Proizvod ne postoji"));
        if (stars < 1 || stars > 5) return json(fail("Ocena mora biti od 1 do 5"));
        votes.computeIfAbsent(str(p, "product_id"), k -> new HashMap<>()).put(str(cust, "customer_id"), stars);
        float[] rt = rating(p);
        JsonObject o = rd(1), ratings = new JsonObject();
        ratings.addProperty("average", rt[0]);
        ratings.addProperty("vote_count", (int) rt[1]);
        o.add("ratings", ratings);
        return json(o);
    }

    Res keywords(String keyword) {
        String k = keyword.trim().toLowerCase();
        JsonArray arr = new JsonArray();
        if (!k.isEmpty())
            for (JsonObject p : products.values())
                if ((str(p, "name") + " " + str(p, "brand") + " " + str(p, "code")).toLowerCase().contains(k)) arr.add(productJson(p, null, false));
        JsonObject items = new JsonObject(), holder = new JsonObject(), o = rd(1);
        items.add("products", arr);
        holder.add("Items", items);
        o.add("products", holder);
        return json(o);
    }

    /** The shops with their details (MarketItem); only those with stock when a product is given. */
    Res shopList(JsonObject p) {
        JsonArray arr = new JsonArray();
        for (JsonObject s : shops.values()) {
            int n = p == null ? 0 : shopStock(p, str(s, "office_id"));
            if (p != null && n <= 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"office_id", "name", "address", "city", "phone", "working_hours", "latitude", "longitude"}) o.add(k, s.get(k));
            o.addProperty("stock", n);
            arr.add(o);
        }
        JsonObject o = rd(1);
        o.add("shops", arr);
        return json(o);
    }

    Res productShops(String id) {
        JsonObject p = id == null ? null : products.get(id);
        return p == null ? json(fail("Proizvod ne postoji")) : shopList(p);
    }

    Res allShops() {
        return shopList(null);
    }

    JsonObject promo(String id) {
        for (JsonElement e : data.getAsJsonArray("promos")) if (str(e, "category_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> productsOf(JsonObject promo) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : promo.getAsJsonArray("products")) list.add(products.get(e.getAsString()));
        return list;
    }

    Res promoPage(Req r, String id) {
        JsonObject promo = id == null ? null : promo(id.startsWith("promo_") ? id.substring(6) : id);
        if (promo == null) return json(fail("Akcija ne postoji"));
        JsonObject o = rd(1);
        o.add("products", pageOf(productsOf(promo), intParam(r.query.get("page"), 1), 0, null));
        return json(o);
    }

    Res allActions(Req r) {
        List<String> promoKeys = keys(r.query.get("promoFilter")), categoryKeys = keys(r.query.get("categoryFilter"));
        List<JsonObject> list = new ArrayList<>();
        JsonObject promoValues = new JsonObject(), categoryValues = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("promos")) {
            JsonObject promo = e.getAsJsonObject();
            promoValues.addProperty(str(promo, "category_id"), str(promo, "category_name"));
            for (JsonObject p : productsOf(promo)) {
                if (!list.contains(p)) list.add(p);
            }
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            for (JsonObject p : productsIn(str(e, "category_id")))
                if (list.contains(p)) categoryValues.addProperty(str(e, "category_id"), str(e, "name"));
        }
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject p : list) {
            boolean okPromo = promoKeys.isEmpty(), okCat = categoryKeys.isEmpty();
            for (String k : promoKeys) if (promo(k) != null && productsOf(promo(k)).contains(p)) okPromo = true;
            for (String k : categoryKeys) if (productsIn(k).contains(p)) okCat = true;
            if (okPromo && okCat) kept.add(p);
        }
        sort(kept, r.query.get("sort"));
        JsonObject page = pageOf(kept, intParam(r.query.get("pageNumber"), 1), intParam(r.query.get("perPage"), 0), null);
        JsonArray filters = new JsonArray();
        filters.add(promoFilter(1, "PROMOTIVNA PONUDA", promoValues));
        filters.add(promoFilter(2, "KATEGORIJE", categoryValues));
        page.add("filters", filters);
        JsonObject o = rd(1);
        o.add("products", page);
        return json(o);
    }

    static List<String> keys(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String k : s.split(",")) if (!k.trim().isEmpty()) l.add(k.trim());
        return l;
    }

    static JsonObject promoFilter(int id, String name, JsonObject values) {
        JsonObject f = new JsonObject();
        f.addProperty("filter_id", id);
        f.addProperty("filter_name", name);
        f.add("value", values);
        return f;
    }

    Res home() {
        JsonArray promos = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promos")) {
            JsonObject p = new JsonObject();
            p.addProperty("category_id", str(e, "category_id"));
            p.addProperty("category_name", str(e, "category_name"));
            promos.add(p);
        }
        JsonObject banners = new JsonObject(), d = new JsonObject(), o = rd(1);
        banners.add("main", data.getAsJsonArray("banners"));
        d.add("banners", banners);
        d.add("promo", promos);
        o.add("data", d);
        return json(o);
    }

    Res brands() {
        JsonObject o = rd(1);
        o.add("brands", data.getAsJsonArray("brands"));
        return json(o);
    }

    Res forceUpdate() {
        return Res.of(200, "application/json; charset=utf-8", GSON.toJson(data.getAsJsonObject("force_update")));
    }

    Res streets(String text) {
        String t = text.trim().toLowerCase();
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cities"))
            for (JsonElement st : e.getAsJsonObject().getAsJsonArray("streets"))
                if (!t.isEmpty() && st.getAsString().toLowerCase().contains(t)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("address", st.getAsString() + ", " + str(e, "post_code") + " " + str(e, "city"));
                    o.addProperty("city", str(e, "city"));
                    o.addProperty("street", st.getAsString());
                    o.addProperty("post_code", str(e, "post_code"));
                    arr.add(o);
                }
        return Res.of(200, "application/json; charset=utf-8", GSON.toJson(arr));
    }

    Res cities(String text) {
        String t = text.trim().toLowerCase();
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cities"))
            if (!t.isEmpty() && (str(e, "city").toLowerCase().contains(t) || str(e, "post_code").startsWith(t))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"city", "post_code", "place"}) o.addProperty(k, str(e, k));
                arr.add(o);
            }
        return Res.of(200, "application/json; charset=utf-8", GSON.toJson(arr));
    }

    // ---------------------------------------------------------------- pages

    Res page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (name == null || !pages.has(name)) return Res.of(404, "text/html; charset=utf-8", "<html><body>Stranica ne postoji</body></html>");
        return html(pages.get(name).getAsString());
    }

    JsonObject findOrder(String orderId) {
        for (JsonObject c : customers)
            for (JsonElement o : c.getAsJsonArray("orders")) if (str(o, "order_id").equals(orderId)) return o.getAsJsonObject();
        for (JsonObject o : guestOrders) if (str(o, "order_id").equals(orderId)) return o;
        return null;
    }

    int orderTotal(JsonObject order) {
        int t = 0;
        for (JsonElement i : order.getAsJsonArray("items")) t += num(i, "price") * num(i, "qty");
        return t + num(order, "shipping");
    }

    /** Card payment (mod=cc_wspay) and web credit (mod=raiffeisen_ecash) pages for an order. */
    Res paymentPage(Req r) {
        String mod = r.query.getOrDefault("mod", "");
        JsonObject order = findOrder(r.query.getOrDefault("orderId", ""));
        if (order == null || !(mod.equals("cc_wspay") || mod.equals("raiffeisen_ecash")))
            return Res.of(404, "text/html; charset=utf-8", "<html><body>Porudžbina ne postoji</body></html>");
        String what;
        if (mod.equals("raiffeisen_ecash")) {
            what = "Web kredit za kupca " + r.query.getOrDefault("userId", "");
        } else if ("MobilePayOneClick".equals(r.query.get("type"))) {
            what = "Plaćanje sačuvanom karticom " + r.query.getOrDefault("credit_card_id", "");
        } else {
            what = "Plaćanje karticom" + ("1".equals(r.query.get("tokenize_credit_card")) ? " (kartica se čuva)" : "");
            if ("1".equals(r.query.get("tokenize_credit_card"))) saveCard(order);
        }
        return html("<html><body><h1>" + what + "</h1><p>Porudžbina " + str(order, "order_code") + "</p><p>Iznos: "
                + money(orderTotal(order)) + "</p></body></html>");
    }

    Res remarketing(Req r) {
        remarketingPings++;
        return html("<html><body>conversion " + remarketingPings + "</body></html>");
    }

    // ---------------------------------------------------------------- account

    Res login(Req r) {
        JsonObject c = customerByEmail(r.form.get("email"));
        if (empty(r.form.get("email")) || empty(r.form.get("password"))) return json(fail("Unesite e-mail i lozinku"));
        if (c == null || !str(c, "password").equals(r.form.get("password"))) return json(fail("Pogrešan e-mail ili lozinka"));
        JsonObject o = rd(1), d = new JsonObject();
        d.addProperty("reset_password", c.get("reset_password").getAsBoolean());
        o.add("data", d);
        o.add("user", userJson(c, login(c)));
        return json(o);
    }

    Res loginFacebook(Req r) {
        String at = r.header("access-token");
        JsonObject c = null;
        for (JsonObject x : customers) if (!empty(at) && at.equals(str(x, "facebook_access_token"))) c = x;
        if (c == null) return json(fail("Facebook prijava nije uspela"));
        JsonObject o = rd(1);
        o.add("user", userJson(c, login(c)));
        return json(o);
    }

    Res accountInfo(Req r) {
        JsonObject c = customer(r);
        if (c == null || !str(c, "customer_id").equals(r.form.get("userId"))) return json(fail("Niste prijavljeni"));
        JsonObject o = rd(1);
        o.add("user", userJson(c, r.header("token")));
        return json(o);
    }

    Res editAccount(Req r) {
        JsonObject c = customer(r);
        if (c == null || !str(c, "customer_id").equals(r.form.get("userId"))) return json(fail("Niste prijavljeni"));
        Map<String, String> f = r.form;
        if ("pravno".equals(str(c, "type")) && !validPib(f.get("pib"))) {
            JsonObject o = rd(3), msg = new JsonObject();
            msg.addProperty("pib", "PIB nije ispravan");
            o.add("messages", msg);
            return json(o);
        }
        JsonObject other = customerByEmail(f.get("email"));
        if (!validEmail(f.get("email"))) return json(fail("email", "The email must be a valid email address."));
        if (other != null && other != c) return json(fail("email", "The email has already been taken."));
        for (String k : new String[]{"title", "first_name", "last_name", "date_of_birth", "email", "phone", "street",
                "street_number", "city", "post_code", "mobile", "floor", "flat", "quarter"})
            if (f.containsKey(k)) c.addProperty(k, f.get(k));
        if ("pravno".equals(str(c, "type"))) {
            c.addProperty("pib", f.get("pib"));
            if (!empty(f.get("company_name"))) c.addProperty("company_name", f.get("company_name"));
        }
        JsonObject o = rd(1);
        o.add("user", userJson(c, r.header("token")));
        return json(o);
    }

    Res register(Req r) {
        Map<String, String> f = r.form;
        if (!validEmail(f.get("email"))) return json(fail("email", "The email must be a valid email address."));
        if (customerByEmail(f.get("email")) != null) return json(fail("email", "The email has already been taken."));
        String pw = passwordProblem(f.get("password"));
        if (pw != null) return json(fail("password", pw));
        for (String k : new String[]{"first_name", "last_name", "mobile"})
            if (empty(f.get(k))) return json(fail(k, "The " + k.replace('_', ' ') + " field is required."));
        boolean company = !empty(f.get("pib"));
        if (company && !validPib(f.get("pib"))) return json(fail("pib", "PIB nije ispravan"));
        JsonObject c = new JsonObject();
        c.addProperty("customer_id", String.valueOf(nextCustomerId++));
        for (String k : new String[]{"title", "first_name", "last_name", "email", "date_of_birth", "mobile", "password",
                "street", "street_number", "floor", "flat", "city", "post_code", "phone", "pib", "company_name"})
            c.addProperty(k, f.getOrDefault(k, ""));
        c.addProperty("quarter", "");
        c.addProperty("type", company ? "pravno" : "fizicko");
        c.addProperty("reset_password", false);
        c.add("wish_list", new JsonArray());
        c.add("cards", new JsonArray());
        c.add("orders", new JsonArray());
        JsonObject flags = new JsonObject();
        flags.addProperty("sms_list", f.getOrDefault("sms_list", "0"));
        flags.addProperty("mailing_list", f.getOrDefault("mailing_list", "0"));
        consents.put(str(c, "customer_id"), flags);
        customers.add(c);
        JsonObject o = rd(1);
        o.add("user", userJson(c, login(c)));
        return json(o);
    }

    Res accordance(Req r) {
        JsonObject c = customer(r);
        String key = c != null ? str(c, "customer_id") : "device:" + r.header("devId");
        JsonObject flags = consents.computeIfAbsent(key, k -> new JsonObject());
        for (String k : new String[]{"accept_terms", "mailing_list", "sms_list", "mobile"})
            if (r.form.containsKey(k)) flags.addProperty(k, r.form.get(k));
        return json(rd(1));
    }

    Res feedback(Req r) {
        if (empty(r.form.get("message"))) return json(fail("message", "The message field is required."));
        feedback.add(r.form.get("message"));
        return json(rd(1));
    }

    /** Status 1 when the customer has to change the password (the home screen then asks for it). */
    Res checkPassword(Req r) {
        JsonObject c = customer(r);
        if (c == null) return json(fail("Niste prijavljeni"));
        boolean expired = c.has("password_expired") && c.get("password_expired").getAsBoolean();
        return json(rd(c.get("reset_password").getAsBoolean() || expired ? 1 : 0));
    }

    Res changePassword(Req r) {
        JsonObject c = customer(r);
        if (c == null || !str(c, "email").equalsIgnoreCase(r.form.getOrDefault("email", ""))) return json(fail("Niste prijavljeni"));
        if (!str(c, "password").equals(r.form.get("currentPassword"))) return json(fail("password", "Trenutna lozinka nije ispravna"));
        String pw = passwordProblem(r.form.get("password"));
        if (pw != null) return json(fail("password", pw));
        c.addProperty("password", r.form.get("password"));
        c.addProperty("reset_password", false);
        return json(rd(1));
    }

    Res resetPassword(Req r) {
        JsonObject c = customerByEmail(r.form.get("email"));
        if (c == null) return json(fail("Ne postoji korisnik sa tom e-mail adresom"));
        resetMails.add(str(c, "email"));
        return json(rd(1));
    }

    // ---------------------------------------------------------------- notifications

    Res notifications(Req r) {
        JsonObject c = customer(r);
        Set<String> read = c == null ? new HashSet<>() : readNotifications.getOrDefault(str(c, "customer_id"), new HashSet<>());
        JsonArray arr = new JsonArray();
        // Campaigns reach a customer on the devices that registered a push token for them (the customers of shop.json have
        // done so before); a device without a login sees them all.
        boolean reached = c == null || data.getAsJsonArray("customers").contains(c) || pushTokens.containsValue(str(c, "customer_id"));
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (!reached) break;
            JsonObject n = e.getAsJsonObject(), aps = new JsonObject(), d = new JsonObject(), m = new JsonObject(), item = new JsonObject();
            aps.add("alert", n.get("alert"));
            for (String k : new String[]{"notification_id", "type", "date", "item_name", "item_id"}) d.add(k, n.get(k));
            d.addProperty("read", read.contains(str(n, "notification_id")) ? 1 : 0);
            m.add("aps", aps);
            m.add("data", d);
            item.add("messages", m);
            arr.add(item);
        }
        JsonObject o = rd(1);
        o.add("messages", arr);
        return json(o);
    }

    Res readNotification(Req r) {
        JsonObject c = customer(r);
        String id = r.form.getOrDefault("notification_id", "");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("notifications")) known |= str(e, "notification_id").equals(id);
        if (c == null) return json(fail("Niste prijavljeni"));
        if (!known) return json(fail("notification_id", "Obaveštenje ne postoji"));
        readNotifications.computeIfAbsent(str(c, "customer_id"), k -> new HashSet<>()).add(id);
        return json(rd(1));
    }

    Res push(Req r) {
        if (empty(r.form.get("notification_token"))) return json(fail("notification_token", "The notification token field is required."));
        if (!"1".equals(r.form.get("type"))) return json(fail("type", "The selected type is invalid."));
        JsonObject c = customer(r);
        pushTokens.put(r.form.get("notification_token"), c != null ? str(c, "customer_id") : "device:" + r.header("devId"));
        return json(rd(1));
    }

    // ---------------------------------------------------------------- favourites

    JsonObject wishCustomer(Req r, String customerId) {
        JsonObject c = customer(r);
        return c != null && str(c, "customer_id").equals(customerId) ? c : null;
    }

    Res wishList(Req r, String customerId) {
        JsonObject c = wishCustomer(r, customerId);
        JsonArray list = new JsonArray();
        if (c == null) {
            JsonObject o = fail("Niste prijavljeni");
            o.add("list", list);
            return json(o);
        }
        for (JsonElement e : c.getAsJsonArray("wish_list")) list.add(productJson(products.get(e.getAsString()), c, false));
        JsonObject o = rd(1);
        o.add("list", list);
        return json(o);
    }

    Res wishAdd(Req r, String customerId) {
        JsonObject c = wishCustomer(r, customerId);
        String id = r.query.getOrDefault("productId", "");
        if (c == null) return json(fail("Niste prijavljeni"));
        if (!products.containsKey(id)) return json(fail("Proizvod ne postoji"));
        if (!inWishList(c, id)) c.getAsJsonArray("wish_list").add(id);
        return json(rd(1));
    }

    Res wishRemove(Req r, String customerId) {
        JsonObject c = wishCustomer(r, customerId);
        String id = r.query.getOrDefault("productId", "");
        if (c == null) return json(fail("Niste prijavljeni"));
        if (!inWishList(c, id)) return json(fail("Proizvod nije u listi želja"));
        c.getAsJsonArray("wish_list").remove(new com.google.gson.JsonPrimitive(id));
        return json(rd(1));
    }

    // ---------------------------------------------------------------- baskets

    /** Customer basket when the token is known, else (C&C) the basket cookie, else the device id. */
    String basketKey(Req r, boolean cac) {
        JsonObject c = customer(r);
        if (c != null) return "customer-" + str(c, "customer_id");
        if (cac && r.cookies.containsKey("cac_basket")) return r.cookies.get("cac_basket");
        return ("device-" + r.header("devId")).replaceAll("[^A-Za-z0-9-]", "_");
    }

    Map<String, Integer> basketOf(Req r, boolean cac) {
        return (cac ? cacBaskets : baskets).computeIfAbsent(basketKey(r, cac), k -> new LinkedHashMap<>());
    }

    static int count(Map<String, Integer> b) {
        int n = 0;
        for (int q : b.values()) n += q;
        return n;
    }

    JsonObject promoCode(String code) {
        if (empty(code)) return null;
        for (JsonElement e : data.getAsJsonArray("promo_codes")) if (str(e, "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    /** Unit price of a line after the promo code (loyalty price for a Superkartica code, else a percentage off). */
    static int unitPrice(JsonObject p, JsonObject code) {
        int cur = num(p, "current_price");
        if (code == null) return cur;
        if ("Superkartica".equals(str(code, "code_type"))) {
            int lp = num(p, "loyalty_price");
            return lp > 0 && lp < cur ? lp : cur;
        }
        return (int) Math.round(cur * (100 - num(code, "percent")) / 100.0);
    }

    int shipping(Map<String, Integer> b, JsonObject code, boolean cac) {
        if (cac || b.isEmpty()) return 0;
        JsonObject d = data.getAsJsonObject("delivery");
        int sum = 0;
        for (Map.Entry<String, Integer> e : b.entrySet()) sum += unitPrice(products.get(e.getKey()), code) * e.getValue();
        return sum >= num(d, "free_from") ? 0 : num(d, "price");
    }

    Res basket(Req r, boolean cac) {
        String codeText = r.header("code");
        JsonObject code = promoCode(codeText);
        if (!empty(codeText) && code == null) return codeRefused();
        Map<String, Integer> b = basketOf(r, cac);
        JsonObject cust = customer(r);
        JsonArray items = new JsonArray();
        int gross = 0, pay = 0;
        for (Map.Entry<String, Integer> e : b.entrySet()) {
            JsonObject p = products.get(e.getKey()), item = productJson(p, cust, false);
            item.addProperty("qty", e.getValue());
            item.addProperty("old_price", num(p, "price"));
            items.add(item);
            gross += num(p, "price") * e.getValue();
            pay += unitPrice(p, code) * e.getValue();
        }
        int ship = shipping(b, code, cac);
        JsonObject prices = new JsonObject(), basket = new JsonObject(), pm = new JsonObject(), o = rd(1);
        prices.addProperty("total_gross", money(gross));
        prices.addProperty("total_discount", money(gross - pay));
        prices.addProperty("total_shipping", money(ship));
        prices.addProperty("total_amount", money(pay + ship));
        basket.add("string_prices_formatted", prices);
        basket.add("items", items);
        o.add("basket", basket);
        if (code != null) {
            o.addProperty("code_valid", true);
            o.addProperty("code_type", str(code, "code_type"));
        }
        pm.add("customer", paymentMethods("fizicko", null));
        pm.add("company", paymentMethods("pravno", null));
        o.add("payment_methods", pm);
        return json(o);
    }

    static Res codeRefused() {
        JsonObject o = rd(0);
        o.addProperty("messages", "Promo kod nije ispravan");
        return json(o);
    }

    /** Home basket: qty is a change (1, -1, or N on undo). C&C basket: qty is the new quantity (0 counts as 1). */
    Res addItem(Req r, boolean cac) {
        String id = r.form.containsKey("productId") ? r.form.get("productId") : r.query.get("productId");
        String q = r.form.containsKey("qty") ? r.form.get("qty") : r.query.get("qty");
        Map<String, Integer> b = basketOf(r, cac);
        JsonObject p = id == null ? null : products.get(id);
        JsonObject o;
        if (p == null) {
            o = fail("Proizvod ne postoji");
        } else {
            int n = intParam(q, 1), now = b.getOrDefault(id, 0);
            int want = cac ? Math.max(n, 1) : now + n;
            int stock = cac ? cacStock(p) : num(p, "stock");
            if (want > stock) {
                o = fail("Na stanju je samo " + stock + " kom.");
            } else {
                if (want <= 0) b.remove(id);
                else b.put(id, want);
                o = rd(1);
            }
        }
        o.addProperty("count", count(b));
        Res res = json(o);
        String key = basketKey(r, true);
        if (cac && key.startsWith("device-")) res.setCookies.add("cac_basket=" + key + "; Path=/");
        return res;
    }

    Res deleteItem(Req r, String id, boolean cac) {
        Map<String, Integer> b = basketOf(r, cac);
        return json(b.remove(id) == null ? fail("Proizvod nije u korpi") : rd(1));
    }

    // ---------------------------------------------------------------- orders

    Res submit(Req r, boolean cac) {
        Map<String, String> f = r.form;
        Map<String, Integer> b = basketOf(r, cac);
        JsonObject cust = customer(r);
        if (b.isEmpty()) return json(fail("Korpa je prazna"));
        String type = cust != null ? str(cust, "type") : empty(f.get("pib")) ? "fizicko" : "pravno";
        JsonObject msg = new JsonObject();
        String[] required = cac ? new String[]{"first_name", "last_name", "mobile", "street"}
                : new String[]{"first_name", "last_name", "mobile", "street", "street_number", "city", "post_code"};
        if (!validEmail(f.get("email"))) error(msg, "email", "The email must be a valid email address.");
        for (String k : required) if (empty(f.get(k))) error(msg, k, "The " + k.replace('_', ' ') + " field is required.");
        JsonObject pm = paymentMethod(f.getOrDefault("payment_id", ""));
        if (pm == null || !pm.getAsJsonArray("customer_types").toString().contains("\"" + type + "\""))
            error(msg, "payment_id", "The selected payment id is invalid.");
        if ("pravno".equals(type)) {
            if (!validPib(f.get("pib"))) error(msg, "pib", "PIB nije ispravan");
            if (empty(f.get("company_name"))) error(msg, "company_name", "The company name field is required.");
        }
        JsonObject code = promoCode(f.get("code"));
        if (!empty(f.get("code")) && code == null) error(msg, "code", "Promo kod nije ispravan");
        JsonObject shop = cac ? shops.get(f.getOrDefault("office_id", "")) : null;
        if (cac && shop == null) error(msg, "office_id", "Izaberite prodavnicu");
        for (Map.Entry<String, Integer> e : b.entrySet()) {
            JsonObject p = products.get(e.getKey());
            int stock = cac ? (shop == null ? 0 : shopStock(p, str(shop, "office_id"))) : num(p, "stock");
            if (stock < e.getValue()) msg.addProperty("alert", "Proizvod " + str(p, "name") + " nije dostupan u traženoj količini");
        }
        if (msg.size() > 0) {
            JsonObject o = rd(0);
            o.add("messages", msg);
            return json(o);
        }
        int id = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(id));
        order.addProperty("order_code", "WEB-" + id);
        order.addProperty("submited_date", now());
        order.addProperty("status", "1");
        for (String k : new String[]{"first_name", "last_name", "email", "mobile", "phone", "street", "street_number", "floor",
                "flat", "city", "post_code", "notes", "office_id", "pib", "company_name"})
            order.addProperty(k, f.getOrDefault(k, ""));
        if (cac) {
            order.addProperty("street", str(shop, "address"));
            order.addProperty("city", str(shop, "name"));
        }
        order.addProperty("country", "Srbija");
        order.addProperty("payment_methods", str(pm, "name"));
        order.addProperty("shipping", shipping(b, code, cac));
        JsonArray items = new JsonArray(), tnt = new JsonArray();
        for (Map.Entry<String, Integer> e : b.entrySet()) {
            JsonObject p = products.get(e.getKey()), it = new JsonObject();
            it.addProperty("product_id", e.getKey());
            it.addProperty("qty", e.getValue());
            it.addProperty("price", unitPrice(p, code));
            items.add(it);
            if (cac) p.getAsJsonObject("shop_stock").addProperty(str(shop, "office_id"), shopStock(p, str(shop, "office_id")) - e.getValue());
            else p.addProperty("stock", num(p, "stock") - e.getValue());
            // The shop records the received status when it takes the order, at the order's own date and time.
            JsonObject received = new JsonObject();
            received.addProperty("status", str(statusName(str(order, "status")), "short_name"));
            received.addProperty("bbis_date", str(order, "submited_date"));
            JsonArray steps = new JsonArray();
            steps.add(received);
            tnt.add(steps);
        }
        order.add("items", items);
        order.add("track_and_trace", tnt);
        if (cust != null) cust.getAsJsonArray("orders").add(order);
        else guestOrders.add(order);
        b.clear();
        String payCode = str(pm, "payment_code");
        if (payCode.equals("credit_card") || payCode.equals("raiffeisen_ecash")) {
            JsonObject o = rd(1), m = new JsonObject();
            m.addProperty("Order number", str(order, "order_code"));
            m.addProperty("orderId", id);
            o.add("messages", m);
            return json(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("html", "<html><body><h2>Hvala na porudžbini!</h2><p>Broj porudžbine: " + str(order, "order_code")
                + "</p><p>Način plaćanja: " + str(pm, "name") + "</p><p>Ukupno: " + money(orderTotal(order)) + "</p></body></html>");
        o.addProperty("orderNumber", str(order, "order_code"));
        o.addProperty("orderId", String.valueOf(id));
        return Res.of(200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    static void error(JsonObject msg, String key, String text) {
        JsonArray a = new JsonArray();
        a.add(text);
        msg.add(key, a);
    }

    JsonObject statusName(String statusId) {
        for (JsonElement e : data.getAsJsonArray("order_statuses")) if (str(e, "status_id").equals(statusId)) return e.getAsJsonObject();
        return null;
    }

    JsonObject statusByShortName(String shortName) {
        for (JsonElement e : data.getAsJsonArray("order_statuses")) if (str(e, "short_name").equals(shortName)) return e.getAsJsonObject();
        return null;
    }

    JsonArray minStatus(JsonObject order) {
        JsonArray a = new JsonArray();
        JsonObject s = statusName(str(order, "status")), o = new JsonObject();
        o.addProperty("short_name", s == null ? "" : str(s, "short_name"));
        a.add(o);
        return a;
    }

    long seconds(String date) {
        try {
            return new SimpleDateFormat(DATE, Locale.ROOT).parse(date).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    Res orders(Req r, String customerId) {
        JsonObject c = customer(r);
        if (c == null || !str(c, "customer_id").equals(customerId)) return json(fail("Niste prijavljeni"));
        JsonArray arr = new JsonArray();
        JsonArray all = c.getAsJsonArray("orders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject order = all.get(i).getAsJsonObject(), o = new JsonObject();
            o.addProperty("order_id", str(order, "order_id"));
            o.addProperty("submited_date", seconds(str(order, "submited_date")));
            o.addProperty("status", str(order, "status"));
            JsonArray items = new JsonArray();
            for (JsonElement it : order.getAsJsonArray("items")) {
                JsonObject x = new JsonObject();
                x.addProperty("price", num(it, "price"));
                x.addProperty("qty", num(it, "qty"));
                items.add(x);
            }
            o.add("orders_items", items);
            o.add("min_status", minStatus(order));
            arr.add(o);
        }
        JsonObject list = new JsonObject(), o = rd(1);
        list.add("data", arr);
        o.add("orders", list);
        return json(o);
    }

    Res order(Req r, String customerId, String orderId) {
        JsonObject c = customer(r);
        if (c == null || !str(c, "customer_id").equals(customerId)) return json(fail("Niste prijavljeni"));
        JsonObject order = null;
        for (JsonElement e : c.getAsJsonArray("orders"))
            if (str(e, "order_id").equals(orderId) || str(e, "order_code").equals(orderId)) order = e.getAsJsonObject();
        if (order == null) return json(fail("Porudžbina ne postoji"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"order_code", "first_name", "last_name", "email", "mobile", "phone", "street", "floor",
                "flat", "city", "country", "submited_date", "post_code", "payment_methods", "status"})
            o.addProperty(k, str(order, k));
        JsonArray items = new JsonArray(), last = new JsonArray(), statuses = new JsonArray();
        JsonArray tnt = order.getAsJsonArray("track_and_trace");
        JsonArray orderItems = order.getAsJsonArray("items");
        for (int i = 0; i < orderItems.size(); i++) {
            JsonObject it = orderItems.get(i).getAsJsonObject(), p = products.get(str(it, "product_id")), x = new JsonObject();
            x.addProperty("product_id", str(it, "product_id"));
            x.addProperty("name", str(p, "name"));
            x.addProperty("code", str(p, "code"));
            x.addProperty("qty", num(it, "qty"));
            x.addProperty("image", str(p, "image"));
            x.addProperty("image_dir", str(p, "image_dir"));
            x.addProperty("price", num(it, "price"));
            items.add(x);
            JsonArray steps = i < tnt.size() ? tnt.get(i).getAsJsonArray() : new JsonArray(), line = new JsonArray();
            // The app lists an item's history as given, its first row marked as the current one: newest first.
            for (int k = steps.size() - 1; k >= 0; k--) {
                JsonElement s = steps.get(k);
                JsonObject y = new JsonObject();
                y.addProperty("status", str(s, "status"));
                y.addProperty("order_item_number", i + 1);
                y.addProperty("bbis_date", str(s, "bbis_date"));
                line.add(y);
            }
            statuses.add(line);
            JsonObject l = new JsonObject();
            // lastStatus is the id of the item's newest status (the app matches it against status_name[].status_id).
            JsonObject newest = steps.size() == 0 ? null : statusByShortName(str(steps.get(steps.size() - 1), "status"));
            l.addProperty("lastStatus", newest == null ? "" : str(newest, "status_id"));
            last.add(l);
        }
        o.add("items", items);
        o.add("min_status", minStatus(order));
        // Orders without track-and-trace data carry neither list (the app then shows no item statuses).
        if (tnt.size() > 0) {
            o.add("track_and_trace", last);
            o.add("track_and_trace_statuses", statuses);
        }
        JsonArray names = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("order_statuses")) {
            JsonObject n = new JsonObject();
            n.addProperty("status_id", num(e, "status_id"));
            n.addProperty("name", str(e, "name"));
            n.addProperty("short_name", str(e, "short_name"));
            names.add(n);
        }
        o.add("status_name", names);
        JsonObject res = rd(1);
        res.add("order", o);
        return json(res);
    }

    // ---------------------------------------------------------------- saved cards

    JsonObject card(JsonObject c, String id) {
        for (JsonElement e : c.getAsJsonArray("cards")) if (str(e, "credit_card_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A card paid with "save the card" joins the order's customer's saved cards (not as the primary one). */
    void saveCard(JsonObject order) {
        String[] brands = {"VISA", "MASTERCARD", "DINA", "AMEX", "MAESTRO"};
        for (JsonObject c : customers) {
            if (!c.getAsJsonArray("orders").contains(order)) continue;
            JsonArray cards = c.getAsJsonArray("cards");
            JsonObject card = new JsonObject();
            card.addProperty("credit_card_id", String.valueOf(nextCardId++));
            card.addProperty("payment_type", brands[cards.size() % brands.length]);
            card.addProperty("token_number", String.format("%04d", (num(order, "order_id") * 10 + cards.size()) % 10000));
            card.addProperty("selected", "0");
            cards.add(card);
        }
    }

    int nextCardId = 20001;

    Res cards(Req r) {
        JsonObject c = customer(r);
        if (c == null) return json(401, fail("Niste prijavljeni"));
        JsonObject o = rd(1);
        o.add("credit_cards", c.getAsJsonArray("cards"));
        return json(o);
    }

    Res cardPrimary(Req r) {
        JsonObject c = customer(r);
        if (c == null) return json(401, fail("Niste prijavljeni"));
        JsonObject chosen = card(c, r.form.getOrDefault("credit_card_id", ""));
        if (chosen == null) return json(404, fail("Kartica ne postoji"));
        for (JsonElement e : c.getAsJsonArray("cards")) e.getAsJsonObject().addProperty("selected", e == chosen ? "1" : "0");
        JsonObject o = rd(1);
        o.addProperty("primary_credit_card", true);
        return json(o);
    }

    Res cardDelete(Req r) {
        JsonObject c = customer(r);
        if (c == null) return json(401, fail("Niste prijavljeni"));
        JsonObject gone = card(c, r.form.getOrDefault("credit_card_id", ""));
        if (gone == null) return json(404, fail("Kartica ne postoji"));
        JsonArray cards = c.getAsJsonArray("cards");
        cards.remove(gone);
        if ("1".equals(str(gone, "selected")) && cards.size() > 0) cards.get(0).getAsJsonObject().addProperty("selected", "1");
        return json(rd(1));
    }
}
