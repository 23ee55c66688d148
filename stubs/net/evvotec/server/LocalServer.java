package net.evvotec.server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

/**
 * Local replacement of the app's servers (stand-in, not the real service): the web API
 * ("webapp/"), the Cloud Functions ("cloud/"), the Thai address server ("thai/"), ipify ("ipify/"),
 * the TV guide's EPG server ("epg/"), the media stream host ("stream/"), the player's capability
 * list ("tcplayer/"), YouTube's video info ("youtube/") and the pictures the data names ("img/"). One JDK HttpServer on 127.0.0.1; its state lives in memory, seeded from
 * server-data.json beside this file, with programmes laid out around the time of start. The app
 * reaches it through the system property "tcapp.server.url" (WebAppServer.SERVER_URL_PROPERTY) set
 * to {@link #baseUrl()}.
 */
public class LocalServer {
    private static final int PAGE = 10;
    private static final long MIN = 60000L, DAY = 86400000L;

    private static final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;
    private final String base;
    private final List<Epg> epgs = new ArrayList<>();
    private final Map<Long, Epg> epgById = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<Integer, LinkedHashSet<String>> communityMembers = new HashMap<>();
    private final Map<Integer, int[]> adCounts = new HashMap<>();   // id -> {impressions, clicks}
    private final Map<Integer, Integer> rewardStock = new HashMap<>();
    private int redeemCount;

    static class Epg {
        long id; int ch, program, type; String name, desc; long start, stop; int views, comments;
        final Set<String> likes = new HashSet<>();
    }

    static class Member {
        final JsonObject info = new JsonObject();
        Integer stbDefault, dishDefault; String avatar;
        final Set<Integer> stbs = new HashSet<>(), dishes = new HashSet<>();
    }

    private LocalServer(int port) throws IOException {
        data = new JsonParser().parse(new InputStreamReader(openData(), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        layOutProgrammes(System.currentTimeMillis());
        for (JsonElement t : data.getAsJsonArray("program_types")) communityMembers.put(i(t, "id"), new LinkedHashSet<>());
        for (JsonElement r : data.getAsJsonArray("rewards")) {
            rewardStock.put(i(r, "id_reward"), i(r, "quantity"));
            // Rewards can be redeemed from a day before the start for redeem_days days.
            r.getAsJsonObject().addProperty("dtm_redeem_from", fmt(System.currentTimeMillis() - DAY));
            r.getAsJsonObject().addProperty("dtm_redeem_to", fmt(System.currentTimeMillis() + i(r, "redeem_days") * DAY));
        }
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port (0 picks a free one). */
    public static LocalServer start(int port) throws IOException {
        LocalServer s = new LocalServer(port);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); }

    /** The root that the setting "tcapp.server.url" takes, e.g. http://127.0.0.1:8765/ */
    public String baseUrl() { return base; }

    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Local server at " + s.baseUrl() + " (run the app with -Dtcapp.server.url=" + s.baseUrl() + ")");
    }

    private static InputStream openData() throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("server-data.json");
        if (in != null) return in;
        String path = System.getProperty("tcapp.server.data", "stubs/net/evvotec/server/server-data.json");
        return new FileInputStream(new File(path));
    }

