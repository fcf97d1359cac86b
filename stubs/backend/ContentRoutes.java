// Part of the backend stand-in (the app's servers, which no run may reach): remote settings, cloud file lists, effect store, styles, style filters, feedback, image upload and the cross-promotion config.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** State: the seed data, the feedback received, the uploaded images and the photos sent for styling. */
final class ContentRoutes {
    private final JsonObject settings;
    private final JsonObject files;
    private final JsonObject store;
    private final JsonObject styles;
    private final JsonObject promo;

    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    /** Uploaded images by id ("3.jpg"). */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Photos sent to /prisma and /face_swap, by md5, for the md5-only requests. */
    private final Map<String, BufferedImage> photos = new HashMap<String, BufferedImage>();
    private int nextUpload = 1;

    ContentRoutes() throws IOException {
        settings = Seed.json("settings.json");
        files = Seed.json("files.json");
        store = Seed.json("store.json");
        styles = Seed.json("styles.json");
        promo = Seed.json("promo.json");
    }

    void register(BackendServer server) {
        server.route("GET", "/service/settings/v2/", this::settings);
        server.route("GET", "/eyeu/file/list/", this::fileList);
        server.route("GET", "/eyeu/store/list/", this::storeList);
        server.route("POST", "/eyeu/feedback/", this::feedback);
        server.route("GET", "/eyeu/feedback/", this::feedbackList);
        server.route("GET", "/style/v2", r -> styleList(r, "art"));
        server.route("GET", "/face_style", r -> styleList(r, "face"));
        server.route("POST", "/prisma", r -> stylize(r, "art"));
        server.route("POST", "/face_swap", r -> stylize(r, "face"));
        server.route("POST", "/im/image/upload/", this::upload);
        server.prefix("GET", "/im/image/", this::uploaded);
        server.route("POST", "/app/v3/globalconfig", this::globalConfig);
    }

