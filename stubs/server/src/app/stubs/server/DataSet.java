/*
 * Stand-in for the app's server (not reachable here): its own small data set - waste categories,
 * locations in two cities and collection schedules - from which the pickup dates are computed
 * relative to a given day, plus the menus, the A-Z classification list and the nav list built on it.
 */
package app.stubs.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DataSet {

    /** The date format of every date the server writes, e.g. 2025-01-15T00:00:00+01:00. */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    /** Days before and after today for which pickups are computed. */
    public static final int DAYS_BACK = 14, DAYS_AHEAD = 90;

    public static final class Category {
        public final String id, code, name, subtitle, description, color;

        Category(String id, String code, String name, String subtitle, String description, String color) {
            this.id = id; this.code = code; this.name = name; this.subtitle = subtitle; this.description = description; this.color = color;
        }
    }

    public static final class Location {
        public final String id, city, street, zip;

        Location(String id, String city, String street, String zip) {
            this.id = id; this.city = city; this.street = street; this.zip = zip;
        }
    }

    /** A collection every intervalDays days, the first one firstOffset days from today. */
    static final class Schedule {
        final String locationId, categoryId, message;
        final int firstOffset, intervalDays;
        final boolean morningReminder;

        Schedule(String locationId, String categoryId, int firstOffset, int intervalDays, boolean morningReminder, String message) {
            this.locationId = locationId; this.categoryId = categoryId; this.firstOffset = firstOffset;
            this.intervalDays = intervalDays; this.morningReminder = morningReminder; this.message = message;
        }
    }

    public static final class Pickup {
        public final String uuid, description, message;
        public final Location location;
        public final Category category;
        public final LocalDate date;
        /** The evening before at 18:00, and for some schedules also the pickup day at 06:00. */
        public final List<ZonedDateTime> notifications;

        Pickup(Schedule s, LocalDate date, ZoneId zone) {
            this.location = location(s.locationId);
            this.category = category(s.categoryId);
            this.date = date;
            this.uuid = s.locationId + "-" + s.categoryId + "-" + date.toString().replace("-", "");
            this.description = s.message == null ? "" : s.message;
            this.message = s.message;
            List<ZonedDateTime> n = new ArrayList<>();
            n.add(date.minusDays(1).atTime(18, 0).atZone(zone));
            if (s.morningReminder) n.add(date.atTime(6, 0).atZone(zone));
            this.notifications = Collections.unmodifiableList(n);
        }
    }

    public static final List<Category> CATEGORIES = Collections.unmodifiableList(Arrays.asList(
            new Category("rest", "RM", "Restmüll", "graue Tonne", "Restmüll, der nicht verwertet werden kann.", "#5A5A5A"),
            new Category("bio", "BIO", "Biotonne", "braune Tonne", "Küchen- und Gartenabfälle.", "#7A4B1F"),
            new Category("papier", "PAP", "Papier", "blaue Tonne", "Papier, Pappe und Kartonagen.", "#1E5FB4"),
            new Category("gelb", "GS", "Gelber Sack", "Verpackungen", "Leichtverpackungen aus Kunststoff und Metall.", "#F2C500")));

    public static final List<Location> LOCATIONS = Collections.unmodifiableList(Arrays.asList(
            new Location("l1", "Musterstadt", "Hauptstraße", "12345"),
            new Location("l2", "Musterstadt", "Bahnhofstraße", "12345"),
            new Location("l3", "Beispieldorf", "Kirchweg", "54321")));

    static final List<Schedule> SCHEDULES = Collections.unmodifiableList(Arrays.asList(
            new Schedule("l1", "rest", 0, 14, false, null),
            new Schedule("l1", "bio", 1, 7, false, null),
            new Schedule("l1", "papier", 9, 28, false, "Bitte die Tonne bis 6 Uhr bereitstellen."),
            new Schedule("l1", "gelb", 4, 14, true, null),
            new Schedule("l2", "rest", 7, 14, false, null),
            new Schedule("l2", "bio", 1, 7, false, null),
            new Schedule("l2", "papier", 2, 28, false, "Bitte die Tonne bis 6 Uhr bereitstellen."),
            new Schedule("l2", "gelb", 11, 14, true, null),
            new Schedule("l3", "rest", 3, 14, false, null),
            new Schedule("l3", "bio", 6, 14, false, null),
            new Schedule("l3", "papier", 16, 28, false, null),
            new Schedule("l3", "gelb", 0, 14, true, "Säcke an den Straßenrand stellen.")));

    private DataSet() {
    }

    public static Category category(String id) {
        for (Category c : CATEGORIES) if (c.id.equals(id)) return c;
        return null;
    }

    public static Location location(String id) {
        for (Location l : LOCATIONS) if (l.id.equals(id)) return l;
        return null;
    }

    /** All pickups from DAYS_BACK before to DAYS_AHEAD after today, by date, then category name. */
    public static List<Pickup> pickups(LocalDate today, ZoneId zone) {
        List<Pickup> list = new ArrayList<>();
        LocalDate from = today.minusDays(DAYS_BACK), to = today.plusDays(DAYS_AHEAD);
        for (Schedule s : SCHEDULES) {
            LocalDate d = today.plusDays(s.firstOffset);
            while (!d.minusDays(s.intervalDays).isBefore(from)) d = d.minusDays(s.intervalDays);
            for (; !d.isAfter(to); d = d.plusDays(s.intervalDays)) list.add(new Pickup(s, d, zone));
        }
        list.sort(Comparator.<Pickup, LocalDate>comparing(p -> p.date).thenComparing(p -> p.category.name).thenComparing(p -> p.uuid));
        return list;
    }

    /** The pickups the server serves today (default time zone) that fall on the given day. */
    public static List<Pickup> due(LocalDate day) {
        List<Pickup> list = new ArrayList<>();
        for (Pickup p : pickups(LocalDate.now(), ZoneId.systemDefault())) if (p.date.equals(day)) list.add(p);
        return list;
    }

    static String format(ZonedDateTime t) {
        return DATE_FORMAT.format(t);
    }

    static String dayText(LocalDate d) {
        return d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.GERMANY) + " "
                + DateTimeFormatter.ofPattern("dd.MM.yyyy").format(d);
    }

    private static String icon(String base, String color) {
        return base + "img/" + color.substring(1) + ".png";
    }

    /** The data plist served as struktur.xml.zip. */
    static Map<String, Object> structure(String base, LocalDate today, ZoneId zone, ZonedDateTime lastChanged,
                                         Map<String, Object> config, Map<String, Object> news) {
        List<Object> categories = new ArrayList<>(), locations = new ArrayList<>(), dates = new ArrayList<>();
        for (Category c : CATEGORIES) {
            categories.add(Plist.dict("id", c.id, "code", c.code, "name", c.name, "subtitle", c.subtitle,
                    "description", c.description, "color", c.color, "icon_high_url", icon(base, c.color)));
        }
        for (Location l : LOCATIONS) {
            locations.add(Plist.dict("id", l.id, "city", l.city, "street", l.street, "zip", l.zip));
        }
        for (Pickup p : pickups(today, zone)) {
            List<Object> more = new ArrayList<>();
            for (ZonedDateTime n : p.notifications.subList(1, p.notifications.size())) more.add(format(n));
            dates.add(Plist.dict("uuid", p.uuid, "location_id", p.location.id, "category_id", p.category.id,
                    "description", p.description, "pickup_date", format(p.date.atStartOfDay(zone)),
                    "notification_date", format(p.notifications.get(0)),
                    "notification_dates", more.isEmpty() ? null : more,
                    "notification_message", p.message));
        }
        String host = base.substring("https://".length(), base.lastIndexOf(':'));
        return Plist.dict(
                "timestamp", format(ZonedDateTime.now(zone).withNano(0)),
                "lastchanged", format(lastChanged),
                "config", config,
                "categories", categories,
                "locations", locations,
                "dates", dates,
                "internalurls", Plist.array(host, base),
                "start", startItems(base),
                "home", Plist.array(Plist.dict("type", "today"), Plist.dict("type", "tomorrow"),
                        Plist.dict("type", "week"), Plist.dict("type", "month"), Plist.dict("type", "all")),
                "news", news);
    }

    /** The main menu (screen_id ""), the sub-screen "service" it links to and the tab bar (screen_id "tabs"). */
    private static List<Object> startItems(String base) {
        return Plist.array(
                Plist.dict("title", "Abfuhrtermine", "type", "abfallwecker", "menu_id", "termine",
                        "icon_low_url", icon(base, "#2E7D32"), "icon_high_url", icon(base, "#2E7D32")),
                Plist.dict("title", "Abfall-ABC", "subtitle", "Was gehört wohin?", "type", "classification_search",
                        "url", base + "abc.xml", "menu_id", "abc",
                        "icon_low_url", icon(base, "#F2C500"), "icon_high_url", icon(base, "#F2C500")),
                Plist.dict("title", "Straßenverzeichnis", "type", "nav", "url", base + "nav.xml", "index_enabled", "true",
                        "menu_id", "strassen", "icon_low_url", icon(base, "#1E5FB4"), "icon_high_url", icon(base, "#1E5FB4")),
                Plist.dict("title", "Service", "type", "screen", "screen_id_ref", "service", "menu_id", "service",
                        "icon_low_url", icon(base, "#7A4B1F"), "icon_high_url", icon(base, "#7A4B1F")),
                Plist.dict("title", "Einstellungen", "type", "settings", "menu_id", "einstellungen",
                        "icon_low_url", icon(base, "#5A5A5A"), "icon_high_url", icon(base, "#5A5A5A")),
                Plist.dict("screen_id", "service", "type", "all", "title", "Alle Termine"),
                Plist.dict("screen_id", "service", "title", "Informationen", "type", "website", "url", base + "info/"),
                Plist.dict("screen_id", "service", "title", "Hinweise", "type", "html",
                        "html", "<h2>Hinweise</h2><p>Bitte stellen Sie die Behälter am Abfuhrtag bis 6 Uhr bereit.</p>"),
                Plist.dict("screen_id", "service", "title", "Wertstoffhöfe", "type", "nav", "items", recyclingCentres(base)),
                Plist.dict("screen_id", "tabs", "title", "Straßen", "type", "nav", "url", base + "nav.xml", "index_enabled", "true",
                        "icon_low_url", icon(base, "#1E5FB4"), "icon_high_url", icon(base, "#1E5FB4")),
                Plist.dict("screen_id", "tabs", "title", "Abfall-ABC", "type", "classification_search", "url", base + "abc.xml",
                        "icon_low_url", icon(base, "#F2C500"), "icon_high_url", icon(base, "#F2C500")));
    }

    private static List<Object> recyclingCentres(String base) {
        List<Object> items = new ArrayList<>();
        for (String city : cities()) {
            items.add(Plist.dict("title", "Wertstoffhof " + city, "subtitle", "Industriestraße 5, " + city, "type", "html",
                    "html", "<h2>Wertstoffhof " + Plist.escape(city) + "</h2><p>Di und Do 14-18 Uhr, Sa 9-13 Uhr</p>"));
        }
        return items;
    }

    static List<String> cities() {
        List<String> cities = new ArrayList<>();
        for (Location l : LOCATIONS) if (!cities.contains(l.city)) cities.add(l.city);
        return cities;
    }

    /** The nav list: one entry per location with its next pickups, sorted by street. */
    static Map<String, Object> navList(String base, LocalDate today, ZoneId zone) {
        Map<String, Object> byTitle = new TreeMap<>();
        List<Pickup> all = pickups(today, zone);
        for (Location l : LOCATIONS) {
            StringBuilder html = new StringBuilder("<h2>" + Plist.escape(l.street + ", " + l.city) + "</h2><ul>");
            int n = 0;
            for (Pickup p : all) {
                if (p.location == l && !p.date.isBefore(today) && n++ < 5) {
                    html.append("<li>").append(dayText(p.date)).append(": ").append(Plist.escape(p.category.name)).append("</li>");
                }
            }
            byTitle.put(l.street + " " + l.id, Plist.dict("title", l.street, "subtitle", l.zip + " " + l.city,
                    "type", "html", "html", html.append("</ul>").toString()));
        }
        for (String city : cities()) {
            byTitle.put("Wertstoffhof " + city, Plist.dict("title", "Wertstoffhof " + city, "type", "website",
                    "url", base + "info/"));
        }
        return Plist.dict("items", new ArrayList<>(byTitle.values()));
    }

    /** Words of the A-Z list: classification id, title, synonyms. */
    private static final String[][] WORDS = {
            {"rest", "Asche"}, {"rest", "Porzellan"}, {"rest", "Staubsaugerbeutel"}, {"rest", "Windeln", "Babywindeln"},
            {"rest", "Zigarettenkippen"},
            {"bio", "Eierschalen"}, {"bio", "Kaffeesatz", "Kaffeefilter"}, {"bio", "Laub"}, {"bio", "Obstreste"},
            {"bio", "Rasenschnitt"},
            {"papier", "Eierkartons"}, {"papier", "Kartons", "Pappe"}, {"papier", "Prospekte"}, {"papier", "Zeitungen"},
            {"gelb", "Alufolie"}, {"gelb", "Getränkekartons", "Milchtüten"}, {"gelb", "Joghurtbecher"},
            {"gelb", "Konservendosen", "Dosen"}, {"gelb", "Plastikfolie"},
            {"hof", "Altholz"}, {"hof", "Bauschutt"}, {"hof", "Elektrogeräte"}, {"hof", "Kühlschrank"},
            {"schad", "Altöl"}, {"schad", "Batterien", "Akkus"}, {"schad", "Energiesparlampen"}, {"schad", "Farbreste"}};

    /** The classification (A-Z) list; each category lists its next pickup per location. */
    static Map<String, Object> classification(String base, LocalDate today, ZoneId zone) {
        List<Object> classes = new ArrayList<>();
        List<Pickup> all = pickups(today, zone);
        for (Category c : CATEGORIES) {
            List<Object> descriptions = new ArrayList<>();
            for (Location l : LOCATIONS) {
                for (Pickup p : all) {
                    if (p.category == c && p.location == l && !p.date.isBefore(today)) {
                        descriptions.add(Plist.dict("text", "Nächste Abfuhr " + l.street + ", " + l.city + ": " + dayText(p.date)));
                        break;
                    }
                }
            }
            classes.add(Plist.dict("id", c.id, "title", c.name, "subtitle", c.subtitle, "descriptions", descriptions));
        }
        classes.add(Plist.dict("id", "hof", "title", "Wertstoffhof", "subtitle", "Abgabe vor Ort",
                "descriptions", Plist.array(Plist.dict("text", "Öffnungszeiten", "url", base + "info/"))));
        classes.add(Plist.dict("id", "schad", "title", "Schadstoffe", "subtitle", "Schadstoffmobil",
                "descriptions", Plist.array(Plist.dict("text", "Nicht in den Hausmüll geben."))));
        List<Object> occurrences = new ArrayList<>();
        for (String[] w : WORDS) {
            Category c = category(w[0]);
            occurrences.add(Plist.dict("classification_id", w[0], "title", w[1],
                    "subtitle", c != null ? c.name : w[0].equals("hof") ? "Wertstoffhof" : "Schadstoffe",
                    "synonyms", w.length > 2 ? Plist.array((Object[]) Arrays.copyOfRange(w, 2, w.length)) : null));
        }
        return Plist.dict("html_default", "<p>Geben Sie einen Begriff ein oder wählen Sie einen Buchstaben.</p>",
                "details_label_classification", "Entsorgung", "details_label_occurrence", "Abfall",
                "details_custom_button_label", "Informationen", "details_custom_button_url", base + "info/",
                "search_only", "false", "classifications", classes, "occurrences", occurrences);
    }
}