    /** Each channel's programmes repeat back to back from midnight days_back ago to days_ahead on. */
    private void layOutProgrammes(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        long from = c.getTimeInMillis() - i(data, "days_back") * DAY, to = c.getTimeInMillis() + (i(data, "days_ahead") + 1) * DAY;
        for (JsonElement ch : data.getAsJsonArray("channels")) {
            JsonArray progs = ch.getAsJsonObject().getAsJsonArray("programmes");
            long t = from;
            for (int n = 0; t < to; n++) {
                JsonObject p = progs.get(n % progs.size()).getAsJsonObject();
                Epg e = new Epg();
                e.id = i(ch, "id") * 100000L + n; e.ch = i(ch, "id"); e.program = i(p, "id"); e.type = i(p, "type");
                e.name = s(p, "name") + " ตอนที่ " + (n / progs.size() + 1); e.desc = s(p, "desc");
                e.start = t; e.stop = t += i(p, "minutes") * MIN;
                epgs.add(e); epgById.put(e.id, e);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            JsonObject body = readBody(ex);
            // A GET call's query parameters (get_epgrecommend's uid) count as fields of the body.
            for (Map.Entry<String, String> q : query(ex).entrySet()) if (!body.has(q.getKey())) body.addProperty(q.getKey(), q.getValue());
            String area = path[0], name = path.length > 1 ? path[path.length - 1] : "";
            switch (area) {
                case "webapp": case "cloud": reply(ex, 200, "application/json", gson.toJson(api(name, body))); break;
                case "thai": reply(ex, 200, "application/json", gson.toJson(thai(name, body))); break;
                case "epg": reply(ex, 200, "application/json", gson.toJson(epg(name, body))); break;
                // Real ipify answers with plain text unless format=json is asked for, and it gives
                // the caller's public address; this server always answers JSON, and because it
                // listens on loopback, the address is a loopback one such as 127.0.0.1.
                case "ipify": reply(ex, 200, "application/json", gson.toJson(obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()))); break;
                case "stream": stream(ex, path); break;
                case "youtube": youtube(ex); break;
                case "img": image(ex, name); break;
                case "tcplayer":
                    String xml = capabilityXml();
                    if (name.equals("capability.xml")) reply(ex, 200, "text/xml", xml);
                    else if (name.equals("capability.md5")) reply(ex, 200, "text/plain", md5(xml) + "\n");
                    else reply(ex, 404, "text/plain", "not found");
                    break;
                default: reply(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) { int e = kv.indexOf('='); q.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : kv.substring(e + 1)); }
        return q;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = buf.toString("UTF-8").trim();
        JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/x-mpegurl") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    // ---------------------------------------------------------------- web API and Cloud Functions

    private Object api(String m, JsonObject b) {
        String uid = s(b, b.has("firebaseUid") ? "firebaseUid" : "id_firebase_uid");
        long now = System.currentTimeMillis();
        switch (m) {
            case "GetMember": {
                Member mb = member(uid);
                return mb == null ? msg(1, "firebaseUid required", null) : msg(0, "OK", memberJson(mb));
            }
            case "SetMember": {
                Member mb = member(uid);
                if (mb == null) return msg(1, "firebaseUid required", null);
                for (String k : new String[]{"first_name", "last_name", "dsp_name", "photo_uri", "flg_gender", "dte_birth", "idcard",
                        "phone_no", "zip", "district", "city", "province", "contact_address"})
                    if (b.has(k) && !b.get(k).isJsonNull())
                        // The profile sends a birth date as yyyy-MM-dd and reads it back with the time.
                        mb.info.addProperty(k, k.equals("dte_birth") && parse(s(b, k)) >= 0 ? fmt(parse(s(b, k))) : b.get(k).getAsString());
                return msg(0, "OK", memberJson(mb));
            }
            case "AddMember": {
                Member mb = member(uid);
                if (mb == null) return msg(1, "firebaseUid required", null);
                for (String k : new String[]{"dsp_name", "email", "photo_uri"}) mb.info.addProperty(k, s(b, k));
                return msg(0, "OK", memberJson(mb));
            }
            case "SetMemberEquipment": {
                Member mb = member(uid);
                if (mb == null) return msg(1, "firebaseUid required", null);
                mb.stbs.clear(); mb.dishes.clear();
                if (b.has("stbs")) for (JsonElement e : b.getAsJsonArray("stbs")) mb.stbs.add(e.getAsInt());
                if (b.has("dishs")) for (JsonElement e : b.getAsJsonArray("dishs")) mb.dishes.add(e.getAsInt());
                mb.stbDefault = b.has("stbs_default") ? i(b, "stbs_default") : null;
                mb.dishDefault = b.has("dishs_default") ? i(b, "dishs_default") : null;
                return msg(0, "OK", equipment(mb));
            }
            case "AddMemberInterested": {
                if (member(uid) == null) return msg(1, "firebaseUid required", null);
                Set<Integer> picked = new HashSet<>();
                if (b.has("program_type_id")) for (JsonElement e : b.getAsJsonArray("program_type_id")) picked.add(e.getAsInt());
                for (Map.Entry<Integer, LinkedHashSet<String>> en : communityMembers.entrySet()) {
                    if (picked.contains(en.getKey())) en.getValue().add(uid); else en.getValue().remove(uid);
                    mirrorMembership(en.getKey(), uid, picked.contains(en.getKey()));
                }
                return msg(0, "OK", null);
            }
            case "getSearch": {
                String word = s(b, "keyword").toLowerCase(Locale.ROOT);
                Set<String> seen = new HashSet<>();
                JsonArray a = new JsonArray();
                for (Epg e : epgs)
                    if (e.stop > now && e.name.toLowerCase(Locale.ROOT).contains(word) && seen.add(e.ch + "/" + e.program)) a.add(topic(e, uid, now));
                return code(0, a);
            }
            case "GetMemberEquipment": return msg(0, "OK", equipment(members.get(uid)));
            case "SetDefaultEquipment": {
                Member mb = member(uid);
                Integer stb = b.has("stbs_default") ? i(b, "stbs_default") : null, dish = b.has("dishs_default") ? i(b, "dishs_default") : null;
                if (mb == null || (stb != null && findStb(stb) == null) || (dish != null && find("dishes", "dish_id", dish) == null))
                    return msg(1, "unknown member or equipment", null);
                if (stb != null) { mb.stbDefault = stb; mb.stbs.add(stb); }
                if (dish != null) { mb.dishDefault = dish; mb.dishes.add(dish); }
                return msg(0, "OK", equipment(mb));
            }
            case "GetMemberInterested": {
                JsonArray a = new JsonArray();
                for (JsonElement t : data.getAsJsonArray("program_types")) a.add(programType(t, uid));
                return msg(0, "OK", a);
            }
            case "joinCommunity": case "leaveCommunity": {
                Set<String> joined = communityMembers.get(i(b, "program_type_id"));
                Member mb = member(uid);
                if (joined == null || mb == null) return code(1, "unknown member or community");
                if (m.equals("leaveCommunity")) joined.remove(uid);
                else if (joined.add(uid) && !s(b, "photo_uri").isEmpty()) mb.avatar = s(b, "photo_uri");
                mirrorMembership(i(b, "program_type_id"), uid, !m.equals("leaveCommunity"));
                return code(0, m.equals("leaveCommunity") ? "left" : "joined");
            }
            case "GetEPGChannel": {
                JsonArray a = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("channels"))
                    a.add(obj("id_channel", String.valueOf(i(c, "id")), "nam_channel_th", s(c, "name"), "url_image", base + s(c, "image")));
                return obj("msgCode", 0, "msgDesc", a);
            }
            case "GetProgramTypeLive": case "GetProgramTypeRecommend": case "getCommunity": {
                Set<Integer> live = new HashSet<>();
                for (Epg e : epgs) if (e.start <= now && now < e.stop) live.add(e.type);
                JsonArray a = new JsonArray();
                for (JsonElement t : data.getAsJsonArray("program_types")) {
                    JsonObject pt = programType(t, uid);
                    if (m.equals("GetProgramTypeLive") && !live.contains(i(t, "id"))) continue;
                    if (m.equals("GetProgramTypeRecommend") && i(pt, "joined_flag") == 1) continue;
                    a.add(pt);
                }
                return code(0, a);
            }
            case "getFeedHome": case "getFeedCommunity": case "getFeedLive": return code(0, feed(m, b, uid, now));
            case "getFeedPostTopic": {
                Epg e = epgById.get((long) i(b, "post_id"));
                JsonArray a = new JsonArray();
                if (e != null) a.add(topic(e, uid, now));
                return code(e == null ? 1 : 0, a);
            }
            case "getAdvertise": return code(0, adverts(s(b, "app_screen"), b.getAsJsonArray("tag"), i(b, "position")));
            case "setAdsClick": case "setAdsProgramClick": case "setAdsProgramImpression": {
                JsonObject ad = find("adverts", "id_advertise", i(b, "id_advertise"));
                if (ad == null) return code(1, "unknown advertise");
                int[] n = adCounts.computeIfAbsent(i(ad, "id_advertise"), k -> new int[2]);
                return code(0, ++n[m.equals("setAdsProgramImpression") ? 0 : 1]);
            }
            case "addTransactionWatch": {
                Epg e = epgById.get(l(b, "id_epg"));
                if (e == null) return obj("code", 1);
                e.views++;
                return obj("code", 0);
            }
            case "setEpgLikeFlag": {
                Epg e = epgById.get(l(b, "id_epg"));
                String who = uid.isEmpty() ? s(b, "uuid") : uid;
                if (e == null || who.isEmpty()) return obj("flag", false);
                if (i(b, "flag") == 1) e.likes.add(who); else e.likes.remove(who);
                return obj("flag", e.likes.contains(who), "likes", e.likes.size());
            }
            case "getProgramInfo": {
                JsonObject p = programme(i(b, "id_channel"), l(b, "id_program"));
                if (p == null) return code(1, new JsonArray());
                JsonObject ch = find("channels", "id", i(b, "id_channel"));
                Epg next = null;
                for (Epg e : epgs) if (e.ch == i(ch, "id") && e.program == i(p, "id") && e.stop > now) { next = e; break; }
                JsonArray a = new JsonArray();
                a.add(obj("id_program", i(p, "id"), "url_image_program", base + s(ch, "image"), "nam_program_th", s(p, "name"),
                        "desc_program_th", s(p, "desc"), "id_channel", i(ch, "id"), "nam_channel_th", s(ch, "name"),
                        "onair_desc", next == null ? "" : "ออกอากาศ " + fmt(next.start) + " - " + fmt(next.stop).substring(11),
                        "epg_start", next == null ? "" : fmt(next.start)));
                return code(0, a);
            }
            case "GetStbChannelNumber": {
                Member mb = members.get(uid);
                JsonArray a = new JsonArray();
                if (mb != null) for (int id : new TreeSet<>(mb.stbs)) {
                    JsonObject stb = findStb(id), nums = stb.getAsJsonObject("channels");
                    String ch = String.valueOf(i(b, "id_channel"));
                    if (nums.has(ch)) a.add(obj("stb_name", s(stb, "stb_name"), "channel_band", s(stb, "stb_type"),
                            "channel_number", nums.get(ch).getAsInt(), "flg_default", Integer.valueOf(id).equals(mb.stbDefault) ? "1" : "0"));
                }
                return code(0, a);
            }
            case "getProgramRelate": {
                JsonArray a = new JsonArray();
                for (int n = epgs.size() - 1; n >= 0 && a.size() < 20; n--) {
                    Epg e = epgs.get(n);
                    if (e.ch == i(b, "id_channel") && e.program == l(b, "id_program") && e.stop <= now) a.add(episode(e, a.size() + 1));
                }
                return code(0, a);
            }
            case "getEpgStickerSets": return code(0, withBase(data.getAsJsonArray("sticker_sets")));
            case "getRewardList": {
                JsonArray a = new JsonArray();
                for (JsonElement r : withBase(data.getAsJsonArray("rewards"))) {
                    JsonObject o = r.getAsJsonObject();
                    o.addProperty("quantity", rewardStock.get(i(o, "id_reward")));
                    if (i(o, "quantity") > 0) a.add(o);
                }
                return code(0, a);
            }
            case "redeemForReward": {
                Member mb = member(uid);
                JsonObject r = find("rewards", "id_reward", i(b, "id_reward"));
                if (mb == null || r == null) return code(3, "unknown member or reward");
                int id = i(r, "id_reward");
                if (rewardStock.get(id) <= 0) return code(2, "out of stock");
                long points = points(uid);
                if (points < i(r, "point")) return code(1, "not enough points");
                balance(uid).set(Collections.singletonMap("point", points - i(r, "point")));
                rewardStock.put(id, rewardStock.get(id) - 1);
                return code(0, i(r, "type_reward") == 1 ? String.format(Locale.US, "RW%d-%06d", id, ++redeemCount) : "OK");
            }
            default: return code(404, "unknown method " + m);
        }
    }

    /** The member of a uid; a signed-in uid seen for the first time gets a new record, as on sign-up. */
    private Member member(String uid) {
        if (uid.isEmpty() || uid.equals("0")) return null;
        return members.computeIfAbsent(uid, k -> {
            Member m = new Member();
            m.info.addProperty("firebaseUid", k);
            m.info.addProperty("date_create", fmt(System.currentTimeMillis()));
            if (!balance(k).get().getResult().exists()) balance(k).set(Collections.singletonMap("point", (long) i(data, "start_points")));
            return m;
        });
    }

    /** The member's points, kept where the app reads them: the Firestore document users_point/<uid>. */
    private static DocumentReference balance(String uid) {
        return FirebaseFirestore.getInstance().collection("users_point").document(uid);
    }

    private static long points(String uid) {
        Map<String, Object> d = balance(uid).get().getResult().getData();
        return d != null && d.get("point") instanceof Number ? ((Number) d.get("point")).longValue() : 0;
    }

    /** Backend: membership is mirrored to community/<type>/<uid>, which the app reads for its push topics. */
    private static void mirrorMembership(int type, String uid, boolean member) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("community/" + type + "/" + uid);
        if (member) ref.setValue(true); else ref.removeValue();
    }

