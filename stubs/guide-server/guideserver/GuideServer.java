/*
 * GuideServer: a stand-in for the guide server that can't be had.
 *
 * The app reads every guide list (channels, a channel's schedule, a day, on air now and next,
 * programmes by type, search, episodes, a programme by key, channel logos) from one remote server
 * that is not available. This small replacement, plain JDK only, answers the same requests on
 * 127.0.0.1 (port 8642 by default) from the data file guide-data.tsv next to it: the channels and,
 * per channel, a programme list whose times repeat every day and are laid on the date asked.
 * Bodies are AES/CFB8 + Base64, gzipped unless the request says z=no, as the app's ResponseCipher
 * reads them. Logos, and the few programme images (header, poster), are plain placeholder PNGs
 * (one solid disc in the channel colour; a header is a wide block of it); image addresses name the
 * Host the request came to. The prime-time (giorno) and second-evening (tab) lists are slices of
 * the day; data is the whole day.
 *
 * Start (from the project root): java stubs/guide-server/guideserver/GuideServer.java [port] [data file]
 * Tests: GuideServer.start() (idempotent).
 */
package guideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GuideServer {

    public static final int PORT = 8642;
    public static final String DATA_FILE = "stubs/guide-server/guide-data.tsv";
    /** Days from today that type, search and episode lists cover (the app's day pages). */
    static final int DAYS = 7;

    private static HttpServer server;

    static final class Channel {
        int id, lcn, satCh;
        String nome, gruppo, gruppoTab, lcnExtra, zona, urlPaginaDiretta, colore;
    }

    /** One line of a channel's daily programme list. */
    static final class Slot {
        int row, idCanale, idPuntate, anno;
        LocalTime ora, oraFine;
        String tipo, semaforo, originale, nome, macroGenere, nazione, regista, cast, rating, imdbRating, descrizione;
        String linkWeb, linkMymovies, linktrailer, linkImmagine, linkLocandina, imdbKey;
    }

    /** A slot laid on a date. */
    static final class Airing {
        final Slot slot;
        final LocalDateTime start, end;

        Airing(Slot slot, LocalDate day) {
            this.slot = slot;
            start = day.atTime(slot.ora);
            end = (slot.oraFine.isAfter(slot.ora) ? day : day.plusDays(1)).atTime(slot.oraFine);
        }
    }

    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final List<Slot> slots = new ArrayList<>();
    private final Map<String, byte[]> logos = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DATA_FILE);
        if (!start(port, data)) {
            System.err.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("Guide server stand-in on http://127.0.0.1:" + port + "/ (" + data + ")");
    }

    /** Starts the stand-in on 127.0.0.1:8642 once; later calls, or a port already served, do nothing. */
    public static synchronized void start() {
        try {
            start(PORT, Paths.get(DATA_FILE));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return false when the port is already taken (for example by a stand-in started before). */
    public static synchronized boolean start(int port, Path data) throws IOException {
        if (server != null) return true;
        GuideServer guide = new GuideServer();
        guide.load(data);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return false;
        }
        http.createContext("/", guide::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "guide-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        server = http;
        return true;
    }

    // ---------------------------------------------------------------- data file

    private void load(Path file) throws IOException {
        int row = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            for (int i = 0; i < f.length; i++) f[i] = f[i].equals("-") ? "" : f[i].trim();
            if (f[0].equals("C")) {
                Channel c = new Channel();
                c.id = Integer.parseInt(f[1]);
                c.nome = f[2];
                c.gruppo = f[3];
                c.gruppoTab = f[4];
                c.lcn = Integer.parseInt(f[5]);
                c.lcnExtra = f[6];
                c.satCh = Integer.parseInt(f[7]);
                c.zona = f[8];
                c.urlPaginaDiretta = f[9];
                c.colore = f[10];
                channels.put(c.id, c);
                logos.put("logo/fi/icona_canale_" + c.id + ".png", png(c.colore, false, false));
                logos.put("logonotte/fi/icona_canale_" + c.id + ".png", png(c.colore, true, false));
            } else if (f[0].equals("P")) {
                Slot s = new Slot();
                s.row = row++;
                s.idCanale = Integer.parseInt(f[1]);
                s.ora = LocalTime.parse(f[2]);
                s.oraFine = LocalTime.parse(f[3]);
                s.tipo = f[4];
                s.semaforo = f[5];
                s.idPuntate = f[6].isEmpty() ? 0 : Integer.parseInt(f[6]);
                s.originale = f[7];
                s.nome = f[8];
                s.macroGenere = f[9];
                s.anno = f[10].isEmpty() ? 0 : Integer.parseInt(f[10]);
                s.nazione = f[11];
                s.regista = f[12];
                s.cast = f[13];
                s.rating = f[14];
                s.imdbRating = f[15];
                s.descrizione = f[16];
                String[] links = Arrays.copyOfRange(f, 17, 23);  // optional, "" when absent
                for (int i = 0; i < links.length; i++) if (links[i] == null) links[i] = "";
                s.linkWeb = links[0];
                s.linkMymovies = links[1];
                s.linktrailer = links[2];
                s.linkImmagine = links[3];
                s.linkLocandina = links[4];
                s.imdbKey = links[5];
                // Images are paths on this server, served as placeholders in the channel colour:
                // the header as a wide block, the poster as a logo's disc.
                String colore = channels.get(s.idCanale).colore;
                if (!s.linkImmagine.isEmpty()) logos.put(s.linkImmagine, png(colore, false, true));
                if (!s.linkLocandina.isEmpty()) logos.put(s.linkLocandina, png(colore, false, false));
                slots.add(s);
            }
        }
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] logo = logos.get(path);
            if (logo != null) {
                send(ex, 200, "image/png", logo);
                return;
            }
            String json = answer(path, q);
            if (json == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
            byte[] body = encrypt(json.replace(HOST, host), !"no".equals(q.get("z")));
            send(ex, 200, "text/plain; charset=UTF-8", body);
        } catch (IllegalArgumentException | DateTimeParseException e) {
            send(ex, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** @return the JSON answer, or null for a path the guide server does not have. */
    String answer(String path, Map<String, String> q) {
        LocalDate today = LocalDate.now();
        Predicate<Channel> shown = shown(q);
        switch (path) {
            case "canali": {
                // Only the Finnish channel list exists; another country has none.
                List<String> list = new ArrayList<>();
                if ("fi".equals(q.getOrDefault("nazione", "fi")))
                    for (Channel c : channels.values()) list.add(channelJson(c));
                return array(list);
            }
            case "palinsesto": {
                int canale = Integer.parseInt(required(q, "canale"));
                LocalDate day = date(required(q, "data"));
                return airings(day, day, a -> a.slot.idCanale == canale && a.start.toLocalDate().equals(day), byStart());
            }
            case "data": {
                LocalDate day = date(required(q, "data"));
                return airings(day, day, a -> shown.test(channel(a)), byStart());
            }
            case "giorno":
            case "tab": {
                // giorno: on air in prime time (starts before 22:30, ends after 21:00);
                // tab: begins in the second evening (from 22:30 to before 01:00).
                LocalDate day = date(required(q, "data"));
                LocalDateTime late = day.atTime(22, 30);
                Predicate<Airing> slice = path.equals("giorno")
                        ? a -> a.start.isBefore(late) && a.end.isAfter(day.atTime(21, 0))
                        : a -> !a.start.isBefore(late) && a.start.isBefore(day.plusDays(1).atTime(1, 0));
                Predicate<Channel> inTab = inTab(q);
                return airings(day, day, a -> shown.test(channel(a)) && inTab.test(channel(a)) && slice.test(a), byStart());
            }
            case "id": {
                int id = Integer.parseInt(required(q, "id"));
                return airings(today, today.plusDays(DAYS - 1), a -> id != 0 && a.slot.idPuntate == id && shown.test(channel(a)), byStart());
            }
            case "programma": {
                // The key is ProgrammaTV.getCompositeKey(): yyyyMMdd + HHmm + channel id.
                String k = required(q, "k");
                // An unknown key gets an empty object: ProgrammaLoader2 then keeps no programme.
                if (!k.matches("\\d{13,18}")) return "{}";
                LocalDateTime start;
                try {
                    start = date(k.substring(0, 8)).atTime(time(k.substring(8, 12)));
                } catch (java.time.DateTimeException e) {
                    return "{}";
                }
                int canale = Integer.parseInt(k.substring(12));
                for (Airing a : lay(start.toLocalDate(), start.toLocalDate()))
                    if (a.slot.idCanale == canale && a.start.equals(start)) return programmeJson(a);
                return "{}";
            }
            case "programmi": {
                String tipo = required(q, "q");
                Predicate<Channel> inTab = inTab(q);
                LocalDateTime now = LocalDateTime.now();
                return airings(today, today.plusDays(DAYS - 1), a -> a.slot.tipo.equals(tipo) && a.end.isAfter(now)
                        && shown.test(channel(a)) && inTab.test(channel(a)), byStart());
            }
            case "ricerca": {
                String text = plain(required(q, "q"));
                LocalDateTime now = LocalDateTime.now();
                return airings(today, today.plusDays(DAYS - 1), a -> !text.isBlank() && plain(a.slot.nome).contains(text)
                        && a.end.isAfter(now) && shown.test(channel(a)), byStart());
            }
            case "inonda":
            case "aseguire": {
                LocalDateTime at = date(required(q, "data")).atTime(time(required(q, "ora")));
                Predicate<Channel> inTab = inTab(q);
                List<String> list = new ArrayList<>();
                for (Channel c : byLcn()) {
                    if (!shown.test(c) || !inTab.test(c)) continue;
                    Airing hit = null;
                    for (Airing a : lay(at.toLocalDate().minusDays(1), at.toLocalDate().plusDays(1))) {
                        if (a.slot.idCanale != c.id) continue;
                        boolean onAir = !a.start.isAfter(at) && a.end.isAfter(at);
                        if (path.equals("inonda") ? onAir : a.start.isAfter(at)) {
                            hit = a;
                            break;
                        }
                    }
                    if (hit != null) list.add(programmeJson(hit));
                }
                return array(list);
            }
            default:
                return null;
        }
    }

    private Channel channel(Airing a) {
        return channels.get(a.slot.idCanale);
    }

    private List<Channel> byLcn() {
        List<Channel> list = new ArrayList<>(channels.values());
        list.sort(Comparator.comparingInt(c -> c.lcn));
        return list;
    }

    private Comparator<Airing> byStart() {
        return Comparator.<Airing, LocalDateTime>comparing(a -> a.start).thenComparingInt(a -> channel(a).lcn);
    }

    /** The airings that start on the days from..to, sorted by start time. */
    private List<Airing> lay(LocalDate from, LocalDate to) {
        List<Airing> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (Slot s : slots) list.add(new Airing(s, d));
        list.sort(Comparator.comparing(a -> a.start));
        return list;
    }

    private String airings(LocalDate from, LocalDate to, Predicate<Airing> keep, Comparator<Airing> order) {
        List<Airing> hits = new ArrayList<>();
        for (Airing a : lay(from, to)) if (channel(a) != null && keep.test(a)) hits.add(a);
        hits.sort(order);
        List<String> list = new ArrayList<>();
        for (Airing a : hits) list.add(programmeJson(a));
        return array(list);
    }

    /** The exclusion flags the loaders send: premium=no, sky=no, prima=no, rsi=no. */
    private static Predicate<Channel> shown(Map<String, String> q) {
        return c -> {
            String g = c.gruppoTab.toLowerCase(Locale.ROOT);
            return !("no".equals(q.get("premium")) && g.equals("mediaset premium"))
                    && !("no".equals(q.get("sky")) && g.startsWith("sky") && !g.equals("sky primafila"))
                    && !("no".equals(q.get("prima")) && g.equals("sky primafila"))
                    && !("no".equals(q.get("rsi")) && g.equals("rsi"));
        };
    }

    /** The group asked by tab; an empty tab (no common group of the favourites) means every group. */
    private static Predicate<Channel> inTab(Map<String, String> q) {
        String tab = q.getOrDefault("tab", "");
        return c -> tab.isEmpty() || c.gruppoTab.equalsIgnoreCase(tab);
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) throw new IllegalArgumentException("missing " + name);
        return v;
    }

    /** yyyy-MM-dd or yyyyMMdd. */
    private static LocalDate date(String s) {
        return LocalDate.parse(s.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** HH:mm:ss, HH:mm or HHmm. */
    private static LocalTime time(String s) {
        String t = s.replace(":", "");
        if (!t.matches("\\d{4}(\\d{2})?")) throw new IllegalArgumentException("bad time " + s);
        return LocalTime.of(Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2, 4)));
    }

    /** Lower case without accents, for search. */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- JSON

    private String channelJson(Channel c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id_canale", c.id);
        o.put("nome", c.nome);
        o.put("gruppo", c.gruppo);
        o.put("gruppoTab", c.gruppoTab);
        o.put("lcn", c.lcn);
        o.put("lcnExtra", c.lcnExtra);
        o.put("satCh", c.satCh);
        o.put("zona", c.zona);
        o.put("urlPaginaDiretta", c.urlPaginaDiretta);
        o.put("colore", c.colore);
        return object(o);
    }

    private static final Map<String, String> GENERI = Map.of("f", "Elokuva", "s", "Urheilu", "c", "Animaatio",
            "t", "Sarja", "n", "Uutiset", "d", "Dokumentti", "x", "Viihde");

    private String programmeJson(Airing a) {
        Slot s = a.slot;
        DateTimeFormatter day = DateTimeFormatter.ISO_LOCAL_DATE;
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id_programmi", (int) a.start.toLocalDate().toEpochDay() * 1000 + s.row);
        o.put("idCanale", s.idCanale);
        o.put("data", a.start.format(day));
        o.put("ora", a.start.format(clock));
        o.put("dataFine", a.end.format(day));
        o.put("oraFine", a.end.format(clock));
        o.put("nome", s.nome);
        o.put("descrizione", s.descrizione);
        o.put("genere", GENERI.getOrDefault(s.tipo, ""));
        o.put("macroGenere", s.macroGenere);
        o.put("linkWeb", s.linkWeb);
        o.put("linkImmagine", image(s.linkImmagine));
        o.put("semaforo", s.semaforo);
        o.put("id_puntate", s.idPuntate);
        o.put("nPuntate", s.idPuntate == 0 ? 0 : episodes(s.idPuntate));
        o.put("linkMymovies", s.linkMymovies);
        o.put("rating", orNull(s.rating));
        // Original title(s), and the genre of a dated work (film, series, documentary).
        o.put("s", orNull(s.originale));
        o.put("e", s.anno == 0 ? "null" : orNull(s.macroGenere));
        o.put("anno", s.anno);
        o.put("nazione", orNull(s.nazione));
        o.put("regista", orNull(s.regista));
        o.put("cast", orNull(s.cast));
        o.put("linktrailer", orNull(s.linktrailer));
        o.put("linkLocandina", orNull(image(s.linkLocandina)));
        o.put("imdbRating", orNull(s.imdbRating));
        o.put("imdbKey", orNull(s.imdbKey));
        return object(o);
    }

    /** Stands for the request's Host in an answer; handle() puts the Host in its place. */
    private static final String HOST = "{host}";

    /** The address of an image served here, or "" when there is none. */
    private static String image(String path) {
        return path.isEmpty() ? "" : "http://" + HOST + "/" + path;
    }

    /** How many airings of a series fall in the coming days. */
    private int episodes(int idPuntate) {
        int n = 0;
        for (Slot s : slots) if (s.idPuntate == idPuntate) n++;
        return n * DAYS;
    }

    private static String orNull(String s) {
        return s.isEmpty() ? "null" : s;
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String object(Map<String, Object> o) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':');
            Object v = e.getValue();
            sb.append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    /** JSON string; non-ASCII characters are written as \\uXXXX escapes. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- body

    /** The cipher ResponseCipher undoes: key = hex MD5 of its key text, IV = its IV text. */
    static byte[] encrypt(String json, boolean gzip) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(plain);
            }
            plain = bos.toByteArray();
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update("YOUR_KEY_HERE".getBytes());
        String key = new BigInteger(1, md5.digest()).toString(16);
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec("YOUR_IV_16_BYTES".getBytes()));
        return Base64.getEncoder().encode(cipher.doFinal(plain));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- logos

    /**
     * A 96x96 PNG: one solid disc in the channel colour, on white (day) or black (night); a wide
     * one (a header) is 192x96, all in the channel colour.
     */
    static byte[] png(String colore, boolean night, boolean wide) {
        int size = 96, width = wide ? 2 * size : size;
        int rgb = colore.isEmpty() ? 0x808080 : Integer.parseInt(colore, 16);
        int bg = night ? 0x000000 : 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double c = (size - 1) / 2.0, r = size * 0.45;
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = wide || (x - c) * (x - c) + (y - c) * (y - c) <= r * r ? rgb : bg;
                raw.write(p >> 16 & 0xFF);
                raw.write(p >> 8 & 0xFF);
                raw.write(p & 0xFF);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) width, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
