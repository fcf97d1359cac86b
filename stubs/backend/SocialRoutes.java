// Part of the backend stand-in (the app's servers, which no run may reach): the social API (sessions, users, posts, feeds, follows, likes, messages) and the video upload service.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A login opens a session (cookie "sessionid", scoped to the social server's path) and creates the
 * user of that platform account on first use. Calls that act for a user answer 401 without a
 * session. Feeds list posts newest first and page with min_cursor (the smallest post id sent).
 */
final class SocialRoutes {
    private static final String SESSION = "sessionid";
    private static final int PAGE = 20;

    private static final class User {
        long id;
        String name;
        String avatar;
        String desc = "";
        String platform = "";
        String platformUid = "";
    }

    private static final class Post {
        long id;
        long userId;
        String type;
        String title = "";
        String content = "";
        long createTime;
        JsonArray images = new JsonArray();
        JsonObject cover;
        JsonObject video;
        int reads;
        int shares;
        final Set<Long> likes = new HashSet<Long>();
    }

    private static final class Msg {
        long id;
        String type;
        long from;
        long postId;
        long createTime;
        boolean read;
    }

    private final ContentRoutes content;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<String, Long> accounts = new HashMap<String, Long>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    /** who follows whom: follower → the users followed. */
    private final Map<Long, Set<Long>> following = new HashMap<Long, Set<Long>>();
    private final TreeMap<Long, Post> posts = new TreeMap<Long, Post>(Collections.reverseOrder());
    private final Map<Long, List<Msg>> messages = new HashMap<Long, List<Msg>>();
    /** Video ids handed out; the bytes once uploaded (null before). */
    private final Map<String, byte[]> videos = new HashMap<String, byte[]>();
    private long nextUser;
    private long nextPost;
    private long nextMsg = 1;
    private long nextVideo = 1;

    SocialRoutes(ContentRoutes content) throws IOException {
        this.content = content;
        JsonObject seed = Seed.json("social.json");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("user_id").getAsLong();
            u.name = o.get("name").getAsString();
            u.avatar = "/files/" + o.get("avatar").getAsString();
            u.desc = o.get("desc").getAsString();
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            follows(pair.get(0).getAsLong()).add(pair.get(1).getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsLong();
            p.userId = o.get("user_id").getAsLong();
            p.content = o.get("content").getAsString();
            p.createTime = now - o.get("age_seconds").getAsLong();
            for (JsonElement image : o.getAsJsonArray("images")) {
                String name = image.getAsString();
                p.images.add(image("/files/" + name, Images.decode(Seed.file(name))));
            }
            p.type = p.images.size() > 1 ? "multi_pic" : "single_pic";
            p.cover = p.images.get(0).getAsJsonObject();
            for (JsonElement liker : o.getAsJsonArray("liked_by")) {
                p.likes.add(liker.getAsLong());
            }
            posts.put(p.id, p);
            nextPost = Math.max(nextPost, p.id + 1);
        }
    }

    void register(BackendServer server) {
        server.route("POST", "/passport/auth/login/", this::login);
        server.route("GET", "/2/user/info/", this::userInfo);
        server.route("GET", "/2/user/logout/", this::logout);
        server.route("GET", "/eyeu/video/auth_key/", this::authKey);
        server.route("GET", "/eyeu/feed/discovery/", this::discoveryFeed);
        server.route("GET", "/eyeu/feed/follow/", this::followFeed);
        server.route("GET", "/eyeu/feed/self/", this::selfFeed);
        server.route("GET", "/eyeu/user/home/", this::userHome);
        server.route("GET", "/eyeu/detail/post/", this::detail);
        server.route("GET", "/eyeu/detail/video/", this::detail);
        server.route("GET", "/eyeu/test/clear/", this::clear);
        server.route("POST", "/eyeu/dongtai/delete/", this::delete);
        server.route("POST", "/eyeu/relation/action/follow/", r -> follow(r, true));
        server.route("POST", "/eyeu/relation/action/unfollow/", r -> follow(r, false));
        server.route("GET", "/eyeu/relation/list/following/", r -> relationList(r, true));
        server.route("GET", "/eyeu/relation/list/fans/", r -> relationList(r, false));
        server.route("POST", "/eyeu/dongtai/action/like/", r -> like(r, true));
        server.route("POST", "/eyeu/dongtai/action/cancellike/", r -> like(r, false));
        server.route("GET", "/eyeu/msg/count/", this::msgCount);
        server.route("GET", "/eyeu/msg/list/", this::msgList);
        server.route("POST", "/eyeu/counter/action/incr/", this::counter);
        server.route("POST", "/eyeu/publish/post/", this::publishPost);
        server.route("POST", "/eyeu/publish/video/", this::publishVideo);
        server.route("GET", "/im/video/get_upload_url/", this::videoUploadUrl);
        server.route("GET", "/im/video/get_play_url/", this::videoPlayUrl);
        server.prefix("POST", "/im/video/upload/", this::videoUpload);
        server.prefix("PUT", "/im/video/upload/", this::videoUpload);
        server.prefix("GET", "/im/video/play/", this::videoPlay);
    }