    private JsonObject memberJson(Member m) {
        JsonObject o = m.info.deepCopy();
        o.addProperty("point", points(s(m.info, "firebaseUid")));
        return o;
    }

    private JsonObject equipment(Member m) {
        JsonArray brands = new JsonArray(), dishes = new JsonArray();
        for (JsonElement br : withBase(data.getAsJsonArray("brands"))) {
            JsonObject o = br.getAsJsonObject();
            int checked = 0;
            for (JsonElement st : o.getAsJsonArray("stbs")) {
                JsonObject stb = st.getAsJsonObject();
                stb.remove("channels");
                boolean has = m != null && m.stbs.contains(i(stb, "stb_id"));
                stb.addProperty("is_checked", has ? 1 : 0);
                stb.addProperty("flg_default", m != null && Integer.valueOf(i(stb, "stb_id")).equals(m.stbDefault) ? 1 : 0);
                if (has) checked = 1;
            }
            o.addProperty("is_checked", checked);
            brands.add(o);
        }
        for (JsonElement d : withBase(data.getAsJsonArray("dishes"))) {
            JsonObject o = d.getAsJsonObject();
            o.addProperty("is_checked", m != null && m.dishes.contains(i(o, "dish_id")) ? 1 : 0);
            o.addProperty("flg_default", m != null && Integer.valueOf(i(o, "dish_id")).equals(m.dishDefault) ? 1 : 0);
            dishes.add(o);
        }
        return obj("brands", brands, "dishs", dishes);
    }

