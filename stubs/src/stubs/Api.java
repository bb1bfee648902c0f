// The backend stand-in for the service's servers, for running the app on this machine:
// its XML API. Users, sessions and the catalogue are held in memory, seeded from the data file,
// and every answer is computed from that state and the request. Billing always refuses.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class Api {
    static final String MEDIA = "http://media.streamservice.example/media/";
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Settings parameter of settings/?set=1 and the option list its value must come from. */
    static final Map<String, String> OPTIONS = Map.of("q", "tvquality", "s", "isp", "qv", "vodquality", "sv", "vodserver");
    static final String[] MOVIE = {"code", "name_en", "youtubeid", "director", "actors", "year", "studio", "runtime",
        "rating", "imdbrating", "description", "audio", "subtitles"};
    static final String[] SERIE = {"code", "name", "youtubeid", "director", "actors", "year", "studio", "rating",
        "imdbrating", "country", "audio", "subtitles", "description", "tags"};

    interface Call {
        void run(Req r, Xml x);
    }

    record Req(Map<String, String> q, String ip, Session s) {
        String get(String key) {
            return q.getOrDefault(key, "");
        }

        User u() {
            return s.user();
        }
    }

    record Session(String token, User user, String device, String ip) {}

    static final class User {
        final String name, email, phone;
        String password, pin;
        int points;
        Session session;
        final Set<String> packs = new HashSet<>(), favs = new HashSet<>();
        final Map<String, String> settings = new HashMap<>(), positions = new HashMap<>();
        final LinkedList<String[]> history = new LinkedList<>();

        User(String name, String email, String phone, String password, String pin) {
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.password = password;
            this.pin = pin;
        }

        void log(String what) {
            history.addFirst(new String[] {LocalDateTime.now().format(MINUTE), what});
        }
    }

    private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
    private final Map<String, String> service;
    private final long started = System.currentTimeMillis() / 60000 * 60000;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, Call> open = new HashMap<>(), auth = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Push push;

    Api(Path data, Push push) throws IOException {
        this.push = push;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Map<String, String> rec = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                rec.merge(f[i].substring(0, eq), f[i].substring(eq + 1), (a, b) -> a + "|" + b);
            }
            seed.computeIfAbsent(f[0], k -> new ArrayList<>()).add(rec);
        }
        service = all("service").get(0);
        for (Map<String, String> m : all("user")) {
            User u = addUser(m.get("name"), m.get("email"), m.get("phone"), m.get("password"), m.get("pin"));
            u.points = Integer.parseInt(m.getOrDefault("points", "0"));
            u.packs.addAll(List.of(m.getOrDefault("packs", "").split(" ")));
            u.history.add(new String[] {m.get("since"), "Account registered"});
        }
        accountCalls();
        userCalls();
        catalogueCalls();
        otherCalls();
    }

    /** Answers an API path (first segment dropped) or returns null when there is no such call. */
    synchronized String call(String path, Map<String, String> q, String ip) {
        Call open = this.open.get(path), auth = this.auth.get(path);
        Xml x = new Xml();
        Session s = sessions.get(q.get("user_loggedsession"));
        if (open != null) {
            open.run(new Req(q, ip, s), x);
        } else if (auth == null) {
            return null;
        } else if (s == null) {
            x.el("error", "session");
        } else {
            auth.run(new Req(q, ip, s), x);
        }
        return x.toString();
    }

    // ---- users: register, login, password and PIN, sessions

    private void accountCalls() {
        open.put("new/user/register", (r, x) -> {
            String why = Stream.of("username", "password", "passwordconfirm", "phone", "email")
                    .anyMatch(k -> r.get(k).isBlank()) ? "Please fill in every field"
                    : !r.get("password").equals(r.get("passwordconfirm")) ? "The two passwords differ"
                    : byLogin(r.get("username")) != null ? "This user name is taken"
                    : byLogin(r.get("email")) != null ? "This e-mail is already registered" : null;
            if (why == null) {
                addUser(r.get("username"), r.get("email"), r.get("phone"), r.get("password"), service.get("pin"))
                        .log("Account registered");
            }
            x.row("register", "result", why == null ? "ok" : why);
        });
        open.put("user/loginnew", this::login);
        open.put("new/user/resetpass", (r, x) -> {
            User u = byLogin(r.get("userid"));
            String contact = r.get("contact").trim();
            boolean ok = u != null && !contact.isEmpty()
                    && (contact.equalsIgnoreCase(u.email) || contact.equals(u.phone));
            if (ok) {
                u.log("Password reset link sent to " + contact);
                System.out.println("reset link for " + u.name + " sent to " + contact);
            }
            x.row("resetpass", "result", ok ? "ok" : "No account with this user id and contact");
        });
        auth.put("user/logout", this::logout);
        auth.put("user/clearsession", this::logout);
        auth.put("new/user/changepass", (r, x) -> {
            User u = r.u();
            String why = !u.password.equals(r.get("oldpassword")) ? "The old password is wrong"
                    : r.get("newpassword").isBlank() ? "The new password is empty" : null;
            if (why == null) {
                u.password = r.get("newpassword");
                u.log("Password changed");
            }
            x.row("changepass", "result", why == null ? "ok" : why);
        });
        auth.put("user/pin", (r, x) -> x.row("userpin", "pinresult", r.u().pin.equals(r.get("pin")) ? "1" : "0"));
        auth.put("new/user/vipcode/update", (r, x) -> {
            User u = r.u();
            String why = !u.pin.equals(r.get("oldcode")) ? "The old PIN is wrong"
                    : !r.get("newcode").matches("\\d{4}") ? "The new PIN must be 4 digits" : null;
            if (why == null) {
                u.pin = r.get("newcode");
                u.log("VIP PIN changed");
            }
            x.row("changevipcode", "result", why == null ? "ok" : why);
        });
    }

    private void login(Req r, Xml x) {
        User u = byLogin(r.get("user_email"));
        String device = r.get("device_id");
        Session old = u == null ? null : u.session;
        x.open("user");
        if (u == null || !u.password.equals(r.get("user_password"))) {
            if (u != null) {
                u.log("Sign-in refused: wrong password");
            }
            x.el("user_loggedsession", "na").el("user_avatar", "badlogin");
        } else if (old != null && !old.device().equals(device) && !r.get("forcelogin").equals("1")) {
            x.el("user_loggedsession", "na").el("user_avatar", "alreadylogged").el("user_loggedsession_ip", old.ip());
        } else {
            if (old != null) {
                sessions.remove(old.token());
                if (!old.device().equals(device)) {
                    u.log("Session of " + old.ip() + " taken over by " + r.ip());
                    push.send(old.token(), "logged", "logged|Your account was just signed in on another device, "
                            + "IP " + r.ip() + ". This device will be signed out.");
                }
            }
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            Session s = new Session(HexFormat.of().formatHex(bytes), u, device, r.ip());
            sessions.put(s.token(), s);
            u.session = s;
            u.log("Signed in from " + r.ip());
            x.el("user_loggedsession", s.token()).el("user_avatar", u.name.substring(0, 1).toUpperCase())
                    .el("user_status", u.packs.isEmpty() ? "free" : "active").el("user_name", u.name);
        }
        x.el("user_ip", r.ip()).el("contact_info", service.get("contact")).close("user");
    }

    private void logout(Req r, Xml x) {
        sessions.remove(r.s().token());
        if (r.u().session == r.s()) {
            r.u().session = null;
        }
        r.u().log("Signed out");
        x.row("logout", "result", "ok");
    }

    // ---- per user: favourites, positions, settings, account

    private void userCalls() {
        for (String[] f : new String[][] {{"vod", "movie"}, {"serie", "serie"}}) {
            String param = f[1] + "_code";
            auth.put("user/fav/get/" + f[0], (r, x) ->
                    x.row(f[1], "isfav", r.u().favs.contains(f[0] + ":" + r.get(param)) ? "1" : "0"));
            auth.put("user/fav/set/" + f[0], (r, x) -> {
                String code = r.get(param), mode = r.get("mode");
                if (item(code) == null || !mode.matches("add|rem")) {
                    x.el("error", item(code) == null ? "code" : "mode");
                    return;
                }
                if (mode.equals("add")) {
                    r.u().favs.add(f[0] + ":" + code);
                } else {
                    r.u().favs.remove(f[0] + ":" + code);
                }
                x.row(f[1], "isfav", mode.equals("add") ? "1" : "0");
            });
        }
        // vod/listener takes movies and series (SerieEpisodes reports a serie code there), xxx/listener private movies
        for (String[] f : new String[][] {{"vod", "movie", "serie"}, {"xxx", "private", "private"}}) {
            auth.put(f[0] + "/listener", (r, x) -> position(r, x, find(f[1], "code", r.get("movie_code")) != null
                    || find(f[2], "code", r.get("movie_code")) != null, r.get("movie_code"), r.get("movie_lastposition")));
        }
        auth.put("series/listener", (r, x) -> {
            String season = r.get("serie_season"), number = r.get("serie_episode");
            position(r, x, episodes(r.get("serie_code"), season).anyMatch(e -> !season.equals("na") && e.get("number").equals(number)),
                    r.get("serie_code") + "|" + season + "|" + number, r.get("episode_lastposition"));
        });
        auth.put("settings", (r, x) -> {
            User u = r.u();
            if (r.get("set").equals("1")) {
                for (Map.Entry<String, String> o : OPTIONS.entrySet()) {
                    String v = r.q().get(o.getKey());
                    if (v != null && find(o.getValue(), "id", v) == null) {
                        x.el("error", o.getKey());
                        return;
                    }
                    if (v != null) {
                        u.settings.put(o.getKey(), v);
                    }
                }
            }
            settings(u, x);
        });
        for (String[] f : new String[][] {{"preflang", "audio"}, {"prefsub", "subs"}}) {
            auth.put("settings/" + f[0] + "/set", (r, x) -> {
                if (find("lang", "id", r.get("lang")) == null) {
                    x.el("error", "lang");
                    return;
                }
                r.u().settings.put(f[1], r.get("lang"));
                settings(r.u(), x);
            });
        }
        auth.put("users/points/get", (r, x) -> x.row("user", "money", r.u().points));
        auth.put("user/summary", (r, x) -> {
            User u = r.u();
            StringBuilder recap = new StringBuilder("Account: " + u.name + "|Points: " + u.points);
            for (Map<String, String> p : all("package")) {
                recap.append('|').append(p.get("name")).append(" (").append(p.get("code")).append("): ")
                        .append(u.packs.contains(p.get("code")) ? "active" : "not subscribed");
            }
            recap.append("|Favourites: ").append(u.favs.size());
            x.row("packages", "pack_recap", recap);
        });
        auth.put("new/user/history/get", (r, x) -> {
            for (String[] h : r.u().history) {
                x.row("item", "itemdate", h[0], "description", h[1], "amount", 0);
            }
        });
        for (Map<String, String> p : all("payment")) {
            auth.put("user/payment/" + p.get("code") + "/submit", (r, x) -> payment(r, x, p.get("code")));
        }
        auth.put("new/buy/package", (r, x) -> {
            Map<String, String> p = find("package", "code", r.get("package_code"));
            String result = p == null ? "Unknown package" : "Refused: billing is not available for " + p.get("name")
                    + " (" + p.get("price") + " points)";
            r.u().log("Package " + r.get("package_code") + ": " + result);
            x.row("buypack", "result", result);
        });
    }

    /** Settings shown by name or value, as SettingsActivity labels them. */
    private void settings(User u, Xml x) {
        Map<String, String> s = u.settings;
        x.row("result", "tv_server", find("isp", "id", s.get("s")).get("name"), "tv_default_res", s.get("q"),
                "vod_server", find("vodserver", "id", s.get("sv")).get("name"), "vod_default_res", s.get("qv"),
                "vod_default_audio", s.get("audio"), "vod_default_subs", s.get("subs"));
    }

    private void payment(Req r, Xml x, String type) {
        String code = r.get("code").trim();
        String result = code.isEmpty() ? "Please enter a code" : "Refused: code " + code + " was not accepted";
        r.u().log("Payment by " + type + ": " + result);
        x.row("udata", "result", result);
    }

    /** Stores a last position (ms) under key: a movie code, or serie|season|episode. */
    private void position(Req r, Xml x, boolean known, String key, String ms) {
        if (!known || !ms.matches("\\d{1,9}")) {
            x.el("error", "position");
            return;
        }
        r.u().positions.put(key, ms);
        x.row("listener", "lastpos", ms);
    }

    // ---- catalogue: movies, series, channels, matches, programmes, stream URLs

    private void catalogueCalls() {
        auth.put("vod/get/cat", (r, x) -> movies(r, x, "movie"));
        auth.put("xxx/get/cat", (r, x) -> movies(r, x, "private"));
        auth.put("vod/playmx", (r, x) -> playMovie(r, x, "movie", "vod/"));
        auth.put("xxx/playmx", (r, x) -> playMovie(r, x, "private", "xxx/"));
        auth.put("series/get/cat", (r, x) -> {
            for (Map<String, String> s : pick("serie", r.get("catid"))) {
                x.open("serie");
                for (String k : SERIE) {
                    x.el("serie_" + k, s.get(k));
                }
                x.el("serie_seasons", episodes(s.get("code"), null).map(e -> e.get("season")).distinct().count())
                        .el("available_res", s.get("available_res")).close("serie");
            }
        });
        auth.put("series/get/episodes", (r, x) -> {
            Map<String, String> s = find("serie", "code", r.get("serie_code"));
            episodes(r.get("serie_code"), r.get("season")).forEach(e -> x.row("episode",
                    "ep_id", s.get("code") + "-" + e.get("season") + "-" + e.get("number"),
                    "ep_number", e.get("number"), "ep_title", e.get("title"),
                    "ep_subtitles", e.getOrDefault("subtitles", s.get("subtitles")),
                    "ep_audios", e.getOrDefault("audio", s.get("audio")),
                    "available_res", e.getOrDefault("available_res", s.get("available_res")),
                    "episode_lastposition", lastpos(r, s.get("code") + "|" + e.get("season") + "|" + e.get("number")),
                    "ep_duration", e.get("duration"), "has_mkv", e.getOrDefault("has_mkv", s.get("has_mkv"))));
        });
        auth.put("series/playmx", (r, x) -> {
            Map<String, String> s = find("serie", "code", r.get("serie_code"));
            Map<String, String> e = s == null ? null : episodes(s.get("code"), r.get("serie_season"))
                    .filter(ep -> r.get("serie_episode").matches("na|" + ep.get("number"))).findFirst().orElse(null);
            if (e == null) {
                x.el("error", "episode");
                return;
            }
            String key = s.get("code") + "|" + e.get("season") + "|" + e.get("number");
            x.row("movie", "url", vodUrl(r, "series/" + s.get("code") + "/S" + e.get("season") + "E" + e.get("number"),
                    e.getOrDefault("available_res", s.get("available_res")), r.get("has_mkv")),
                    "lastpos", lastpos(r, key));
        });
        auth.put("tv/get/channels", (r, x) -> all("channel").forEach(c -> x.row("channel",
                "channel_code", c.get("code"), "channel_name", c.get("name"), "zap_number_string", c.get("zap"))));
        auth.put("tv/ch/play", (r, x) -> {
            Map<String, String> c = find("channel", "code", r.get("c"));
            String q = find("tvquality", "id", r.get("q")) != null ? r.get("q") : r.u().settings.get("q");
            String url;
            if (c == null || r.get("rerun").equals("1") && !(r.get("start_time") + r.get("duration")).matches("\\d+")) {
                x.el("error", c == null ? "channel" : "rerun");
                return;
            } else if (r.get("rerun").equals("1")) {
                url = MEDIA + "rerun/" + c.get("code") + "/" + r.get("start_time") + "-" + r.get("duration") + "/" + q + ".m3u8";
            } else if (r.get("rtmp").equals("1")) {
                url = "rtmp://media.streamservice.example/live/" + c.get("code") + "_" + q;
            } else {
                url = MEDIA + "live/" + c.get("code") + "/" + q + ".m3u8";
            }
            x.row("channel", "clear_url", url + "?isp=" + r.u().settings.get("s"));
        });
        auth.put("sport/get/matches", (r, x) -> {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
            long now = System.currentTimeMillis();
            for (Map<String, String> m : all("match")) {
                long start = started + Long.parseLong(m.get("start")) * 60000;
                long end = start + Long.parseLong(m.get("length")) * 60000;
                boolean live = now >= start && now < end, scored = m.containsKey("score") && now >= start;
                String[] goals = scored ? m.get("score").split("-") : new String[] {"0", "0"};
                x.row("match", "match_home_code", m.get("home_code"), "match_away_code", m.get("away_code"),
                        "match_sport", m.get("sport"), "match_league", m.get("league"),
                        "match_active", live ? "active" : now < start ? "upcoming" : "ended",
                        "match_date", format.format(Instant.ofEpochMilli(start)), "match_title", m.get("title"),
                        "match_home", m.get("home"), "match_away", m.get("away"), "match_haslivescore", scored ? 1 : 0,
                        "match_home_goals", goals[0], "match_away_goals", goals[1],
                        "match_channel1", m.get("ch1"), "match_channel2", m.getOrDefault("ch2", "na"));
            }
        });
        auth.put("tv/get/epg", (r, x) -> {
            int channel = all("channel").indexOf(find("channel", "code", r.get("c")));
            int days = Integer.parseInt(service.get("epg_days")), slot = Integer.parseInt(service.get("epg_slot"));
            if (channel < 0 || !r.get("day").matches("\\d") || Integer.parseInt(r.get("day")) >= days) {
                return;
            }
            String[] titles = all("epg").get(0).get("title").split("\\|");
            LocalDateTime day = LocalDate.now().minusDays(Integer.parseInt(r.get("day"))).atStartOfDay();
            for (int i = 0; i < 24 * 60 / slot; i++) {
                LocalDateTime start = day.plusMinutes((long) i * slot);
                x.row("programme", "start_time", start.atZone(ZoneId.systemDefault()).toEpochSecond(),
                        "start_time_human", start.toLocalTime(), "title_name_tha", titles[(i + channel) % titles.length]);
            }
        });
    }

    private void movies(Req r, Xml x, String kind) {
        for (Map<String, String> m : pick(kind, r.get("catid"))) {
            x.open("movie");
            for (String k : MOVIE) {
                x.el("movie_" + k, m.get(k));
            }
            x.el("available_res", m.get("available_res")).el("has_mkv", m.get("has_mkv")).el("tag1", m.get("tag1"))
                    .el("lastpos", lastpos(r, m.get("code"))).close("movie");
        }
    }

    private void playMovie(Req r, Xml x, String kind, String dir) {
        Map<String, String> m = find(kind, "code", r.get("movie_code"));
        if (m == null) {
            x.el("error", "code");
            return;
        }
        x.row("movie", "url", vodUrl(r, dir + m.get("code"), m.get("available_res"), r.get("has_mkv")),
                "lastpos", lastpos(r, m.get("code")));
    }

    /** Stream URL at the asked resolution if offered, else the user's VOD quality if offered, else the best. */
    private String vodUrl(Req r, String path, String available, String mkv) {
        List<String> offered = List.of(available.split(","));
        String res = offered.contains(r.get("res")) ? r.get("res")
                : offered.contains(r.u().settings.get("qv")) ? r.u().settings.get("qv") : offered.get(offered.size() - 1);
        return MEDIA + path + "/" + res + (mkv.equals("1") ? ".mkv" : ".mp4") + "?server=" + r.u().settings.get("sv");
    }

    // ---- no session: version, options, feedback, trailers, operator pushes

    private void otherCalls() {
        open.put("versionpub", (r, x) -> x.row("app", "last_version", service.get("last_version"),
                "changelog", service.get("changelog")));
        String[][] lists = {{"quality.php", "tvquality", "quality", "quality_value", "quality_name"},
            {"isp.php", "isp", "isp", "isp_id", "isp_name"},
            {"quality_vod.php", "vodquality", "quality", "quality_value", "quality_name"},
            {"servers_vod.php", "vodserver", "server", "server_id", "server_public_name"}};
        for (String[] l : lists) {
            open.put("settings/" + l[0], (r, x) -> all(l[1]).forEach(o -> x.row(l[2], l[3], o.get("id"), l[4], o.get("name"))));
        }
        open.put("feedback", (r, x) -> {
            String text;
            try {
                text = new String(Base64.getMimeDecoder().decode(r.get("msg")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                text = "";
            }
            if (!text.isBlank()) {
                feedback.add(new String[] {r.get("from"), text});
                System.out.println("feedback from " + r.get("from") + ":\n" + text);
            }
            x.row("feedback", "result", text.isBlank() ? "empty or unreadable message" : "ok");
        });
        open.put("stand-in/feedback", (r, x) -> feedback.forEach(f -> x.row("feedback", "from", f[0], "msg", f[1])));
        open.put("youtube_filescrape/result.php", (r, x) -> {
            String id = r.get("videoid");
            boolean known = !id.equalsIgnoreCase("na") && Stream.of("movie", "private", "serie")
                    .anyMatch(k -> find(k, "youtubeid", id) != null);
            x.open("video").el("id", id);
            if (known && r.get("type").equals("Download")) {
                x.el("url", MEDIA + "trailer/" + id + ".mp4");
            } else {
                x.el("error", "no such video");
            }
            x.close("video");
        });
        open.put("push", (r, x) -> {
            boolean type = r.get("type").matches("privmsg|reminder|goal");
            boolean sent = type && r.s() != null && push.send(r.s().token(), "saul", r.get("type"), r.get("msg"));
            x.row("push", "result", !type ? "unknown type" : r.s() == null ? "no session" : sent ? "sent" : "offline");
        });
    }

    // ---- pictures

    /** Placeholder file name for a picture path (first segment dropped), or null for an unknown code. */
    String picture(String[] p) {
        String file = p[p.length - 1], name = file.replaceFirst("\\.(png|jpg)$", "");
        String ext = file.substring(name.length()), wide = "wide" + ext, poster = "poster" + ext, icon = "icon" + ext;
        boolean bg = p.length > 1 && p[1].equals("bgs");
        return switch (p[0] + "/" + p.length) {
            case "vod/3" -> find("movie", "code", name) == null ? null : bg ? wide : poster;
            case "xxx/3" -> bg && name.equals("default") ? wide : !bg && find("private", "code", name) != null ? poster : null;
            case "series/4" -> find("serie", "code", p[2]) == null ? null
                    : name.equals("bg") ? wide : name.equals("thumb") ? poster : null;
            case "series/5" -> episodes(p[2], p[3].substring(1)).noneMatch(e -> name.equals("thumb") || name.equals("ep" + e.get("number")))
                    ? null : name.equals("thumb") ? poster : wide;
            case "tv/3" -> find("channel", "code", name) == null ? null : icon;
            case "emblems/2" -> find("match", "home_code", name) != null || find("match", "away_code", name) != null ? icon : null;
            case "leagues/2" -> all("match").stream().anyMatch(m -> m.get("league").replace(' ', '_').equals(name)) ? icon : null;
            case "packages/2" -> find("package", "code", name.replaceFirst("_T$", "")) == null ? null : wide;
            case "payment/2" -> find("payment", "code", name.replaceFirst("_T$", "")) == null ? null : wide;
            default -> null;
        };
    }

    // ---- look-ups

    private List<Map<String, String>> all(String kind) {
        return seed.getOrDefault(kind, List.of());
    }

    private Map<String, String> find(String kind, String key, String value) {
        return all(kind).stream().filter(m -> value.equals(m.get(key))).findFirst().orElse(null);
    }

    /** catid "all": every record; "rel": those marked related; else those of that category. */
    private List<Map<String, String>> pick(String kind, String catid) {
        return all(kind).stream().filter(m -> catid.equals("all") || catid.equals("rel") && "1".equals(m.get("rel"))
                || catid.equals(m.get("cat"))).toList();
    }

    /** Episodes of a serie, of one season unless season is null or "na". */
    private Stream<Map<String, String>> episodes(String serie, String season) {
        return all("ep").stream().filter(e -> e.get("serie").equals(serie)
                && (season == null || season.equals("na") || e.get("season").equals(season)));
    }

    /** A movie, private movie or serie by code. */
    private Map<String, String> item(String code) {
        return Stream.of("movie", "private", "serie").map(k -> find(k, "code", code))
                .filter(m -> m != null).findFirst().orElse(null);
    }

    private String lastpos(Req r, String key) {
        return r.u().positions.getOrDefault(key, "0");
    }

    /** A user by name or e-mail, ignoring case. */
    private User byLogin(String id) {
        return users.stream().filter(u -> u.name.equalsIgnoreCase(id.trim()) || u.email.equalsIgnoreCase(id.trim()))
                .findFirst().orElse(null);
    }

    private User addUser(String name, String email, String phone, String password, String pin) {
        User u = new User(name, email, phone, password, pin);
        for (String k : new String[] {"q", "s", "qv", "sv", "audio", "subs"}) {
            u.settings.put(k, service.get(k));
        }
        users.add(u);
        return u;
    }
}