    /** The face-swap flags of the asked region (eyeu_region), else the default ones. */
    private Reply settings(Req r) {
        String region = r.q("eyeu_region") == null ? "" : r.q("eyeu_region").toLowerCase();
        JsonObject regions = settings.getAsJsonObject("regions");
        JsonObject appSetting = settings.getAsJsonObject("default").deepCopy();
        if (regions.has(region)) {
            for (Map.Entry<String, JsonElement> e : regions.getAsJsonObject(region).entrySet()) {
                appSetting.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject app = new JsonObject();
        app.add("eyeu_app_setting", appSetting);
        JsonObject data = new JsonObject();
        data.add("app", app);
        return Reply.ok(data);
    }

    /**
     * The files of one type for the region; entries marked debug only with debug=1. Each file's
     * url, icons and md5 come from the files served under /files/.
     */
    private Reply fileList(Req r) throws IOException {
        String type = r.q("type");
        String region = r.q("region") == null ? "" : r.q("region").toLowerCase();
        boolean debug = "1".equals(r.q("debug"));
        if (type == null) {
            return Reply.fail(400, 1, "error", "type is required");
        }
        JsonArray out = new JsonArray();
        for (JsonElement element : files.getAsJsonArray("files")) {
            JsonObject seed = element.getAsJsonObject();
            if (!type.equals(seed.get("type").getAsString())) {
                continue;
            }
            if (seed.has("debug") && seed.get("debug").getAsBoolean() && !debug) {
                continue;
            }
            if (seed.has("regions") && !contains(seed.getAsJsonArray("regions"), region)) {
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("path", seed.get("path").getAsString());
            file.addProperty("type", type);
            file.addProperty("pos", out.size());
            file.addProperty("tag", str(seed, "tag"));
            file.addProperty("action_type", str(seed, "action_type"));
            file.addProperty("content", str(seed, "content"));
            addFile(file, r, seed, "file", "url", "md5");
            addFile(file, r, seed, "small_file", "down_grade_url", "down_grade_md5");
            file.addProperty("icon", fileUrl(r, str(seed, "icon")));
            file.addProperty("sticker_icon", fileUrl(r, str(seed, "sticker_icon")));
            file.addProperty("bg_icon", fileUrl(r, str(seed, "bg_icon")));
            out.add(file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("delay_time", files.get("delay_time").getAsLong());
        data.add("files", out);
        return Reply.ok(data);
    }

    /**
     * The store's categories for the region (all, or the one asked), paged by start_offset and
     * limit; each card's image URL and its sticker's md5 are filled in.
     */
    private Reply storeList(Req r) throws IOException {
        String region = r.q("region") == null ? "" : r.q("region").toLowerCase();
        String category = r.q("category") == null ? "" : r.q("category");
        long offset = Math.max(0, r.qLong("start_offset", 0));
        long limit = r.qLong("limit", 15);
        JsonArray categories = new JsonArray();
        for (JsonElement element : store.getAsJsonArray("store_list")) {
            JsonObject seed = element.getAsJsonObject();
            if (!category.isEmpty() && !category.equals(seed.get("category").getAsString())) {
                continue;
            }
            JsonObject out = seed.deepCopy();
            JsonArray cards = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("list")) {
                JsonObject card = c.getAsJsonObject().deepCopy();
                if (card.has("regions") && !contains(card.getAsJsonArray("regions"), region)) {
                    continue;
                }
                card.remove("regions");
                card.addProperty("image_url", fileUrl(r, str(card, "image")));
                card.remove("image");
                JsonObject effect = card.getAsJsonObject("effect");
                if (effect != null && effect.has("sticker")) {
                    JsonObject sticker = effect.getAsJsonObject("sticker");
                    String fileName = stickerFile(str(sticker, "path"));
                    byte[] data = Seed.file(fileName);
                    if (data != null) {
                        sticker.addProperty("md5", Seed.md5(data));
                    }
                }
                cards.add(card);
            }
            out.add("list", cards);
            categories.add(out);
        }
        JsonArray page = new JsonArray();
        for (int i = (int) offset; i < categories.size() && page.size() < limit; i++) {
            page.add(categories.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("store_list", page);
        return Reply.ok(data);
    }

    /** Keeps the feedback (description, email, the image URLs); a description is required. */
    private Reply feedback(Req r) {
        String description = r.f("description");
        if (description == null || description.trim().isEmpty()) {
            return Reply.fail(200, 1, "error", "Please describe the problem");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("description", description);
        entry.addProperty("email", r.f("email"));
        JsonArray images = new JsonArray();
        for (String url : r.fAll("image_list")) {
            images.add(url);
        }
        entry.add("image_list", images);
        synchronized (feedback) {
            feedback.add(entry);
        }
        return Reply.ok(null);
    }

    /** The feedback received so far, oldest first (for tests). */
    private Reply feedbackList(Req r) {
        JsonArray list = new JsonArray();
        synchronized (feedback) {
            for (JsonObject entry : feedback) {
                list.add(entry.deepCopy());
            }
        }
        return Reply.ok(list);
    }

    /** The art styles ("art") or face styles ("face"): name, style_name and icon URL. */
    private Reply styleList(Req r, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement element : styles.getAsJsonArray(kind)) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject style = new JsonObject();
            style.addProperty("name", seed.get("name").getAsString());
            style.addProperty("style_name", seed.get("name").getAsString());
            style.addProperty("url", fileUrl(r, str(seed, "icon")));
            list.add(style);
        }
        JsonObject out = new JsonObject();
        out.add("style_list", list);
        return Reply.json(200, out);
    }

    /**
     * The photo in part "image" (or, without one, the photo sent earlier with the same md5) with
     * the style's effect, as JPEG. 454 when the part is not an image, 404 when neither is there.
     */
    private Reply stylize(Req r, String kind) throws IOException {
        String style = r.q("style");
        if (style == null || style.isEmpty()) {
            return Reply.status(400, "style is required");
        }
        BufferedImage photo;
        Req.Part image = r.part("image");
        if (image != null) {
            photo = Images.decode(image.data);
            if (photo == null) {
                return Reply.status(454, "not an image");
            }
            synchronized (photos) {
                photos.put(Seed.md5(image.data), photo);
            }
        } else {
            synchronized (photos) {
                photo = r.q("md5") == null ? null : photos.get(r.q("md5"));
            }
            if (photo == null) {
                return Reply.status(404, "unknown md5");
            }
        }
        String effect = null;
        for (JsonElement element : styles.getAsJsonArray(kind)) {
            JsonObject seed = element.getAsJsonObject();
            if (style.equals(seed.get("name").getAsString()) && !str(seed, "effect").isEmpty()) {
                effect = str(seed, "effect");
            }
        }
        return Reply.bytes("image/jpeg", Images.apply(photo, effect, style));
    }

    /** Keeps the image in part "file" and answers its URL (named by its format); anything but an image is refused. */
    private Reply upload(Req r) {
        Req.Part file = r.part("file");
        if (file == null || file.data.length == 0) {
            return json("error", "No file was sent", null);
        }
        String format = Images.decode(file.data) == null ? null : Images.format(file.data);
        if (format == null) {
            return json("error", "Only images can be uploaded", null);
        }
        String id;
        synchronized (uploads) {
            id = (nextUpload++) + ("png".equals(format) ? ".png" : "gif".equals(format) ? ".gif" : ".jpg");
            uploads.put(id, file.data);
        }
        return json("success", "", r.base + "/im/image/" + id);
    }

    private Reply uploaded(Req r) {
        String id = r.path.substring("/im/image/".length());
        byte[] data;
        synchronized (uploads) {
            data = uploads.get(id);
        }
        return data == null ? Reply.status(404, "no such image") : Reply.bytes(Seed.mimeOf(id), data);
    }

    /** The image uploaded at url (".../im/image/ID"), decoded, or null. */
    BufferedImage uploadedImage(String url) {
        int at = url.lastIndexOf("/im/image/");
        byte[] data;
        synchronized (uploads) {
            data = at < 0 ? null : uploads.get(url.substring(at + "/im/image/".length()));
        }
        return Images.decode(data);
    }

    /** The upload server's own envelope: message, toast and data.image_url. */
    private static Reply json(String message, String toast, String imageUrl) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        out.addProperty("toast", toast);
        if (imageUrl != null) {
            JsonObject data = new JsonObject();
            data.addProperty("image_url", imageUrl);
            out.add("data", data);
        }
        return Reply.json(200, out);
    }

    /**
     * {"cts":[{"ct":key,"cv":version}]}: each known key whose config is newer than the version the
     * app has goes into data.config_map; ret 1 for a body that is not such a request.
     */
    private Reply globalConfig(Req r) {
        JsonObject answer = new JsonObject();
        JsonObject configMap = new JsonObject();
        try {
            JsonArray cts = new JsonParser().parse(new String(r.body, Req.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("cts");
            for (JsonElement element : cts) {
                JsonObject ct = element.getAsJsonObject();
                String key = ct.get("ct").getAsString();
                long known = ct.has("cv") ? ct.get("cv").getAsLong() : 0;
                if (promo.has(key) && promo.getAsJsonObject(key).get("version").getAsLong() > known) {
                    JsonObject config = new JsonObject();
                    config.add("cd", promo.getAsJsonObject(key).get("cd").deepCopy());
                    configMap.add(key, config);
                }
            }
        } catch (RuntimeException e) {
            answer.addProperty("ret", 1);
            return Reply.json(200, answer);
        }
        answer.addProperty("ret", 0);
        JsonObject data = new JsonObject();
        data.add("config_map", configMap);
        answer.add("data", data);
        return Reply.json(200, answer);
    }

    /** The files under data/files, for every server. */
    Reply seedFile(Req r) throws IOException {
        String name = r.path.substring("/files/".length());
        byte[] data = Seed.file(name);
        return data == null ? Reply.status(404, "no such file") : Reply.bytes(Seed.mimeOf(name), data);
    }

    private void addFile(JsonObject out, Req r, JsonObject seed, String key, String urlKey, String md5Key)
            throws IOException {
        String name = str(seed, key);
        byte[] data = Seed.file(name);
        if (data != null) {
            out.addProperty(urlKey, fileUrl(r, name));
            out.addProperty(md5Key, Seed.md5(data));
        }
    }

    private String stickerFile(String path) {
        for (JsonElement element : files.getAsJsonArray("files")) {
            JsonObject seed = element.getAsJsonObject();
            if (seed.get("path").getAsString().equals(path)) {
                return str(seed, "file");
            }
        }
        return null;
    }

    private static String fileUrl(Req r, String name) {
        return name.isEmpty() ? "" : r.base + "/files/" + name;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement e : values) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