    private JsonObject programType(JsonElement t, String uid) {
        Set<String> joined = communityMembers.get(i(t, "id"));
        JsonArray avatars = new JsonArray();
        for (String u : joined) {
            Member m = members.get(u);
            String img = m == null ? "" : m.avatar != null ? m.avatar : s(m.info, "photo_uri");
            if (!img.isEmpty() && avatars.size() < 5) avatars.add(img);
        }
        boolean in = joined.contains(uid);
        return obj("program_type_id", i(t, "id"), "program_type_name_th", s(t, "name_th"), "program_type_name_en", s(t, "name_en"),
                "selected", in ? "1" : "0", "community_name", s(t, "community"), "url_image", base + s(t, "image"),
                "cod_color", s(t, "color"), "member_count", joined.size(), "joined_flag", in ? 1 : 0, "member_avatar_urls", avatars);
    }

    /**
     * Live: what each channel airs now, whole (the app replaces its live list on every load). Home
     * and community: on air now, then upcoming by start, a page of PAGE from rank.
     */
    private JsonArray feed(String m, JsonObject b, String uid, long now) {
        int type = i(b, "program_type_id"), rank = i(b, "rank");
        List<JsonObject> all = new ArrayList<>();
        List<Epg> upcoming = new ArrayList<>();
        for (Epg e : epgs) {
            if (type > 0 && e.type != type) continue;
            if (e.start <= now && now < e.stop) all.add(topic(e, uid, now));
            else if (!m.equals("getFeedLive") && e.start > now && e.start < now + DAY) upcoming.add(e);
        }
        upcoming.sort(Comparator.comparingLong(e -> e.start));
        for (Epg e : upcoming) all.add(topic(e, uid, now));
        if (m.equals("getFeedHome")) {
            JsonArray types = new JsonArray();
            for (JsonElement t : data.getAsJsonArray("program_types")) types.add(programType(t, uid));
            insertCard(all, 2, "community", gson.toJson(obj("msgCode", 0, "msgDesc", types)));
            insertCard(all, 4, "inmobi", "");
            insertCard(all, 5, "advertise", "");
            for (JsonElement r : withBase(data.getAsJsonArray("rewards")))
                if (rewardStock.get(i(r, "id_reward")) > 0) { insertCard(all, 8, "reward", gson.toJson(r)); break; }
        }
        JsonArray page = new JsonArray();
        if (m.equals("getFeedLive")) rank = 0;
        for (int n = rank; n < all.size() && (n < rank + PAGE || m.equals("getFeedLive")); n++) page.add(all.get(n));
        return page;
    }

