/*
 * Part of the stand-in for the app's servers (see StubServer): the backend's /sapi/v3 endpoints, the documents of the
 * Solr cores and FCM's send endpoint. It loads the data set in stubs/server/data (-Dstub.data) and keeps everything
 * that requests store (customers, orders, addresses, enquiries, complaints, reviews, favourites, feeds, comments,
 * likes, events, leads, recurring orders, uploaded images, FCM messages) in memory for the life of the JVM.
 * Answers use the envelope the app reads: {"status":..,"status_message":..,"data":{"success":..}}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class Backend {

    /** Every message POSTed to /fcm/send, in order; tests read it while the server adds to it. */
    public static final List<JsonObject> fcmMessages = Collections.synchronizedList(new ArrayList<>());

    static final String IMAGE_PATH = "/sapi/v3/master-image-upload/";

    private static final List<JsonObject> stores = new ArrayList<>();
    private static final List<JsonObject> categories = new ArrayList<>();
    private static final List<JsonObject> products = new ArrayList<>();
    private static JsonObject master = new JsonObject();
    private static final List<JsonObject> customers = new ArrayList<>();
    private static final List<JsonObject> reviews = new ArrayList<>();
    private static final List<JsonObject> offers = new ArrayList<>();
    private static final List<JsonObject> events = new ArrayList<>();
    private static final List<JsonObject> feeds = new ArrayList<>();
    private static final List<JsonObject> comments = new ArrayList<>();
    private static final List<JsonObject> catalogs = new ArrayList<>();
    private static final Set<String> likes = new LinkedHashSet<>();          // feed_id + "/" + customer_id
    private static final Set<String> favourites = new LinkedHashSet<>();     // customer_id + "/" + product_id
    private static final List<JsonObject> orders = new ArrayList<>();
    private static final List<JsonObject> addresses = new ArrayList<>();
    private static final List<JsonObject> enquiries = new ArrayList<>();
    private static final List<JsonObject> complaints = new ArrayList<>();
    private static final List<JsonObject> leads = new ArrayList<>();
    private static final List<JsonObject> recurring = new ArrayList<>();
    private static final Map<String, byte[]> images = new LinkedHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    // ---------------------------------------------------------------- loading

    static synchronized void load() throws Exception {
        File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
        for (JsonElement e : read(dir, "stores.json").getAsJsonArray()) stores.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "categories.json").getAsJsonArray()) categories.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "products.json").getAsJsonArray()) products.add(e.getAsJsonObject());
        master = read(dir, "master.json").getAsJsonObject();
        JsonObject community = read(dir, "community.json").getAsJsonObject();
        addAll(customers, community, "customers");
        addAll(catalogs, community, "catalogs");
        long now = System.currentTimeMillis();
        for (JsonElement e : community.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("date_added", REVIEW_DATE.format(new Date(now - r.remove("age_days").getAsLong() * 86400000L)));
            r.addProperty("approval_status", "1");
            reviews.add(r);
        }
        offers.addAll(dated(community.getAsJsonArray("offers")));
        for (JsonObject o : dated(community.getAsJsonArray("events"))) {
            o.add("interested", new JsonArray());
            o.add("attended", new JsonArray());
            events.add(o);
        }
        for (JsonElement e : community.getAsJsonArray("feeds")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("feed_timestamp", now - o.remove("age_minutes").getAsLong() * 60000L);
            feeds.add(o);
        }
        for (JsonElement e : community.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("comment_timestamp", now - o.remove("age_minutes").getAsLong() * 60000L);
            comments.add(o);
        }
        for (JsonElement e : community.getAsJsonArray("likes")) {
            likes.add(s(e.getAsJsonObject(), "feed_id") + "/" + s(e.getAsJsonObject(), "customer_id"));
        }
    }

    private static JsonElement read(File dir, String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void addAll(List<JsonObject> list, JsonObject from, String key) {
        for (JsonElement e : from.getAsJsonArray(key)) list.add(e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- helpers

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat REVIEW_DATE = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);

    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** A date as the app sends it ("dd MMMM yyyy", "dd-MM-yyyy" or "yyyy-MM-dd") in Solr's yyyy-MM-dd, or null. */
    private static String day(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd MMMM yyyy", "dd-MM-yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                return DAY.format(f.parse(text.trim()));
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The entries with their start and end dates set from their offsets in days from today. */
    private static List<JsonObject> dated(JsonArray entries) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("start_date", DAY.format(daysFromToday(o.remove("start_offset_days").getAsInt())));
            o.addProperty("end_date", DAY.format(daysFromToday(o.remove("end_offset_days").getAsInt())));
            list.add(o);
        }
        return list;
    }

    static String s(JsonObject o, String key) {
        String v = o == null ? null : Solr.str(o.get(key));
        return v == null ? "" : v;
    }

    private static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static int intOf(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String ok(JsonElement success) {
        return envelope("200", "success", success);
    }

    private static String ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return ok(o);
    }

    private static String fail(String status, String message) {
        JsonObject root = new JsonObject();
        root.addProperty("status", status);
        root.addProperty("status_message", message);
        JsonObject data = new JsonObject();
        data.addProperty("error", message);
        root.add("data", data);
        return root.toString();
    }

    private static String envelope(String status, String message, JsonElement success) {
        JsonObject root = new JsonObject();
        root.addProperty("status", status);
        root.addProperty("status_message", message);
        JsonObject data = new JsonObject();
        data.add("success", success);
        root.add("data", data);
        return root.toString();
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject customer(String id) {
        return find(customers, "customer_id", id);
    }

    private static JsonObject store(String id) {
        return find(stores, "store_id", id);
    }

    /** Pages a list by the request's start and limit. */
    private static <T> List<T> page(List<T> list, JsonObject d, int defaultLimit) {
        int start = Math.max(0, intOf(s(d, "start"), 0));
        int limit = intOf(s(d, "limit"), defaultLimit);
        return list.subList(Math.min(start, list.size()), Math.min(list.size(), start + Math.max(0, limit)));
    }

    /** Keeps the base64 image of {file_name, file_data} and returns its URL, or "" without data. */
    private static String saveImage(JsonElement file) {
        if (file == null || !file.isJsonObject()) return "";
        String data = s(file.getAsJsonObject(), "file_data");
        if (data.isEmpty()) return "";
        if (data.startsWith("data:")) data = data.substring(data.indexOf(',') + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return "";
        }
        return storeImage(bytes);
    }

    /** Keeps an image and gives the URL it is served at. */
    private static String storeImage(byte[] bytes) {
        String id = nextId();
        images.put(id, bytes);
        return imageUrl(id);
    }

    private static String imageUrl(String id) {
        return "https://console.storefront.example" + IMAGE_PATH + id + ".jpg";
    }

    static synchronized byte[] image(String name) {
        return images.get(name.replace(".jpg", ""));
    }

    // ---------------------------------------------------------------- routing

    static synchronized String handle(String endpoint, StubServer.Request request) {
        String[] parts = endpoint.split("/");
        String name = parts[0];
        JsonObject body = new JsonObject();
        if (!request.body.trim().isEmpty()) {
            try {
                body = JsonParser.parseString(request.body).getAsJsonObject();
            } catch (Exception e) {
                return fail("400", "Invalid JSON");
            }
        }
        String mod = s(body, "mod");
        JsonObject d = body.has("data_arr") && body.get("data_arr").isJsonObject() ? body.getAsJsonObject("data_arr") : new JsonObject();
        switch (name) {
            case "store-detail":
                return parts.length > 2 && parts[1].equals("customer_store_info") ? storeInfo(parts[2]) : null;
            case "fetch-time-slot":
                return timeSlots(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            case "fetch-store-time-slot":
                return storeTimeSlots(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            case "master-location":
                return parts.length > 2 ? location(parts[1], parts[2]) : null;
            case "order-detail":
                return parts.length > 2 ? orderDetail(parts[2]) : null;
            case "fetch-sort-product":
                return sortProducts(body);
            case "master-image-upload":
                if (mod.equals("TEMP_IMAGE_UPLOAD")) return tempImage(body);
                return null;
            case "order-status-change":
                return changeStatus(mod, d);
        }
        switch (name + " " + mod) {
            case "customer-reg CUSTOMER_LOGIN": return login(d);
            case "customer-reg CUSTOMER_REG": return register(d);
            case "master-list COMPLAINT_SUBJECT": return masterList("complaint_subjects", "subject_name", d);
            case "master-list BUSINESS_TYPE": return masterList("business_types", "business_type", d);
            case "master-list ORDER_DECLINED": return masterList("decline_reasons", "reason_name", d);
            case "master-list CATEGORY": return category(d);
            case "complaint ADD_COMPLAINT": return addThread(complaints, "complaint", d);
            case "complaint COMPLAINT_LIST": return threadList(complaints, "complaint", d);
            case "complaint COMPLAINT_DETAIL": return threadDetail(complaints, "complaint", d);
            case "complaint COMPLAINT_REPLY": return threadReply(complaints, "complaint", d);
            case "enquiry ADD_ENQUIRY": return addThread(enquiries, "enquiry", d);
            case "enquiry ENQUIRY_LIST": return threadList(enquiries, "enquiry", d);
            case "enquiry ENQUIRY_DETAIL": return threadDetail(enquiries, "enquiry", d);
            case "enquiry ENQUIRY_REPLY": return threadReply(enquiries, "enquiry", d);
            case "order-place CART_ORDER":
            case "order-place ITEM_LIST_ORDER":
            case "order-place IMAGE_ORDER": return placeOrder(mod, d);
            case "order-place-checkout ORDER_ADDRESS":
            case "order-place-address ORDER_ADDRESS": return orderAddress(d);
            case "order-place-payment-mode ORDER_PAYMENT_MODE": return paymentMode(d);
            case "order-search CUSTOMER_ORDER_LIST": return customerOrderList(d);
            case "order-search ORDER_LIST": return orderList(d);
            case "customer-address ADD_ADDRESS": return addAddress(d);
            case "customer-address ADDRESS_LIST": return addressList(d);
            case "customer-address REMOVE_ADDRESS": return removeAddress(d);
            case "fetch-address-library CHARGES": return charges(d);
            case "product-detail GET_DETAIL": return productDetail(d);
            case "favorite-product ADD_FAVORITE": return favourite(d, true);
            case "favorite-product REMOVE_FAVORITE": return favourite(d, false);
            case "store-review ADD_REVIEW": return addReview(d);
            case "store-review REVIEW_LIST": return reviewList(d);
            case "store-review RATING_LIST": return ratingList(d);
            case "customer-update-detail STORE_ORDER_COUNT": return storeOrderCount(d);
            case "customer-update-detail STORE_LOYALTY_POINT": return loyalty(d);
            case "recurring-order NEW_RECURRING_REQUEST": return newRecurring(d);
            case "customer-event CREATE_EVENT": return createEvent(d);
            case "customer-event EVENT_INTERESTED": return eventAction(d, "interested");
            case "customer-event EVENT_ATTENDED": return eventAction(d, "attended");
            case "community-feed-detail CREATE_FEED": return createFeed(d);
            case "community-feed-detail FEED_COMMENT": return feedComment(d);
            case "community-feed-detail FEED_LIKED": return feedLiked(d);
            case "seller-register CUSTOMER_STORE_LEAD": return storeLead(d);
            case "product-catalog CATALOG_DELETE": return catalogDelete(d);
        }
        return null;
    }

    // ---------------------------------------------------------------- customers

    private static String login(JsonObject d) {
        JsonObject c = find(customers, "mobile", s(d, "username"));
        if (c == null) return fail("410", "Customer not registered");
        remember(c, d);
        return ok(c.deepCopy());
    }

    private static String register(JsonObject d) {
        String mobile = s(d, "mobile").isEmpty() ? s(d, "username") : s(d, "mobile");
        if (mobile.isEmpty() || s(d, "name").isEmpty()) return fail("400", "Name and mobile are required");
        if (find(customers, "mobile", mobile) != null) return fail("409", "Mobile number already registered");
        JsonObject c = new JsonObject();
        c.addProperty("customer_id", nextId());
        c.addProperty("name", s(d, "name"));
        c.addProperty("mobile", mobile);
        c.addProperty("email", s(d, "email"));
        c.addProperty("profile_image", "");
        remember(c, d);
        customers.add(c);
        return ok(c.deepCopy());
    }

    private static void remember(JsonObject c, JsonObject d) {
        for (String key : new String[]{"register_key", "google_device_id", "latitude", "longitude"}) {
            if (!s(d, key).isEmpty()) c.addProperty(key, s(d, key));
        }
    }

    private static String customerName(String id) {
        JsonObject c = customer(id);
        return c == null ? "" : s(c, "name");
    }

    // ---------------------------------------------------------------- master data

    private static String masterList(String key, String nameKey, JsonObject d) {
        String search = s(d, "searchKey").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : master.getAsJsonArray(key)) {
            if (s(e.getAsJsonObject(), nameKey).toLowerCase(Locale.ROOT).contains(search)) out.add(e.deepCopy());
        }
        return ok(out);
    }

    /** The categories of the store's business type that hold products of that store, with their sub-categories. */
    private static String category(JsonObject d) {
        JsonObject st = store(s(d, "store_id"));
        String type = st != null ? s(st, "business_type") : s(d, "business_type");
        JsonArray out = new JsonArray();
        for (JsonObject c : categories) {
            if (!s(c, "business_type").equals(type)) continue;
            JsonArray subs = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("sub_category")) {
                if (st == null || hasProducts(st, null, s(e.getAsJsonObject(), "id"))) subs.add(e.deepCopy());
            }
            if (st != null && !hasProducts(st, s(c, "id"), null)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(c, "id"));
            o.addProperty("name", s(c, "name"));
            o.addProperty("sorting", String.valueOf(out.size() + 1));
            o.add("sub_category", subs);
            out.add(o);
        }
        return ok(out);
    }

    private static boolean hasProducts(JsonObject st, String cat, String sub) {
        for (JsonObject p : products) {
            if (!s(p, "store_id").equals(s(st, "store_id"))) continue;
            if (cat != null && s(p, "main_category").equals(cat)) return true;
            if (sub != null && s(p, "sub_category").equals(sub)) return true;
        }
        return false;
    }

    private static String location(String level, String parent) {
        String list, parentKey;
        switch (level) {
            case "country": list = "countries"; parentKey = null; break;
            case "state": list = "states"; parentKey = "country_id"; break;
            case "city": list = "cities"; parentKey = "state_id"; break;
            case "area": list = "areas"; parentKey = "city_id"; break;
            default: return null;
        }
        JsonObject out = new JsonObject();
        for (JsonElement e : master.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (parentKey == null || s(o, parentKey).equals(parent)) out.addProperty(s(o, "id"), s(o, "name"));
        }
        return ok(out);
    }

    private static String charges(JsonObject d) {
        JsonArray out = new JsonArray();
        for (JsonElement e : master.getAsJsonArray("delivery_charges")) {
            if (s(e.getAsJsonObject(), "state_id").equals(s(d, "state_id"))) out.add(e.deepCopy());
        }
        if (out.size() == 0) return fail("404", "No delivery charges for this state");
        return ok(out);
    }

    // ---------------------------------------------------------------- stores

    /** A store as its Solr document and store_info give it: rating and review count come from the approved reviews. */
    private static JsonObject storeDoc(JsonObject st) {
        JsonObject o = st.deepCopy();
        o.remove("time_slots");
        double sum = 0;
        int count = 0;
        for (JsonObject r : reviews) {
            if (s(r, "store_id").equals(s(st, "store_id")) && s(r, "approval_status").equals("1")) {
                sum += num(s(r, "rating"));
                count++;
            }
        }
        o.addProperty("rating", String.format(Locale.US, "%.1f", count == 0 ? 0 : sum / count));
        o.addProperty("review_count", String.valueOf(count));
        o.addProperty("store_location", s(st, "latitude") + "," + s(st, "longitude"));
        o.addProperty("_meta_tag_", s(st, "store_name") + " " + s(st, "business_type_name") + " " + s(st, "area_name"));
        return o;
    }

    private static String storeInfo(String id) {
        JsonObject st = store(id);
        if (st == null) return fail("404", "Store not found");
        JsonObject out = new JsonObject();
        out.add("store_info", storeDoc(st));
        return ok(out);
    }

    // ---------------------------------------------------------------- time slots

    private static final int SLOT_CAPACITY = 5;

    /** Slot labels with their status on a day: past (or within the hour) and full slots are Inactive. */
    private static JsonArray slots(JsonObject st, String day) {
        JsonArray out = new JsonArray();
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 1);
        String today = DAY.format(new Date());
        String soonTime = String.format(Locale.US, "%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        for (JsonElement e : st.getAsJsonArray("time_slots")) {
            String[] range = e.getAsString().split("-");
            String label = twelveHour(range[0]) + " - " + twelveHour(range[1]);
            int booked = 0;
            for (JsonObject o : orders) {
                if (s(o, "store_id").equals(s(st, "store_id")) && s(o, "request_date").equals(day)
                        && s(o, "request_time_slot").equals(label) && !s(o, "order_status").equals("4")) booked++;
            }
            boolean past = day.compareTo(today) < 0 || day.equals(today) && range[0].compareTo(soonTime) < 0;
            JsonObject slot = new JsonObject();
            slot.addProperty(label, past || booked >= SLOT_CAPACITY ? "Inactive" : "Active");
            out.add(slot);
        }
        return out;
    }

    private static String twelveHour(String hhmm) {
        try {
            return new SimpleDateFormat("hh:mm aa", Locale.US).format(new SimpleDateFormat("HH:mm", Locale.US).parse(hhmm));
        } catch (Exception e) {
            return hhmm;
        }
    }

    private static boolean anyActive(JsonArray slots) {
        for (JsonElement e : slots) for (String k : e.getAsJsonObject().keySet()) if (s(e.getAsJsonObject(), k).equals("Active")) return true;
        return false;
    }

    private static String timeSlots(String storeId, String day) {
        JsonObject st = store(storeId);
        if (st == null) return fail("404", "Store not found");
        JsonObject out = new JsonObject();
        if (day.isEmpty()) {
            JsonArray dates = new JsonArray();
            for (int i = 0; i < 7; i++) {
                String date = DAY.format(daysFromToday(i));
                JsonObject o = new JsonObject();
                o.addProperty(date, anyActive(slots(st, date)) ? "Active" : "Inactive");
                dates.add(o);
            }
            out.add("delivery_date", dates);
        } else {
            out.add("delivery_slot", slots(st, day));
        }
        return ok(out);
    }

    private static String storeTimeSlots(String storeId, String day) {
        JsonObject st = store(storeId);
        if (st == null) return fail("404", "Store not found");
        JsonArray dates = new JsonArray();
        SimpleDateFormat label = new SimpleDateFormat("EEE, dd MMM", Locale.US);
        for (int i = 0; i < 8; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("date_key", DAY.format(daysFromToday(i)));
            o.addProperty("date_value", label.format(daysFromToday(i)));
            dates.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("delivery_date", dates);
        out.add("delivery_slot", slots(st, day.isEmpty() ? DAY.format(new Date()) : day));
        out.addProperty("delivery_commitment_time", s(st, "delivery_commitment_time"));
        return ok(out);
    }

    // ---------------------------------------------------------------- products

    private static JsonObject product(String id) {
        return find(products, "product_id", id);
    }

    private static String productDetail(JsonObject d) {
        JsonObject p = product(s(d, "product_id"));
        if (p == null) return fail("404", "Product not found");
        JsonObject info = new JsonObject();
        info.addProperty("product_id", s(p, "product_id"));
        info.addProperty("product_name", s(p, "product_name"));
        info.addProperty("sku", s(p, "sku"));
        info.addProperty("upc", s(p, "upc"));
        info.addProperty("brand_name", s(p, "brand_name"));
        info.addProperty("size_unit", s(p, "product_size") + " " + s(p, "product_unit"));
        info.addProperty("mrp", s(p, "product_mrp"));
        info.addProperty("selling_price", s(p, "sell_price"));
        JsonObject related = new JsonObject();
        for (JsonObject o : products) {
            if (o != p && s(o, "store_id").equals(s(p, "store_id")) && s(o, "main_category").equals(s(p, "main_category"))) {
                JsonObject r = new JsonObject();
                r.addProperty("product_name", s(o, "product_name"));
                r.addProperty("product_image", s(o, "product_image"));
                r.addProperty("selling_price", s(o, "sell_price"));
                related.add(s(o, "product_id"), r);
            }
        }
        JsonArray pictures = new JsonArray();
        pictures.add(s(p, "product_image"));
        if (!s(p, "product_remote_image").isEmpty()) pictures.add(s(p, "product_remote_image"));
        JsonObject basic = new JsonObject();
        basic.addProperty("sell_price", s(p, "sell_price"));
        basic.addProperty("brand_name", s(p, "brand_name"));
        basic.addProperty("description", s(p, "description"));
        basic.addProperty("size", s(p, "product_size"));
        basic.addProperty("unit_name", s(p, "product_unit"));
        JsonObject out = new JsonObject();
        out.add("product_info", info);
        out.add("releated_product", related);
        out.add("pro_image", pictures);
        out.add("basicDetail", basic);
        return ok(out);
    }

    private static String favourite(JsonObject d, boolean add) {
        if (customer(s(d, "customer_id")) == null || product(s(d, "product_id")) == null) return fail("400", "Unknown customer or product");
        String key = s(d, "customer_id") + "/" + s(d, "product_id");
        if (add) favourites.add(key); else favourites.remove(key);
        return ok(add ? "Added to favourites" : "Removed from favourites");
    }

    /** Products whose name or brand holds searchKey, sorted by name, price or brand. */
    private static String sortProducts(JsonObject d) {
        String key = s(d, "searchKey").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products) {
            if ((s(p, "product_name") + " " + s(p, "brand_name")).toLowerCase(Locale.ROOT).contains(key)) found.add(p);
        }
        String sorting = s(d, "sorting");
        Comparator<JsonObject> order = sorting.equals("price") ? Comparator.comparingDouble(p -> num(s(p, "sell_price")))
                : sorting.equals("brand") ? Comparator.comparing(p -> s(p, "brand_name"))
                : Comparator.comparing(p -> s(p, "product_name"));
        if (s(d, "ordering").equalsIgnoreCase("desc")) order = order.reversed();
        found.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject p : page(found, d, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("product_id", s(p, "product_id"));
            o.addProperty("name", s(p, "product_name"));
            o.addProperty("brand_name", s(p, "brand_name"));
            o.addProperty("size", s(p, "product_size"));
            o.addProperty("unit_name", s(p, "product_unit"));
            o.addProperty("mrp", s(p, "product_mrp"));
            o.addProperty("sell_price", s(p, "sell_price"));
            o.addProperty("qty", s(p, "qty"));
            o.addProperty("image", s(p, "product_image"));
            out.add(o);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- orders

    private static final String[] STATUS_NAMES = {"", "Checkout Pending", "Order Placed", "Delivered", "Cancelled", "Declined"};

    private static void setStatus(JsonObject order, String status, String by, String byType, String comment) {
        order.addProperty("order_status", status);
        order.addProperty("order_status_name", STATUS_NAMES[intOf(status, 1)]);
        JsonObject h = new JsonObject();
        h.addProperty("order_status", status);
        h.addProperty("order_status_name", STATUS_NAMES[intOf(status, 1)]);
        h.addProperty("date_added", STAMP.format(new Date()));
        h.addProperty("added_by", by);
        h.addProperty("added_type", byType);
        h.addProperty("comment", comment);
        order.getAsJsonArray("history_info").add(h);
    }

    private static String placeOrder(String mod, JsonObject d) {
        JsonObject st = store(s(d, "store_id"));
        if (st == null) return fail("400", "Store not found");
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        JsonObject order = new JsonObject();
        String id = nextId();
        order.addProperty("order_id", id);
        order.addProperty("invoice_no", "INV-" + s(st, "store_id") + "-" + id);
        order.addProperty("store_id", s(st, "store_id"));
        order.addProperty("customer_id", s(d, "customer_id"));
        order.addProperty("order_source", s(d, "order_source"));
        order.addProperty("date_added", STAMP.format(new Date()));
        order.addProperty("currency_code", "INR");
        order.addProperty("currency_symbol", "Rs.");
        order.add("history_info", new JsonArray());
        order.add("product_info", new JsonArray());
        order.add("item_list_info", new JsonArray());
        order.add("image_info", new JsonArray());
        order.add("invoice_info", new JsonArray());
        double total = 0;
        if (mod.equals("CART_ORDER")) {
            order.addProperty("order_type", "CART ORDER");
            JsonArray items = d.has("cartItemArr") && d.get("cartItemArr").isJsonArray() ? d.getAsJsonArray("cartItemArr") : new JsonArray();
            if (items.size() == 0) return fail("400", "Cart is empty");
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject p = product(s(item, "product_id"));
                double qty = num(s(item, "qty"));
                if (p == null || !s(p, "store_id").equals(s(st, "store_id"))) return fail("400", "Product " + s(item, "product_id") + " is not sold by this store");
                if (qty <= 0) return fail("400", "Invalid quantity for " + s(p, "product_name"));
                if (s(st, "inventory_management").equals("1") && qty > num(s(p, "qty"))) {
                    return fail("409", s(p, "product_name") + ": only " + s(p, "qty") + " in stock");
                }
                JsonObject line = new JsonObject();
                line.addProperty("product_id", s(p, "product_id"));
                line.addProperty("product_name", s(p, "product_name"));
                line.addProperty("qty", s(item, "qty"));
                line.addProperty("price", s(p, "sell_price"));
                line.addProperty("total", money(qty * num(s(p, "sell_price"))));
                order.getAsJsonArray("product_info").add(line);
                total += qty * num(s(p, "sell_price"));
            }
            if (total < num(s(st, "minimum_order_amount"))) return fail("400", "Minimum order amount is Rs. " + s(st, "minimum_order_amount"));
            if (total > num(s(st, "maximum_order_amount"))) return fail("400", "Maximum order amount is Rs. " + s(st, "maximum_order_amount"));
        } else if (mod.equals("ITEM_LIST_ORDER")) {
            order.addProperty("order_type", "ITEM LIST ORDER");
            JsonArray items = d.has("itemListArr") && d.get("itemListArr").isJsonArray() ? d.getAsJsonArray("itemListArr") : new JsonArray();
            if (items.size() == 0) return fail("400", "Item list is empty");
            order.add("item_list_info", items.deepCopy());
            total = priceList(st, items);
        } else {
            order.addProperty("order_type", "IMAGE ORDER");
            JsonArray files = d.has("orderImageArr") && d.get("orderImageArr").isJsonArray() ? d.getAsJsonArray("orderImageArr") : new JsonArray();
            for (JsonElement e : files) {
                String url = saveImage(e);
                if (!url.isEmpty()) order.getAsJsonArray("image_info").add(url);
            }
            if (order.getAsJsonArray("image_info").size() == 0) return fail("400", "Order image is missing");
            // The stand-in can't read a photographed list: the store quotes its minimum order amount.
            total = Math.max(num(s(st, "minimum_order_amount")), 1);
        }
        order.addProperty("total_amount", money(total));
        setStatus(order, "1", s(d, "customer_id"), "Customer", "");
        orders.add(order);
        JsonObject out = new JsonObject();
        out.addProperty("order_id", id);
        out.addProperty("invoice_no", s(order, "invoice_no"));
        out.addProperty("total_amount", s(order, "total_amount"));
        return ok(out);
    }

    /**
     * The store's quote for a typed list: each line ("Milk 1 L") is matched to the store's product whose name holds
     * the line's first word, at one unit each; with no match at all the store quotes its minimum order amount.
     */
    private static double priceList(JsonObject st, JsonArray items) {
        double total = 0;
        for (JsonElement e : items) {
            String line = e.isJsonPrimitive() ? e.getAsString().trim().toLowerCase(Locale.ROOT) : "";
            if (line.isEmpty()) continue;
            String word = line.split("\\s+")[0];
            for (JsonObject p : products) {
                if (s(p, "store_id").equals(s(st, "store_id")) && s(p, "product_name").toLowerCase(Locale.ROOT).contains(word)) {
                    total += num(s(p, "sell_price"));
                    break;
                }
            }
        }
        return total > 0 ? total : Math.max(num(s(st, "minimum_order_amount")), 1);
    }

    private static JsonObject order(String id) {
        return find(orders, "order_id", id);
    }

    private static String orderAddress(JsonObject d) {
        JsonObject order = order(s(d, "order_id"));
        if (order == null) return fail("404", "Order not found");
        if (!s(d, "customer_id").isEmpty() && !s(d, "customer_id").equals(s(order, "customer_id"))) return fail("403", "Order belongs to another customer");
        if (!s(order, "order_status").equals("1")) return fail("409", "Order is already " + s(order, "order_status_name"));
        JsonObject address = find(addresses, "address_id", s(d, "address_id"));
        if (address == null || !s(address, "customer_id").equals(s(order, "customer_id"))) return fail("400", "Please select an address");
        JsonObject st = store(s(order, "store_id"));
        double[] at = Solr.point(s(address, "latitude") + "," + s(address, "longitude"));
        double[] from = Solr.point(s(st, "latitude") + "," + s(st, "longitude"));
        if (!s(st, "home_delivery").equalsIgnoreCase("yes")
                || at != null && from != null && Solr.haversine(at, from) > num(s(st, "delivery_radius"))) {
            return fail("406", "This store doesn't deliver to this address");
        }
        order.addProperty("address_id", s(address, "address_id"));
        order.addProperty("full_address", fullAddress(address));
        order.addProperty("request_date", s(d, "request_date"));
        order.addProperty("request_time_slot", s(d, "request_time_slot"));
        JsonObject out = new JsonObject();
        out.addProperty("order_id", s(order, "order_id"));
        out.addProperty("total_amount", s(order, "total_amount"));
        out.addProperty("store_coupon_id", "");
        out.addProperty("coupon_code", "");
        out.addProperty("channel_type", "");
        out.addProperty("redeem_amount", "");
        return ok(out);
    }

    private static String paymentMode(JsonObject d) {
        JsonObject order = order(s(d, "order_id"));
        if (order == null) return fail("404", "Order not found");
        if (!s(d, "customer_id").isEmpty() && !s(d, "customer_id").equals(s(order, "customer_id"))) return fail("403", "Order belongs to another customer");
        if (!s(order, "order_status").equals("1")) return fail("409", "Order is already " + s(order, "order_status_name"));
        if (!s(d, "payment_mode").equalsIgnoreCase("cod")) return fail("400", "Only cash on delivery is accepted");
        if (s(store(s(order, "store_id")), "inventory_management").equals("1")) {
            for (JsonElement e : order.getAsJsonArray("product_info")) {
                JsonObject p = product(s(e.getAsJsonObject(), "product_id"));
                double left = Math.max(0, num(s(p, "qty")) - num(s(e.getAsJsonObject(), "qty")));
                p.addProperty("qty", String.valueOf((int) left));
                p.addProperty("stock_availability", left > 0 ? "1" : "0");
            }
        }
        order.addProperty("payment_mode", s(d, "payment_mode"));
        setStatus(order, "2", s(order, "customer_id"), "Customer", "Cash on delivery");
        order.getAsJsonArray("invoice_info").add(invoice(order));
        JsonObject out = new JsonObject();
        out.addProperty("order_id", s(order, "order_id"));
        out.addProperty("invoice_no", s(order, "invoice_no"));
        out.addProperty("total_amount", s(order, "total_amount"));
        out.addProperty("order_status_name", s(order, "order_status_name"));
        return ok(out);
    }

    /** Bills a placed order: its invoice (store, number, lines, total) as an image 384 dots wide, a receipt printer's width. */
    private static String invoice(JsonObject order) {
        List<String> lines = new ArrayList<>();
        lines.add(s(store(s(order, "store_id")), "store_name"));
        lines.add("Invoice " + s(order, "invoice_no") + "  " + s(order, "date_added"));
        for (JsonElement e : order.getAsJsonArray("product_info")) {
            JsonObject p = e.getAsJsonObject();
            lines.add(s(p, "product_name") + " x" + s(p, "qty") + "  " + s(p, "total"));
        }
        for (JsonElement e : order.getAsJsonArray("item_list_info")) lines.add(e.getAsString());
        lines.add("Total Rs. " + s(order, "total_amount"));
        BufferedImage image = new BufferedImage(384, 22 * lines.size() + 12, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        for (int i = 0; i < lines.size(); i++) g.drawString(lines.get(i), 6, 22 * (i + 1));
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return storeImage(jpg.toByteArray());
    }

    private static JsonObject orderRow(JsonObject o) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"order_id", "invoice_no", "order_status", "order_status_name", "order_type", "order_source",
                "date_added", "total_amount", "currency_code", "currency_symbol", "store_id", "customer_id"}) {
            row.addProperty(k, s(o, k));
        }
        JsonObject st = store(s(o, "store_id"));
        row.addProperty("store_name", s(st, "store_name"));
        return row;
    }

    private static List<JsonObject> ordersOf(JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (!s(o, "customer_id").equals(s(d, "customer_id"))) continue;
            if (!s(d, "store_id").isEmpty() && !s(o, "store_id").equals(s(d, "store_id"))) continue;
            if (!s(d, "order_status").isEmpty() && !s(o, "order_status").equals(s(d, "order_status"))) continue;
            list.add(o);
        }
        return list;
    }

    private static String customerOrderList(JsonObject d) {
        List<JsonObject> list = ordersOf(d);
        String field = s(d, "sorting").isEmpty() ? "date_added" : s(d, "sorting");
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> s(o, field)).thenComparing(o -> intOf(s(o, "order_id"), 0));
        if (!s(d, "ordering").equalsIgnoreCase("asc")) order = order.reversed();
        list.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, d, 10)) out.add(orderRow(o));
        return ok(out);
    }

    private static String orderList(JsonObject d) {
        List<JsonObject> list = ordersOf(d);
        list.sort(Comparator.comparing((JsonObject o) -> intOf(s(o, "order_id"), 0)).reversed());
        JsonObject out = new JsonObject();
        for (JsonObject o : page(list, d, 10)) out.add(s(o, "order_id"), orderRow(o));
        if (out.size() == 0) return envelope("404", "No Records Found", out);
        return ok(out);
    }

    private static String changeStatus(String mod, JsonObject d) {
        JsonObject order = order(s(d, "order_id"));
        if (order == null) return fail("404", "Order not found");
        String status = mod.equals("DECLINED") ? "5" : s(d, "order_status");
        if (!status.equals("4") && !status.equals("5")) return fail("400", "Unknown order status");
        if (!s(order, "order_status").equals("1") && !s(order, "order_status").equals("2")) {
            return fail("409", "Order is already " + s(order, "order_status_name"));
        }
        String comment = s(d, "reason_comment");
        JsonObject reason = null;
        for (JsonElement e : master.getAsJsonArray("decline_reasons")) {
            if (s(e.getAsJsonObject(), "reason_id").equals(s(d, "reason_id"))) reason = e.getAsJsonObject();
        }
        if (reason != null) comment = s(reason, "reason_name") + (comment.isEmpty() ? "" : ": " + comment);
        setStatus(order, status, s(d, "added_by"), s(d, "added_type"), comment);
        JsonObject out = new JsonObject();
        out.addProperty("order_id", s(order, "order_id"));
        out.addProperty("order_status_name", s(order, "order_status_name"));
        return ok(out);
    }

    private static String orderDetail(String id) {
        JsonObject o = order(id);
        if (o == null) return fail("404", "Order not found");
        JsonObject c = customer(s(o, "customer_id"));
        JsonObject st = store(s(o, "store_id"));
        JsonObject info = orderRow(o);
        info.addProperty("customer_name", s(c, "name"));
        info.addProperty("customer_email", s(c, "email"));
        info.addProperty("customer_mobile", s(c, "mobile"));
        info.addProperty("store_name", s(st, "store_name"));
        info.addProperty("payment_mode", s(o, "payment_mode"));
        JsonObject delivery = new JsonObject();
        delivery.addProperty("request_date", s(o, "request_date"));
        delivery.addProperty("request_time_slot", s(o, "request_time_slot"));
        JsonObject address = new JsonObject();
        address.addProperty("address_id", s(o, "address_id"));
        address.addProperty("full_address", s(o, "full_address"));
        JsonObject out = new JsonObject();
        out.add("order_info", info);
        out.add("detail_info", info.deepCopy());
        out.add("delivery_info", delivery);
        out.add("address_info", address);
        for (String k : new String[]{"product_info", "item_list_info", "image_info", "invoice_info", "history_info"}) out.add(k, o.get(k).deepCopy());
        return envelope("200", "OK", out);
    }

    private static String storeOrderCount(JsonObject d) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            if (s(o, "customer_id").equals(s(d, "customer_id"))) counts.merge(s(o, "store_id"), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("store_id", e.getKey());
            o.addProperty("order_count", String.valueOf(e.getValue()));
            out.add(o);
        }
        return ok(out);
    }

    /** One point for every 100 spent on placed or delivered orders at the store; each point is worth the store's point value. */
    private static String loyalty(JsonObject d) {
        JsonObject st = store(s(d, "store_id"));
        if (st == null || customer(s(d, "customer_id")) == null) return fail("404", "Unknown customer or store");
        double spent = 0;
        for (JsonObject o : orders) {
            if (s(o, "customer_id").equals(s(d, "customer_id")) && s(o, "store_id").equals(s(st, "store_id"))
                    && (s(o, "order_status").equals("2") || s(o, "order_status").equals("3"))) spent += num(s(o, "total_amount"));
        }
        int points = (int) (spent / 100);
        JsonObject out = new JsonObject();
        out.addProperty("balance_point", String.valueOf(points));
        out.addProperty("point_value", money(points * num(s(st, "loyalty_point_value"))));
        return ok(out);
    }

    private static String newRecurring(JsonObject d) {
        JsonObject order = order(s(d, "order_id"));
        if (order == null) return fail("404", "Order not found");
        if (s(d, "delivery_day").isEmpty()) return fail("400", "Please select the delivery days");
        if (s(d, "recurring_label").isEmpty()) return fail("400", "Please enter a label");
        JsonObject r = d.deepCopy();
        r.addProperty("recurring_id", nextId());
        r.addProperty("store_id", s(order, "store_id"));
        r.addProperty("date_added", STAMP.format(new Date()));
        recurring.add(r);
        JsonObject out = new JsonObject();
        out.addProperty("recurring_id", s(r, "recurring_id"));
        return ok(out);
    }

    // ---------------------------------------------------------------- addresses

    private static String fullAddress(JsonObject a) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"address", "landmark", "area_name", "city_name", "state_name", "pincode"}) {
            if (!s(a, k).isEmpty()) b.append(b.length() == 0 ? "" : ", ").append(s(a, k));
        }
        return b.toString();
    }

    /** Takes both shapes the app sends (address_title/area_name/... and country/state/city/area/pin_code). */
    private static String addAddress(JsonObject d) {
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        JsonObject a = new JsonObject();
        a.addProperty("address_id", nextId());
        a.addProperty("customer_id", s(d, "customer_id"));
        boolean titled = d.has("address_title");
        a.addProperty("address_title", titled ? s(d, "address_title") : s(d, "address"));
        a.addProperty("address", s(d, "address"));
        a.addProperty("landmark", s(d, "landmark"));
        a.addProperty("area_name", titled ? s(d, "area_name") : s(d, "area"));
        a.addProperty("city_name", titled ? s(d, "city_name") : s(d, "city"));
        a.addProperty("state_name", titled ? s(d, "state_name") : s(d, "state"));
        a.addProperty("country_name", titled ? s(d, "country_name") : s(d, "country"));
        a.addProperty("pincode", titled ? s(d, "pincode") : s(d, "pin_code"));
        a.addProperty("latitude", s(d, "latitude"));
        a.addProperty("longitude", s(d, "longitude"));
        if (s(a, "address").isEmpty()) return fail("400", "Address is required");
        addresses.add(a);
        JsonObject out = new JsonObject();
        out.addProperty("address_id", s(a, "address_id"));
        return envelope("200", "Success", out);
    }

    private static String addressList(JsonObject d) {
        JsonArray out = new JsonArray();
        for (JsonObject a : addresses) if (s(a, "customer_id").equals(s(d, "customer_id"))) out.add(a.deepCopy());
        return ok(out);
    }

    private static String removeAddress(JsonObject d) {
        JsonObject a = find(addresses, "address_id", s(d, "address_id"));
        if (a == null || !s(a, "customer_id").equals(s(d, "customer_id"))) return fail("404", "Address not found");
        addresses.remove(a);
        return ok("Address removed");
    }

    // ---------------------------------------------------------------- enquiries and complaints

    private static String addThread(List<JsonObject> list, String kind, JsonObject d) {
        JsonObject st = store(s(d, "store_id"));
        if (st == null) return fail("400", "Store not found");
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        String text = s(d, "description");
        if (text.isEmpty()) return fail("400", "Please enter a description");
        JsonObject t = new JsonObject();
        String id = nextId();
        t.addProperty(kind + "_id", id);
        t.addProperty(kind + "_num", (kind.equals("enquiry") ? "ENQ" : "CMP") + id);
        t.addProperty("store_id", s(st, "store_id"));
        t.addProperty("store_name", s(st, "store_name"));
        t.addProperty("customer_id", s(d, "customer_id"));
        t.addProperty("customer_name", customerName(s(d, "customer_id")));
        t.addProperty("white_label", s(d, "whiteLabel"));
        t.addProperty(kind + "_status_name", "Open");
        t.addProperty("date_added", STAMP.format(new Date()));
        t.addProperty("date_modify", STAMP.format(new Date()));
        if (kind.equals("enquiry")) {
            t.addProperty("enquiry_title", s(d, "enquiry_title"));
        } else {
            JsonObject subject = null;
            for (JsonElement e : master.getAsJsonArray("complaint_subjects")) {
                if (s(e.getAsJsonObject(), "subject_id").equals(s(d, "subject_id"))) subject = e.getAsJsonObject();
            }
            if (subject == null) return fail("400", "Please choose a subject");
            t.addProperty("order_id", s(d, "order_id"));
            t.addProperty("subject_id", s(subject, "subject_id"));
            t.addProperty("subject_name", s(subject, "subject_name"));
        }
        t.add("replies", new JsonArray());
        addReply(t, s(d, "customer_id"), "Customer", text, saveImage(d.get(kind + "ImageArr")));
        list.add(t);
        JsonObject out = new JsonObject();
        out.addProperty(kind + "_id", id);
        out.addProperty(kind + "_num", s(t, kind + "_num"));
        return ok(out);
    }

    private static void addReply(JsonObject thread, String by, String byType, String text, String image) {
        JsonObject r = new JsonObject();
        r.addProperty("reply_id", nextId());
        r.addProperty("added_by", by);
        r.addProperty("added_type", byType);
        r.addProperty("added_by_name", byType.equals("Customer") ? customerName(by) : s(thread, "store_name"));
        r.addProperty("reply_content", text);
        r.addProperty("image", image);
        r.addProperty("date_added", STAMP.format(new Date()));
        thread.getAsJsonArray("replies").add(r);
        thread.addProperty("date_modify", s(r, "date_added"));
    }

    private static String threadList(List<JsonObject> list, String kind, JsonObject d) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : list) {
            if (!s(t, "customer_id").equals(s(d, "customer_id"))) continue;
            if (!s(d, "store_id").isEmpty() && !s(t, "store_id").equals(s(d, "store_id"))) continue;
            if (!s(d, "order_id").isEmpty() && !s(t, "order_id").equals(s(d, "order_id"))) continue;
            found.add(t);
        }
        found.sort(Comparator.comparing((JsonObject t) -> intOf(s(t, kind + "_id"), 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : page(found, d, 10)) {
            JsonObject row = t.deepCopy();
            row.remove("replies");
            row.addProperty("reply_count", String.valueOf(t.getAsJsonArray("replies").size() - 1));
            out.add(row);
        }
        return ok(out);
    }

    /** The thread's messages, or only those after last_reply_id; send_status is as the receiver_type sees them. */
    private static String threadDetail(List<JsonObject> list, String kind, JsonObject d) {
        JsonObject t = find(list, kind + "_id", s(d, kind + "_id"));
        if (t == null) return fail("404", "Not found");
        String viewer = s(d, "receiver_type").isEmpty() ? "Customer" : s(d, "receiver_type");
        int after = intOf(s(d, "last_reply_id"), -1);
        JsonArray replies = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (intOf(s(r, "reply_id"), 0) <= after) continue;
            r.addProperty("send_status", s(r, "added_type").equalsIgnoreCase(viewer) ? "Sender" : "Receiver");
            replies.add(r);
        }
        JsonObject out = new JsonObject();
        JsonObject info = t.deepCopy();
        info.remove("replies");
        out.add(kind + "_info", info);
        out.add("reply_info", replies);
        return ok(out);
    }

    private static String threadReply(List<JsonObject> list, String kind, JsonObject d) {
        JsonObject t = find(list, kind + "_id", s(d, kind + "_id"));
        if (t == null) return fail("404", "Not found");
        String image = saveImage(d.get(kind + "ImageArr"));
        if (s(d, "reply_content").isEmpty() && image.isEmpty()) return fail("400", "Reply is empty");
        addReply(t, s(d, "added_by"), s(d, "added_type").isEmpty() ? "Customer" : s(d, "added_type"), s(d, "reply_content"), image);
        JsonArray replies = t.getAsJsonArray("replies");
        JsonObject out = new JsonObject();
        out.addProperty("reply_id", s(replies.get(replies.size() - 1).getAsJsonObject(), "reply_id"));
        return ok(out);
    }

    // ---------------------------------------------------------------- reviews

    private static String addReview(JsonObject d) {
        if (store(s(d, "store_id")) == null) return fail("400", "Store not found");
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        double rating = num(s(d, "rating"));
        if (rating < 0 || rating > 5) return fail("400", "Rating must be between 0 and 5");
        JsonObject r = new JsonObject();
        r.addProperty("review_id", nextId());
        r.addProperty("store_id", s(d, "store_id"));
        r.addProperty("customer_id", s(d, "customer_id"));
        r.addProperty("rating", String.format(Locale.US, "%.1f", rating));
        r.addProperty("review_title", s(d, "review_title"));
        r.addProperty("review_description", s(d, "description"));
        r.addProperty("date_added", REVIEW_DATE.format(new Date()));
        r.addProperty("approval_status", "1");
        reviews.add(r);
        JsonObject out = new JsonObject();
        out.addProperty("review_id", s(r, "review_id"));
        return envelope("200", "Success", out);
    }

    private static String reviewList(JsonObject d) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (!s(r, "store_id").equals(s(d, "store_id"))) continue;
            if (!s(d, "approval_status").isEmpty() && !s(r, "approval_status").equals(s(d, "approval_status"))) continue;
            found.add(r);
        }
        found.sort(Comparator.comparing((JsonObject r) -> intOf(s(r, "review_id"), 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : page(found, d, 10)) {
            JsonObject row = r.deepCopy();
            JsonObject c = customer(s(r, "customer_id"));
            row.addProperty("customer_name", s(c, "name"));
            row.addProperty("profile_image", s(c, "profile_image"));
            row.addProperty("approval_status_name", s(r, "approval_status").equals("1") ? "Approved" : "Pending");
            out.add(row);
        }
        return ok(out);
    }

    private static String ratingList(JsonObject d) {
        JsonObject doc = store(s(d, "store_id"));
        if (doc == null) return fail("404", "Store not found");
        doc = storeDoc(doc);
        JsonObject out = new JsonObject();
        out.addProperty("user_count", intOf(s(doc, "review_count"), 0));
        out.addProperty("avg_rating", num(s(doc, "rating")));
        return ok(out);
    }

    // ---------------------------------------------------------------- community

    private static String tempImage(JsonObject body) {
        String url = saveImage(body);
        if (url.isEmpty()) return fail("400", "Image data is missing");
        JsonObject out = new JsonObject();
        out.addProperty("image_id", url.substring(url.lastIndexOf('/') + 1).replace(".jpg", ""));
        out.addProperty("full_path", url);
        return ok(out);
    }

    private static String createFeed(JsonObject d) {
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        String image = "";
        if (!s(d, "feed_image").isEmpty()) {
            if (!images.containsKey(s(d, "feed_image"))) return fail("400", "Unknown image");
            image = imageUrl(s(d, "feed_image"));
        }
        if (s(d, "feed_text").isEmpty() && image.isEmpty()) return fail("400", "Post is empty");
        JsonObject f = new JsonObject();
        f.addProperty("feed_id", nextId());
        f.addProperty("customer_id", s(d, "customer_id"));
        f.addProperty("feed_text", s(d, "feed_text"));
        f.addProperty("feed_image", image);
        f.addProperty("latitude", s(d, "latitude"));
        f.addProperty("longitude", s(d, "longitude"));
        f.addProperty("feed_timestamp", s(d, "feed_timestamp").isEmpty() ? System.currentTimeMillis() : (long) num(s(d, "feed_timestamp")));
        feeds.add(f);
        JsonObject out = new JsonObject();
        out.addProperty("feed_id", s(f, "feed_id"));
        return ok(out);
    }

    private static String feedComment(JsonObject d) {
        if (find(feeds, "feed_id", s(d, "feed_id")) == null) return fail("404", "Feed not found");
        if (customer(s(d, "comment_by")) == null) return fail("401", "Customer not found");
        if (s(d, "comment_text").isEmpty()) return fail("400", "Comment is empty");
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", nextId());
        c.addProperty("feed_id", s(d, "feed_id"));
        c.addProperty("comment_by", s(d, "comment_by"));
        c.addProperty("comment_text", s(d, "comment_text"));
        c.addProperty("comment_timestamp", s(d, "comment_timestamp").isEmpty() ? System.currentTimeMillis() : (long) num(s(d, "comment_timestamp")));
        comments.add(c);
        JsonObject out = new JsonObject();
        out.addProperty("comment_id", s(c, "comment_id"));
        return ok(out);
    }

    private static String feedLiked(JsonObject d) {
        if (find(feeds, "feed_id", s(d, "feed_id")) == null) return fail("404", "Feed not found");
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        String key = s(d, "feed_id") + "/" + s(d, "customer_id");
        if (s(d, "feed_action").equals("0")) likes.remove(key); else likes.add(key);
        JsonObject out = new JsonObject();
        out.addProperty("like_count", String.valueOf(feedLikers(s(d, "feed_id")).size()));
        return ok(out);
    }

    private static List<String> feedLikers(String feedId) {
        List<String> out = new ArrayList<>();
        for (String key : likes) if (key.startsWith(feedId + "/")) out.add(key.substring(feedId.length() + 1));
        return out;
    }

    private static String createEvent(JsonObject d) {
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        if (s(d, "event_title").isEmpty()) return fail("400", "Please enter the event's name");
        String start = day(s(d, "start_date")), end = day(s(d, "end_date"));
        if (start == null || end == null) return fail("400", "Please choose the start and end dates");
        if (end.compareTo(start) < 0) return fail("400", "The event ends before it starts");
        JsonObject e = new JsonObject();
        e.addProperty("event_id", nextId());
        for (String k : new String[]{"customer_id", "event_title", "description", "start_time", "end_time", "location", "latitude", "longitude"}) {
            e.addProperty(k, s(d, k));
        }
        e.addProperty("start_date", start);
        e.addProperty("end_date", end);
        e.addProperty("event_image", saveImage(d.get("eventImageArr")));
        e.addProperty("approval_status", "1");
        e.add("interested", new JsonArray());
        e.add("attended", new JsonArray());
        events.add(e);
        JsonObject out = new JsonObject();
        out.addProperty("event_id", s(e, "event_id"));
        return ok(out);
    }

    private static String eventAction(JsonObject d, String list) {
        JsonObject e = find(events, "event_id", s(d, "event_id"));
        if (e == null) return fail("404", "Event not found");
        if (customer(s(d, "customer_id")) == null) return fail("401", "Customer not found");
        JsonArray people = e.getAsJsonArray(list);
        JsonArray kept = new JsonArray();
        for (JsonElement p : people) if (!p.getAsString().equals(s(d, "customer_id"))) kept.add(p);
        if (s(d, "event_action").equals("1")) kept.add(s(d, "customer_id"));
        e.add(list, kept);
        JsonObject out = new JsonObject();
        out.addProperty(list + "_count", String.valueOf(kept.size()));
        return ok(out);
    }

    private static String storeLead(JsonObject d) {
        for (String k : new String[]{"store_name", "mobile", "business_type"}) if (s(d, k).isEmpty()) return fail("400", k + " is required");
        if (!s(d, "mobile").trim().matches("\\+?\\d{10,13}")) return fail("400", "Please enter a valid mobile number");
        JsonObject lead = d.deepCopy();
        lead.addProperty("lead_id", nextId());
        leads.add(lead);
        JsonObject out = new JsonObject();
        out.addProperty("lead_id", s(lead, "lead_id"));
        return ok(out);
    }

    private static String catalogDelete(JsonObject d) {
        JsonObject c = find(catalogs, "catalog_id", s(d, "catalog_id"));
        if (c == null || !s(c, "store_id").equals(s(d, "store_id"))) return fail("404", "Catalog not found");
        catalogs.remove(c);
        return ok(new JsonPrimitive("Catalog deleted"));
    }

    // ---------------------------------------------------------------- Solr documents

    static synchronized List<JsonObject> core(String name) {
        List<JsonObject> out = new ArrayList<>();
        switch (name) {
            case "sv-stores-console":
                for (JsonObject st : stores) out.add(storeDoc(st));
                return out;
            case "sv-products-console":
                for (JsonObject p : products) out.add(p.deepCopy());
                return out;
            case "sv-catalog-console":
                for (JsonObject c : catalogs) {
                    JsonObject o = c.deepCopy();
                    o.addProperty("store_name", s(store(s(c, "store_id")), "store_name"));
                    out.add(o);
                }
                return out;
            case "sv-feed-console":
                for (JsonObject f : feeds) {
                    JsonObject o = f.deepCopy();
                    JsonObject c = customer(s(f, "customer_id"));
                    o.addProperty("customer_name", s(c, "name"));
                    o.addProperty("profile_image", s(c, "profile_image"));
                    o.addProperty("feed_location", s(f, "latitude") + "," + s(f, "longitude"));
                    List<String> likers = feedLikers(s(f, "feed_id"));
                    o.addProperty("feed_liked", String.join(",", likers));
                    o.addProperty("like_count", String.valueOf(likers.size()));
                    int count = 0;
                    String last = "";
                    long lastAt = Long.MIN_VALUE;
                    for (JsonObject cm : comments) {
                        if (!s(cm, "feed_id").equals(s(f, "feed_id"))) continue;
                        count++;
                        if (cm.get("comment_timestamp").getAsLong() >= lastAt) {
                            lastAt = cm.get("comment_timestamp").getAsLong();
                            last = s(cm, "comment_text");
                        }
                    }
                    o.addProperty("feed_comment", last);
                    o.addProperty("comment_count", String.valueOf(count));
                    out.add(o);
                }
                return out;
            case "sv-feed-comments-console":
                for (JsonObject cm : comments) {
                    JsonObject o = cm.deepCopy();
                    JsonObject c = customer(s(cm, "comment_by"));
                    o.addProperty("comment_by_name", s(c, "name"));
                    o.addProperty("profile_image", s(c, "profile_image"));
                    out.add(o);
                }
                return out;
            case "sv-events-console":
                for (JsonObject e : events) {
                    JsonObject o = e.deepCopy();
                    o.remove("interested");
                    o.remove("attended");
                    o.addProperty("customer_name", customerName(s(e, "customer_id")));
                    o.addProperty("event_location", s(e, "latitude") + "," + s(e, "longitude"));
                    o.addProperty("person_interested", joinIds(e.getAsJsonArray("interested")));
                    o.addProperty("interested_count", String.valueOf(e.getAsJsonArray("interested").size()));
                    o.addProperty("person_attended", joinIds(e.getAsJsonArray("attended")));
                    o.addProperty("attended_count", String.valueOf(e.getAsJsonArray("attended").size()));
                    out.add(o);
                }
                return out;
            case "sv-offers-console":
                for (JsonObject of : offers) {
                    JsonObject o = of.deepCopy();
                    JsonObject st = store(s(of, "store_id"));
                    o.addProperty("store_name", s(st, "store_name"));
                    o.addProperty("store_location", s(st, "latitude") + "," + s(st, "longitude"));
                    out.add(o);
                }
                return out;
        }
        return null;
    }

    private static String joinIds(JsonArray ids) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : ids) list.add(e.getAsString());
        return String.join(",", list);
    }

    // ---------------------------------------------------------------- FCM

    /** Keeps the message and answers as FCM's legacy send endpoint does. */
    static synchronized String fcmSend(StubServer.Request request) {
        JsonObject message;
        try {
            message = JsonParser.parseString(request.body).getAsJsonObject();
        } catch (Exception e) {
            return fail("400", "Invalid JSON");
        }
        // No Authorization header is checked here, unlike FCM's legacy send endpoint, which
        // refuses a request without a valid server key with HTTP 401. No device is ever reached:
        // the message is only kept in fcmMessages and printed.
        fcmMessages.add(message);
        String to = s(message, "to");
        System.out.println("stub server: FCM message #" + fcmMessages.size() + " to " + (to.isEmpty() ? "(none)" : to) + ": " + message);
        JsonObject out = new JsonObject();
        out.addProperty("multicast_id", System.nanoTime());
        JsonArray results = new JsonArray();
        JsonObject result = new JsonObject();
        if (to.isEmpty()) {
            result.addProperty("error", "MissingRegistration");
        } else {
            result.addProperty("message_id", "0:" + System.currentTimeMillis() + "%" + fcmMessages.size());
        }
        results.add(result);
        out.addProperty("success", to.isEmpty() ? 0 : 1);
        out.addProperty("failure", to.isEmpty() ? 1 : 0);
        out.addProperty("canonical_ids", 0);
        out.add("results", results);
        return out.toString();
    }
}