    private static Reply noSession() {
        return Reply.fail(401, 1005, "session_expired", "Please log in");
    }

    /** The user of the request's session, or null. */
    private User viewer(Req r) {
        String sid = r.cookie(SESSION);
        Long id = sid == null ? null : sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    /**
     * Form platform, platform_app_id, access_token, access_token_secret, expires_in. The account
     * is the platform and its token (or, without one, the secret); the first login creates its user.
     */
    private synchronized Reply login(Req r) {
        String platform = r.f("platform");
        String token = r.f("access_token");
        if (token == null || token.isEmpty()) {
            token = r.f("access_token_secret");
        }
        if (platform == null || platform.isEmpty() || token == null || token.isEmpty()) {
            return Reply.fail(200, 1, "error", "Login failed");
        }
        String uid = Seed.md5(token.getBytes(Req.UTF_8)).substring(0, 12);
        Long id = accounts.get(platform + ":" + uid);
        User user;
        if (id == null) {
            user = new User();
            user.id = nextUser++;
            user.name = platform + " user " + user.id;
            user.avatar = "/files/avatar_new.png";
            user.platform = platform;
            user.platformUid = uid;
            users.put(user.id, user);
            accounts.put(platform + ":" + uid, user.id);
        } else {
            user = users.get(id);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String sid = Seed.md5(bytes);
        sessions.put(sid, user.id);
        return Reply.ok(userInfoJson(r, user, r.f("expires_in")))
                .header("Set-Cookie", SESSION + "=" + sid + "; Path=/" + r.host + "/; HttpOnly");
    }

    private synchronized Reply userInfo(Req r) {
        User viewer = viewer(r);
        return viewer == null ? noSession() : Reply.ok(userInfoJson(r, viewer, null));
    }

    private synchronized Reply logout(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        sessions.remove(r.cookie(SESSION));
        return Reply.ok(null).header("Set-Cookie", SESSION + "=; Path=/" + r.host + "/; Max-Age=0");
    }

    private synchronized Reply authKey(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("auth_key", Seed.md5((r.cookie(SESSION) + ":video").getBytes(Req.UTF_8)));
        return Reply.ok(data);
    }

    private synchronized Reply discoveryFeed(Req r) {
        return Reply.ok(page(r, new ArrayList<Post>(posts.values()), viewer(r)));
    }

    /** The posts of the users the viewer follows. */
    private synchronized Reply followFeed(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (follows(viewer.id).contains(p.userId)) {
                list.add(p);
            }
        }
        return Reply.ok(page(r, list, viewer));
    }

    private synchronized Reply selfFeed(Req r) {
        long owner = r.qLong("profile_user_id", -1);
        if (!users.containsKey(owner)) {
            return Reply.fail(200, 2, "error", "No such user");
        }
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.userId == owner) {
                list.add(p);
            }
        }
        return Reply.ok(page(r, list, viewer(r)));
    }

    private synchronized Reply userHome(Req r) {
        User user = users.get(r.qLong("user_id", -1));
        if (user == null) {
            return Reply.fail(200, 2, "error", "No such user");
        }
        JsonObject data = new JsonObject();
        data.add("user", userJson(r, user, viewer(r)));
        return Reply.ok(data);
    }

    private synchronized Reply detail(Req r) {
        Post p = posts.get(r.qLong("dongtai_id", -1));
        boolean video = r.path.endsWith("/video/");
        if (p == null || video != "video".equals(p.type)) {
            return Reply.fail(200, 2, "error", "This post is gone");
        }
        JsonObject data = new JsonObject();
        data.add("dongtai", item(r, p, viewer(r)));
        return Reply.ok(data);
    }

    /** Empties the viewer's message history. */
    private synchronized Reply clear(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        messages.remove(viewer.id);
        return Reply.ok(null);
    }

    private synchronized Reply delete(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        Post p = posts.get(r.fLong("dongtai_id", -1));
        if (p == null || p.userId != viewer.id) {
            return Reply.fail(200, 3, "error", "Only your own posts can be deleted");
        }
        posts.remove(p.id);
        return Reply.ok(null);
    }

    /** Follows or unfollows to_user_id; a new follow tells the user with a "follow" message. */
    private synchronized Reply follow(Req r, boolean follow) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        long target = r.fLong("to_user_id", -1);
        if (!users.containsKey(target) || target == viewer.id) {
            return Reply.fail(200, 2, "error", "Cannot follow this user");
        }
        if (follow) {
            if (follows(viewer.id).add(target)) {
                message(target, "follow", viewer.id, 0);
            }
        } else {
            follows(viewer.id).remove(target);
        }
        return Reply.ok(relationJson(viewer.id, target));
    }

    /** The users user_id follows (following) or who follow user_id (fans); cursor is an offset. */
    private synchronized Reply relationList(Req r, boolean followingList) {
        long owner = r.qLong("user_id", -1);
        if (!users.containsKey(owner)) {
            return Reply.fail(200, 2, "error", "No such user");
        }
        List<Long> ids = new ArrayList<Long>();
        if (followingList) {
            ids.addAll(follows(owner));
        } else {
            for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
                if (e.getValue().contains(owner)) {
                    ids.add(e.getKey());
                }
            }
        }
        Collections.sort(ids);
        int from = (int) Math.max(0, r.qLong("cursor", 0));
        JsonArray list = new JsonArray();
        User viewer = viewer(r);
        for (int i = from; i < ids.size() && list.size() < PAGE; i++) {
            list.add(userJson(r, users.get(ids.get(i)), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("users", list);
        data.addProperty("cursor", from + list.size());
        data.addProperty("has_more", from + list.size() < ids.size() ? 1 : 0);
        return Reply.ok(data);
    }

    /** Likes or unlikes dongtai_id; a new like tells the post's owner with a "like" message. */
    private synchronized Reply like(Req r, boolean like) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        Post p = posts.get(r.fLong("dongtai_id", -1));
        if (p == null) {
            return Reply.fail(200, 2, "error", "This post is gone");
        }
        if (like) {
            if (p.likes.add(viewer.id) && p.userId != viewer.id) {
                message(p.userId, "like", viewer.id, p.id);
            }
        } else {
            p.likes.remove(viewer.id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("like_count", p.likes.size());
        return Reply.ok(data);
    }

    private synchronized Reply msgCount(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        int likes = 0;
        int follows = 0;
        for (Msg m : inbox(viewer.id)) {
            if (!m.read) {
                if ("like".equals(m.type)) {
                    likes++;
                } else {
                    follows++;
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("follow", follows);
        counts.addProperty("comment", 0);
        counts.addProperty("like", likes);
        JsonObject data = new JsonObject();
        data.add("counts", counts);
        data.addProperty("interval", 60);
        data.addProperty("total", likes + follows);
        return Reply.ok(data);
    }

    /** The viewer's messages of one tab, newest first, older than cursor (0: from the newest); they count as read. */
    private synchronized Reply msgList(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        String tab = r.q("tab");
        long cursor = r.qLong("cursor", 0);
        long count = Math.max(1, r.qLong("count", PAGE));
        List<Msg> matching = new ArrayList<Msg>();
        for (Msg m : inbox(viewer.id)) {
            if (m.type.equals(tab) && (cursor <= 0 || m.id < cursor)) {
                matching.add(m);
            }
        }
        JsonArray list = new JsonArray();
        long last = cursor;
        for (int i = 0; i < matching.size() && list.size() < count; i++) {
            Msg m = matching.get(i);
            m.read = true;
            list.add(msgJson(r, m, viewer));
            last = m.id;
        }
        JsonObject data = new JsonObject();
        data.add("msgs", list);
        data.addProperty("cursor", last);
        data.addProperty("has_more", matching.size() > list.size() ? 1 : 0);
        return Reply.ok(data);
    }

    /** A JSON body {"read":[ids],"share":[ids]} adds to the posts' read and share counts. */
    private synchronized Reply counter(Req r) {
        try {
            JsonObject body = new JsonParser().parse(new String(r.body, Req.UTF_8)).getAsJsonObject();
            for (String key : new String[]{"read", "share"}) {
                if (body.has(key)) {
                    for (JsonElement id : body.getAsJsonArray(key)) {
                        Post p = posts.get(id.getAsLong());
                        if (p != null && key.equals("read")) {
                            p.reads++;
                        } else if (p != null) {
                            p.shares++;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            return Reply.fail(200, 1, "error", "Bad request");
        }
        return Reply.ok(null);
    }

    /** content and image_uris (the uploaded images' URLs, comma separated) make a new post. */
    private synchronized Reply publishPost(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        String uris = r.f("image_uris");
        if (uris == null || uris.trim().isEmpty()) {
            return Reply.fail(200, 4, "error", "Pick a photo first");
        }
        Post p = newPost(viewer);
        p.content = r.f("content") == null ? "" : r.f("content");
        for (String uri : uris.split(",")) {
            String url = uri.trim();
            if (!url.isEmpty()) {
                p.images.add(image(url, content.uploadedImage(url)));
            }
        }
        p.type = p.images.size() > 1 ? "multi_pic" : "single_pic";
        p.cover = p.images.get(0).getAsJsonObject();
        return Reply.ok(feedItem(r, p, viewer));
    }

    /** title, cover_image_uri, video_id (uploaded through the video service) and video_type make a video post. */
    private synchronized Reply publishVideo(Req r) {
        User viewer = viewer(r);
        if (viewer == null) {
            return noSession();
        }
        String vid = r.f("video_id");
        byte[] data = vid == null ? null : videos.get(vid);
        if (data == null) {
            return Reply.fail(200, 4, "error", "The video was not uploaded");
        }
        Post p = newPost(viewer);
        p.type = "video";
        p.title = r.f("title") == null ? "" : r.f("title");
        String cover = r.f("cover_image_uri");
        if (cover != null && !cover.isEmpty()) {
            p.cover = image(cover, content.uploadedImage(cover));
        }
        p.video = new JsonObject();
        p.video.addProperty("vid", vid);
        p.video.addProperty("title", p.title);
        p.video.addProperty("size", data.length);
        p.video.addProperty("play_url", r.base + "/im/video/play/" + vid);
        return Reply.ok(feedItem(r, p, viewer));
    }

    private synchronized Reply videoUploadUrl(Req r) {
        String vid = "v" + (nextVideo++);
        videos.put(vid, null);
        JsonObject data = new JsonObject();
        data.addProperty("video_id", vid);
        data.addProperty("upload_url", r.base + "/im/video/upload/" + vid);
        return Reply.ok(data);
    }

    private synchronized Reply videoPlayUrl(Req r) {
        String vid = r.q("video_id");
        if (vid == null || videos.get(vid) == null) {
            return Reply.fail(200, 2, "error", "No such video");
        }
        JsonObject data = new JsonObject();
        data.addProperty("playUrl", r.base + "/im/video/play/" + vid);
        return Reply.ok(data);
    }

    /** The bytes of a video id handed out by get_upload_url: the raw body or its part "file"/"video". */
    private synchronized Reply videoUpload(Req r) {
        String vid = r.path.substring("/im/video/upload/".length());
        if (!videos.containsKey(vid)) {
            return Reply.status(404, "unknown video id");
        }
        Req.Part part = r.part("file") != null ? r.part("file") : r.part("video");
        byte[] data = part != null ? part.data : r.body;
        if (data.length == 0) {
            return Reply.status(400, "empty upload");
        }
        videos.put(vid, data);
        JsonObject out = new JsonObject();
        out.addProperty("message", "success");
        JsonObject info = new JsonObject();
        info.addProperty("poster_uri", vid);
        out.add("data", info);
        return Reply.json(200, out);
    }

    private synchronized Reply videoPlay(Req r) {
        byte[] data = videos.get(r.path.substring("/im/video/play/".length()));
        return data == null ? Reply.status(404, "no such video") : Reply.bytes("video/mp4", data);
    }

    // ---- helpers ----

    private Set<Long> follows(long userId) {
        Set<Long> set = following.get(userId);
        if (set == null) {
            set = new HashSet<Long>();
            following.put(userId, set);
        }
        return set;
    }

    private List<Msg> inbox(long userId) {
        List<Msg> list = messages.get(userId);
        if (list == null) {
            list = new ArrayList<Msg>();
            messages.put(userId, list);
        }
        return list;
    }

    private void message(long to, String type, long from, long postId) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.type = type;
        m.from = from;
        m.postId = postId;
        m.createTime = System.currentTimeMillis() / 1000;
        inbox(to).add(0, m);
    }

    private Post newPost(User owner) {
        Post p = new Post();
        p.id = nextPost++;
        p.userId = owner.id;
        p.createTime = System.currentTimeMillis() / 1000;
        posts.put(p.id, p);
        return p;
    }

    /** refresh_type 1: the newest page; 2: the page older than min_cursor. count defaults to 20. */
    private JsonObject page(Req r, List<Post> newestFirst, User viewer) {
        boolean more = "2".equals(r.q("refresh_type"));
        long minCursor = r.qLong("min_cursor", 0);
        long count = Math.max(1, r.qLong("count", PAGE));
        JsonArray list = new JsonArray();
        long last = minCursor;
        int remaining = 0;
        for (Post p : newestFirst) {
            if (more && minCursor > 0 && p.id >= minCursor) {
                continue;
            }
            if (list.size() < count) {
                list.add(item(r, p, viewer));
                last = p.id;
            } else {
                remaining++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("dongtai_list", list);
        data.addProperty("min_cursor", last);
        data.addProperty("has_more", remaining > 0 ? 1 : 0);
        return data;
    }

    /** A post as the feeds send it (FeedDetailItem). */
    private JsonObject item(Req r, Post p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("create_time", p.createTime);
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.addProperty("dongtai_type", p.type);
        User owner = users.get(p.userId);
        o.add("user", userJson(r, owner, viewer));
        JsonObject action = new JsonObject();
        action.addProperty("read_count", p.reads);
        action.addProperty("comment_count", 0);
        action.addProperty("like_count", p.likes.size());
        action.addProperty("liked", viewer != null && p.likes.contains(viewer.id) ? 1 : 0);
        action.addProperty("share_count", p.shares);
        o.add("action", action);
        o.add("images", absolute(r, p.images));
        if (p.cover != null) {
            o.add("cover_image", absoluteImage(r, p.cover));
        }
        if (p.video != null) {
            o.add("video", p.video);
        }
        o.add("relation", relationJson(viewer == null ? -1 : viewer.id, p.userId));
        return o;
    }

    /** A new post as the publish calls answer it (FeedItem). */
    private JsonObject feedItem(Req r, Post p, User owner) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("content", p.content);
        o.addProperty("creat_time", p.createTime);
        if (p.cover != null) {
            o.add("cover_image", absoluteImage(r, p.cover));
        }
        o.addProperty("like_count", 0);
        o.addProperty("comment_count", 0);
        o.add("user", userJson(r, owner, owner));
        o.addProperty("liked", 0);
        if (p.video != null) {
            JsonObject video = new JsonObject();
            video.addProperty("vid", p.video.get("vid").getAsString());
            video.addProperty("title", p.title);
            video.addProperty("size", p.video.get("size").getAsInt());
            video.addProperty("url", p.video.get("play_url").getAsString());
            o.add("video", video);
        }
        return o;
    }

    private JsonObject userJson(Req r, User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar_url", u.avatar.startsWith("/") ? r.base + u.avatar : u.avatar);
        o.addProperty("desc", u.desc);
        JsonObject rel = relationJson(viewer == null ? -1 : viewer.id, u.id);
        o.addProperty("is_following", rel.get("is_following").getAsInt());
        o.addProperty("is_followed", rel.get("is_followed").getAsInt());
        o.addProperty("followings_count", rel.get("following_count").getAsInt());
        o.addProperty("fans_count", rel.get("fans_count").getAsInt());
        return o;
    }

    /** GetUserInfoResponse: the user and the platform account it logged in with. */
    private JsonObject userInfoJson(Req r, User u, String expiresIn) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("screen_name", u.name);
        o.addProperty("name", u.name);
        o.addProperty("avartar_url", r.base + u.avatar);
        JsonArray connects = new JsonArray();
        if (!u.platform.isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty("platform", u.platform);
            c.addProperty("platform_uid", u.platformUid);
            c.addProperty("platform_screen_name", u.name);
            c.addProperty("user_id", String.valueOf(u.id));
            c.addProperty("profile_image_url", r.base + u.avatar);
            if (expiresIn != null) {
                c.addProperty("expire_time", expiresIn);
            }
            connects.add(c);
        }
        o.add("connects", connects);
        return o;
    }

    /** How viewer and user stand: is_following = viewer follows user; the counts are the user's. */
    private JsonObject relationJson(long viewer, long user) {
        int fans = 0;
        for (Set<Long> set : following.values()) {
            if (set.contains(user)) {
                fans++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_following", viewer > 0 && follows(viewer).contains(user) ? 1 : 0);
        o.addProperty("is_followed", viewer > 0 && follows(user).contains(viewer) ? 1 : 0);
        o.addProperty("following_count", follows(user).size());
        o.addProperty("fans_count", fans);
        return o;
    }

    private JsonObject msgJson(Req r, Msg m, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("type", m.type);
        o.addProperty("cursor", m.id);
        o.addProperty("create_time", m.createTime);
        User from = users.get(m.from);
        o.addProperty("body_text", "like".equals(m.type) ? "liked your post" : "followed you");
        Post p = posts.get(m.postId);
        if (p != null && p.cover != null) {
            o.addProperty("ref_image_url", absoluteImage(r, p.cover).get("url").getAsString());
            o.addProperty("open_url", "snssdk1138://detail?dongtai_id=" + p.id);
        }
        o.addProperty("style", "like".equals(m.type) ? 1 : 2);
        o.add("user", userJson(r, from, viewer));
        o.add("relation", relationJson(viewer.id, from.id));
        return o;
    }

    /** An Image; url is kept as given ("/files/..." is made absolute when sent). */
    private static JsonObject image(String url, BufferedImage decoded) {
        JsonObject o = new JsonObject();
        o.addProperty("uri", url.substring(url.lastIndexOf('/') + 1));
        o.addProperty("url", url);
        o.addProperty("width", decoded == null ? 0 : decoded.getWidth());
        o.addProperty("height", decoded == null ? 0 : decoded.getHeight());
        o.addProperty("format", url.toLowerCase().endsWith(".png") ? "png" : "jpeg");
        return o;
    }

    private static JsonArray absolute(Req r, JsonArray images) {
        JsonArray out = new JsonArray();
        for (JsonElement e : images) {
            out.add(absoluteImage(r, e.getAsJsonObject()));
        }
        return out;
    }

    private static JsonObject absoluteImage(Req r, JsonObject image) {
        String url = image.get("url").getAsString();
        if (!url.startsWith("/")) {
            return image;
        }
        JsonObject copy = image.deepCopy();
        copy.addProperty("url", r.base + url);
        return copy;
    }
}