    private static void insertCard(List<JsonObject> list, int at, String type, String json) {
        if (list.size() >= at) list.add(at, obj("id_post", 0, "card_type", type, "json_data", json));
    }

    /** A programme as a feed card and EPG item (the keys of FeedModel and EpgDataPojo.EpgData). */
    private JsonObject topic(Epg e, String uid, long now) {
        JsonObject ch = find("channels", "id", e.ch), t = find("program_types", "id", e.type);
        boolean vod = e.stop <= now;
        return obj("id_post", (int) e.id, "id_epg", e.id, "card_type", "topic", "json_data", "", "id_channel", e.ch,
                "id_program", e.program, "nam_epg_th", e.name, "desc_epg_th", e.desc, "epg_start", fmt(e.start), "epg_stop", fmt(e.stop),
                "epg_image", base + s(ch, "image"), "channel_image", base + s(ch, "image"), "nam_channel_th", s(ch, "name"),
                "url_live", base + "stream/" + e.ch + "/playlist.m3u8", "epg_video_type", vod ? "HLS" : "",
                "epg_video_url", vod ? base + "stream/vod/" + e.id + "/playlist.m3u8" : "",
                "live_ep_flag", e.start <= now && now < e.stop ? 1 : 0, "ondemand", vod ? 1 : 0, "timeshift", 1, "comment_off", 0,
                "channel_pin", i(ch, "pin"), "topic_category", s(t, "name_th"), "community", s(t, "community"),
                "onair_desc", fmt(e.start).substring(11, 16) + " - " + fmt(e.stop).substring(11, 16), "flag_reminder", false,
                "like_flag", e.likes.contains(uid) ? 1 : 0, "likes", e.likes.size(), "views", e.views, "comments", e.comments,
                "owner_id", e.ch, "owner_name", s(ch, "name"), "owner_img", base + s(ch, "image"), "message", e.desc);
    }

