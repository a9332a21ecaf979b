// Stand-in for the site's WordPress "JSON API" (the /chronos/?json=<method> endpoints, a post's own
// address with ?json=1 and the /chronos/lista-horarios/ schedule list). Every answer is computed
// from the query over the data in stubs/data: schedules from the Firebase seed (firebase.json, node
// "horarios"), categories and places from wordpress.json. Comments sent with submit_comment are
// kept in memory.
// wordpress.json: "categorias" [{id, title, parent (0 for a province), description, horarios: ids of
// the schedules placed in it}] and "lugares" (place posts, with their custom fields).
package stubserver;

import java.net.URI;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WordPress {
    /** The site's custom fields: returned at the top level of a post, as "include" allows. */
    private static final Set<String> CUSTOM = new HashSet<>(Arrays.asList("mapa", "noticias", "tarifa",
            "tarifa_dolares", "complementario", "mapaLugar", "facebook", "telefono", "rutas"));
    private static final Pattern ENTITY = Pattern.compile("&#(\\d+);");

    private final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    private final Map<Integer, String> types = new HashMap<>();
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> postCategories = new HashMap<>();
    private final Map<Integer, JSONArray> comments = new HashMap<>();
    private int lastCommentId;

    WordPress(JSONObject firebase, JSONObject site) throws JSONException {
        JSONObject schedules = firebase.getJSONObject("horarios");
        for (Iterator<String> it = schedules.keys(); it.hasNext(); ) {
            add(schedules.getJSONObject(it.next()), "horarios");
        }
        JSONArray places = site.getJSONArray("lugares");
        for (int i = 0; i < places.length(); i++) {
            add(places.getJSONObject(i), "lugares");
        }
        JSONArray cats = site.getJSONArray("categorias");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            categories.put(cat.getInt("id"), cat);
            JSONArray ids = cat.getJSONArray("horarios");
            for (int j = 0; j < ids.length(); j++) {
                List<Integer> list = postCategories.get(ids.getInt(j));
                if (list == null) {
                    postCategories.put(ids.getInt(j), list = new ArrayList<>());
                }
                list.add(cat.getInt("id"));
            }
        }
    }

    private void add(JSONObject post, String type) throws JSONException {
        posts.put(post.getInt("id"), post);
        types.put(post.getInt("id"), type);
    }

    /** The answer to {@code ?json=<method>} with the request's parameters. */
    synchronized JSONObject answer(String method, Map<String, String> q) throws JSONException {
        String type = q.get("post_type");
        switch (method) {
            case "get_recent_posts":
                return page(find(type, null, null), q);
            case "get_category_posts": {
                JSONObject cat = categories.get(number(q.get("category_id"), -1));
                if (cat == null) {
                    return error("Not found.");
                }
                JSONObject result = page(find(type, descendants(cat.getInt("id")), null), q);
                return result.put("category", category(cat));
            }
            case "get_category_index": {
                JSONArray list = new JSONArray();
                for (JSONObject cat : categories.values()) {
                    if (!q.containsKey("parent") || cat.getInt("parent") == number(q.get("parent"), -1)) {
                        list.put(category(cat));
                    }
                }
                return ok().put("count", list.length()).put("categories", list);
            }
            case "get_post": {
                int id = number(q.containsKey("post_id") ? q.get("post_id") : q.get("id"), -1);
                if (!posts.containsKey(id) || type != null && !type.equals(types.get(id))) {
                    return error("Not found.");
                }
                return ok().put("post", post(id, q.get("include")));
            }
            case "get_search_results": {
                List<String> words = new ArrayList<>();
                for (String word : plain(q.get("search") == null ? "" : q.get("search")).split("[+\\s]+")) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
                if (words.isEmpty()) {
                    return error("Include 'search' var in your request.");
                }
                return page(find(type, null, words), q);
            }
            case "submit_comment":
                return comment(q);
            default:
                return error("Unknown method '" + method + "'.");
        }
    }

    /** The answer to {@code ?json=1} on a post's own address: the post as get_post gives it, or
     *  null when no post lives at the path. */
    synchronized JSONObject permalink(String path, String include) throws JSONException {
        for (int id : posts.keySet()) {
            JSONObject post = post(id, include);
            if (URI.create(post.getString("url")).getPath().replaceAll("/+$", "").equals(path)) {
                return ok().put("post", post);
            }
        }
        return null;
    }

    /** The full schedule list behind the app's search_url. */
    synchronized JSONObject scheduleList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int id : find("horarios", null, null)) {
            list.put(new JSONObject().put("post_id", id).put("titulo", posts.get(id).getString("title")));
        }
        return ok().put("horarios", list);
    }

    /** Ids of the posts of a type (null: any) in one of the categories (null: any) whose title or
     *  text holds every word (null: no search), newest first as WordPress orders them. */
    private List<Integer> find(String type, Set<Integer> cats, List<String> words) throws JSONException {
        List<Integer> found = new ArrayList<>();
        for (int id : posts.keySet()) {
            if (type != null && !type.equals(types.get(id))
                    || cats != null && Collections.disjoint(cats, categoriesOf(id))) {
                continue;
            }
            if (words != null) {
                JSONObject p = posts.get(id);
                String text = plain(p.getString("title") + " " + p.optString("content").replaceAll("<[^>]*>", " "));
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (!all) {
                    continue;
                }
            }
            found.add(id);
        }
        Collections.sort(found, (a, b) -> {
            int byDate = posts.get(b).optString("modified").compareTo(posts.get(a).optString("modified"));
            return byDate != 0 ? byDate : b - a;
        });
        return found;
    }

    private JSONObject page(List<Integer> ids, Map<String, String> q) throws JSONException {
        int count = number(q.get("count"), 10);
        if (count <= 0) {
            count = Math.max(1, ids.size());
        }
        int from = Math.min(ids.size(), (Math.max(1, number(q.get("page"), 1)) - 1) * count);
        List<Integer> shown = ids.subList(from, Math.min(ids.size(), from + count));
        JSONArray list = new JSONArray();
        for (int id : shown) {
            list.put(post(id, q.get("include")));
        }
        return ok().put("count", shown.size()).put("count_total", ids.size())
                .put("pages", (ids.size() + count - 1) / count).put("posts", list);
    }

    private JSONObject post(int id, String include) throws JSONException {
        JSONObject raw = posts.get(id);
        String title = raw.getString("title");
        String slug = slug(title);
        String content = raw.optString("content");
        String text = content.replaceAll("<[^>]*>", " ").trim().replaceAll("\\s+", " ");
        // The excerpt is cut at 150 characters, where WordPress cuts automatic excerpts at 55
        // words, and date repeats modified, where WordPress keeps the publication date apart.
        JSONObject o = new JSONObject()
                .put("id", id)
                .put("type", types.get(id))
                .put("slug", slug)
                .put("url", raw.optString("url", "http://schedules.example/chronos/" + types.get(id) + "/" + slug + "/"))
                .put("status", "publish")
                .put("title", title)
                .put("title_plain", decode(title))
                .put("content", content)
                .put("excerpt", "<p>" + (text.length() > 150 ? text.substring(0, 150) + " [&hellip;]" : text) + "</p>")
                .put("date", raw.optString("modified"))
                .put("modified", raw.optString("modified"));
        JSONArray cats = new JSONArray();
        for (int cat : categoriesOf(id)) {
            cats.put(category(categories.get(cat)));
        }
        // Tags are always an empty array here, where the JSON API lists the post's own tags.
        o.put("categories", cats).put("tags", new JSONArray());
        JSONObject a = raw.optJSONObject("author");
        if (a != null) {
            o.put("author", new JSONObject().put("id", a.getInt("id")).put("slug", slug(a.getString("name")))
                    .put("name", a.getString("name")).put("nickname", a.getString("name"))
                    .put("url", "").put("description", a.optString("description")));
        }
        JSONArray postComments = comments.containsKey(id) ? comments.get(id) : new JSONArray();
        // Attachments are always empty and comment_status is always open, where the JSON API
        // reports the post's own.
        o.put("comments", postComments).put("attachments", new JSONArray())
                .put("comment_count", postComments.length()).put("comment_status", "open");
        if (raw.has("picture")) {
            o.put("thumbnail", raw.getString("picture"));
        }
        for (String field : CUSTOM) {
            if (raw.has(field)) {
                o.put(field, raw.get(field));
            }
        }
        if (include != null) {
            Set<String> wanted = new HashSet<>(Arrays.asList(include.split(",")));
            JSONArray names = o.names();
            for (int i = 0; i < names.length(); i++) {
                if (!wanted.contains(names.getString(i))) {
                    o.remove(names.getString(i));
                }
            }
        }
        JSONObject map = raw.optJSONObject("mapa");
        if (map != null && o.has("mapa")) { // the seed keeps lat and lng as strings; the site sends numbers
            o.put("mapa", new JSONObject().put("address", map.optString("address"))
                    .put("lat", map.getDouble("lat")).put("lng", map.getDouble("lng")));
        }
        return o;
    }

    private JSONObject comment(Map<String, String> q) throws JSONException {
        int postId = number(q.get("post_id"), -1);
        if (!posts.containsKey(postId)) {
            return error(q.containsKey("post_id") ? "Post not found." : "Missing 'post_id' parameter.");
        }
        String name = q.get("name"), email = q.get("email"), content = q.get("content");
        if (name == null || name.isEmpty() || email == null || email.isEmpty() || content == null || content.isEmpty()) {
            return error("Please include all required arguments (name, email, content).");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("America/Costa_Rica"));
        JSONObject c = new JSONObject()
                .put("id", ++lastCommentId)
                .put("name", name)
                .put("url", "")
                .put("date", format.format(new Date()))
                .put("content", "<p>" + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>")
                .put("parent", number(q.get("parent"), 0));
        if (!comments.containsKey(postId)) {
            comments.put(postId, new JSONArray());
        }
        comments.get(postId).put(c);
        JSONObject answer = ok().put("post_id", postId);
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String key = it.next();
            answer.put(key, c.get(key));
        }
        return answer;
    }

    private JSONObject category(JSONObject cat) throws JSONException {
        int id = cat.getInt("id");
        return new JSONObject().put("id", id).put("slug", slug(cat.getString("title")))
                .put("title", cat.getString("title")).put("description", cat.optString("description"))
                .put("parent", cat.getInt("parent")).put("post_count", find(null, descendants(id), null).size());
    }

    private Set<Integer> descendants(int id) throws JSONException {
        Set<Integer> set = new HashSet<>(Collections.singleton(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject cat : categories.values()) {
                grew |= set.contains(cat.getInt("parent")) && set.add(cat.getInt("id"));
            }
        }
        return set;
    }

    private List<Integer> categoriesOf(int id) {
        List<Integer> cats = postCategories.get(id);
        return cats == null ? Collections.<Integer>emptyList() : cats;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", message);
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Numeric character references (such as {@code &#8211;}) replaced by their characters. */
    private static String decode(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
        }
        return m.appendTail(out).toString().replace("&amp;", "&");
    }

    /** Lower case without accents, for matching. */
    private static String plain(String s) {
        return Normalizer.normalize(decode(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String slug(String title) {
        return plain(title).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