    /** A plain placeholder for each picture: one solid square, its colour from the name. */
    private static void image(HttpExchange ex, String name) throws IOException {
        // Any name gets a 200 picture, even a name that no data mentions, whereas a real image
        // host answers 404 for a missing file.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
    }

    /** YouTube's video info of a recording of a channel that keeps them there: one MP4 format, its local stream. */
    private void youtube(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery(), id = q == null ? "" : q.replaceAll(".*video_id=([\\w-]*).*", "$1");
        // Only ids of the form tc plus nine digits, as episode builds them, are known; for
        // example, tc000300007 finds epg 300007, and any other id, such as an ordinary YouTube
        // one, gets 404.
        Epg e = id.matches("tc\\d{9}") ? epgById.get(Long.parseLong(id.substring(2))) : null;
        if (e == null) { reply(ex, 404, "text/plain", "not found"); return; }
        String mp4 = "itag=18&url=" + URLEncoder.encode(base + "stream/vod/" + e.id + "/playlist.m3u8", "UTF-8");
        reply(ex, 200, "application/x-www-form-urlencoded", "length_seconds=" + (e.stop - e.start) / 1000 + "&url_encoded_fmt_stream_map=" + URLEncoder.encode(mp4, "UTF-8"));
    }

    private JsonObject episode(Epg e, int order) {
        JsonObject ch = find("channels", "id", e.ch);
        String url = ch.has("youtube") ? String.format("https://www.youtube.com/watch?v=tc%09d", e.id) : base + "stream/vod/" + e.id + "/playlist.m3u8", img = base + s(ch, "image");
        JsonArray videos = new JsonArray();
        videos.add(obj("order", 1, "video_name", e.name, "video_url", url, "video_type", "HLS", "url_image", img));
        return obj("id_epg", e.id, "id_channel", String.valueOf(e.ch), "id_program", String.valueOf(e.program), "nam_epg_th", e.name,
                "desc_epg_th", e.desc, "epg_start", fmt(e.start), "epg_stop", fmt(e.stop), "url_image_epg", img, "url_image_program", img,
                "url_image_channel", img, "video_url", url, "video_type", "HLS", "videos", videos, "order", order,
                "views", e.views, "likes", e.likes.size(), "comments", e.comments);
    }

    /** Adverts for a screen whose tags meet the request's (untagged ones go anywhere), rotated by position. */
    private JsonArray adverts(String screen, JsonArray tags, int position) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement a : withBase(data.getAsJsonArray("adverts"))) {
            JsonObject o = a.getAsJsonObject();
            JsonArray screens = o.getAsJsonArray("screens"), adTags = o.getAsJsonArray("tags");
            boolean tagOk = adTags.size() == 0;
            if (tags != null) for (JsonElement t : tags) tagOk |= adTags.contains(t);
            if ((screens.size() == 0 || screens.contains(gson.toJsonTree(screen))) && tagOk) {
                o.remove("screens"); o.remove("tags");
                hits.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (int n = 0; n < hits.size(); n++) out.add(hits.get((n + Math.max(position, 0)) % hits.size()));
        return out;
    }

    // ---------------------------------------------------------------- Thai addresses

    private Object thai(String m, JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            if (m.equals("provinces")) out.add(obj("province_id", s(p, "id"), "province_name", s(p, "name")));
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                if (m.equals("cities") && i(p, "id") == i(b, "province_id")) out.add(obj("city_id", s(c, "id"), "city_name", s(c, "name")));
                if (m.equals("districts") && i(c, "id") == i(b, "city_id"))
                    for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districts"))
                        out.add(obj("district_id", s(d, "id"), "district_name", s(d, "name")));
            }
        }
        return code(out.size() == 0 ? 1 : 0, out);
    }

    // ---------------------------------------------------------------- TV guide (EPG)

    private Object epg(String m, JsonObject b) {
        long now = System.currentTimeMillis();
        String uid = s(b, b.has("uid") ? "uid" : "id_firebase_uid");
        JsonArray out = new JsonArray();
        switch (m) {
            case "get_epgchannel":
                for (JsonElement c : data.getAsJsonArray("channels"))
                    out.add(obj("id_channel", i(c, "id"), "nam_channel_th", s(c, "name"), "url_image", base + s(c, "image")));
                return code(0, out);
            case "get_epgrecommend": {
                Set<Integer> types = new HashSet<>();
                for (Map.Entry<Integer, LinkedHashSet<String>> en : communityMembers.entrySet())
                    if (en.getValue().contains(uid)) types.add(en.getKey());
                Member mb = members.get(uid);
                JsonObject stb = mb == null || mb.stbDefault == null ? null : findStb(mb.stbDefault);
                for (Epg e : epgs) {
                    if (e.start <= now || e.start > now + DAY || !(types.isEmpty() || types.contains(e.type))) continue;
                    JsonObject ch = find("channels", "id", e.ch);
                    JsonElement num = stb == null ? null : stb.getAsJsonObject("channels").get(String.valueOf(e.ch));
                    out.add(obj("recommend_epg_id", "R" + e.id, "id_epg", e.id, "nam_epg_th", e.name, "id_program", e.program,
                            "id_channel", e.ch, "epg_start", fmt(e.start), "url_image", base + s(ch, "image"), "nam_channel_th", s(ch, "name"),
                            "channel_image", base + s(ch, "image"), "channel_number", num == null ? "" : num.getAsString(),
                            "stb_name", stb == null ? "" : s(stb, "stb_name")));
                }
                List<JsonElement> sorted = new ArrayList<>();
                out.forEach(sorted::add);
                sorted.sort(Comparator.comparing(o -> s(o, "epg_start")));
                out = new JsonArray();
                for (int n = 0; n < sorted.size() && n < 10; n++) out.add(sorted.get(n));
                return code(0, out);
            }
            case "get_epgdata": {
                int ch = i(b, "id_channel");
                long from = parse(s(b, "start")), to = parse(s(b, b.has("stop") ? "stop" : "end"));
                if (find("channels", "id", ch) == null || from < 0 || to < 0) return code(1, obj("id_channel", String.valueOf(ch), "epg_data", out));
                for (Epg e : epgs) if (e.ch == ch && e.stop > from && e.start < to) out.add(topic(e, uid, now));
                return code(0, obj("id_channel", String.valueOf(ch), "epg_data", out));
            }
            default: return code(404, "unknown method " + m);
        }
    }

    // ---------------------------------------------------------------- media stream host

    /**
     * stream/<ch>/playlist.m3u8 (live) and stream/vod/<id_epg>/playlist.m3u8. A time-shift probe
     * (action=timeshift with a start, UTC yyyyMMddHHmmss) answers {"result":"OK"} when the start lies
     * within the channel's days_back window, else {"result":"ERROR"}; any other request gets an HLS
     * playlist of 6 s segments from the start asked for (or now).
     */
    private void stream(HttpExchange ex, String[] path) throws IOException {
        Map<String, String> q = query(ex);
        boolean vod = path.length > 2 && path[1].equals("vod");
        boolean known = !path[path.length - 1].endsWith(".m3u8") ? false : vod ? path.length > 3 && path[2].matches("\\d+") && epgById.containsKey(Long.parseLong(path[2]))
                : path.length > 2 && path[1].matches("\\d+") && find("channels", "id", Integer.parseInt(path[1])) != null;
        if (!known) { reply(ex, 404, "text/plain", "no such stream"); return; }
        long now = System.currentTimeMillis(), start = q.containsKey("start") ? parseUtc(q.get("start")) : -1;
        if ("timeshift".equals(q.get("action")) && q.containsKey("start")) {
            boolean ok = start >= now - i(data, "days_back") * DAY && start <= now;
            reply(ex, 200, "application/json", gson.toJson(obj("result", ok ? "OK" : "ERROR")));
            return;
        }
        long from = vod ? epgById.get(Long.parseLong(path[2])).start : start > 0 ? start : now - 3 * 6000;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + from / 6000 + "\n");
        // The listed segments, seg/N.ts, are never served: their paths do not end in .m3u8, so
        // stream answers 404 where a real HLS host would send the media.
        for (int n = 0; n < 3; n++) m3u8.append("#EXTINF:6.0,\nseg/").append(from / 6000 + n).append(".ts\n");
        if (vod || q.containsKey("catchup")) m3u8.append("#EXT-X-ENDLIST\n");
        reply(ex, 200, "application/x-mpegurl", m3u8.toString());
    }

    private String capabilityXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><capability><phone_list>");
        for (JsonElement p : data.getAsJsonArray("capability"))
            x.append("<phone_item><model_no>").append(s(p, "model_no")).append("</model_no><decoder>").append(s(p, "decoder"))
                    .append("</decoder><max_resolution>").append(s(p, "max_resolution")).append("</max_resolution></phone_item>");
        return x.append("</phone_list></capability>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject programme(int ch, long program) {
        JsonObject c = find("channels", "id", ch);
        if (c != null) for (JsonElement p : c.getAsJsonArray("programmes")) if (i(p, "id") == program) return p.getAsJsonObject();
        return null;
    }

    private JsonObject findStb(int id) {
        for (JsonElement br : data.getAsJsonArray("brands"))
            for (JsonElement st : br.getAsJsonObject().getAsJsonArray("stbs")) if (i(st, "stb_id") == id) return st.getAsJsonObject();
        return null;
    }

    private JsonObject find(String list, String key, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) if (i(e, key) == id) return e.getAsJsonObject();
        return null;
    }

    /** A copy of a data list whose relative image paths ("img/...") point at this server. */
    private JsonArray withBase(JsonArray list) {
        return new JsonParser().parse(gson.toJson(list).replace("\"img/", "\"" + base + "img/")).getAsJsonArray();
    }

    private static JsonObject code(int code, Object data) { return obj("code", code, "data", data); }

    private static JsonObject msg(int code, String text, Object desc) { return obj("msgCode", code, "msgText", text, "msgDesc", desc); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) if (kv[n + 1] != null) o.add((String) kv[n], gson.toJsonTree(kv[n + 1]));
        return o;
    }

    private static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonElement o, String k) {
        try { return Long.parseLong(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static int i(JsonElement o, String k) { return (int) l(o, k); }

    private static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

    /** The guide's dates: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", in the local zone; -1 if neither. */
    private static long parse(String text) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"})
            try { return new SimpleDateFormat(f, Locale.US).parse(text).getTime(); } catch (ParseException ignored) { }
        return -1;
    }

    private static long parseUtc(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try { return f.parse(text).getTime(); } catch (ParseException e) { return -1; }
    }

    private static String md5(String text) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x));
            return h.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
