// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The news feed of FragmentNews / FragmentNewsPage (screens of another version that this version's
 * hall does not show): /task/Tags/getnewtaglist -> [{tagname}] (the seed's "newsTags"), and
 * /task/tags/listall {tag, keyword, page} -> NewsListModel rows of the seed's "news", newest
 * first, 10 a page; tag "推荐" (the first tab) or "" = every tag. A page with nothing on it is
 * code 1 "没有相应数据".
 */
public class NewsApi implements Api {

	@Override
	public void register(Router r, Store s) {
		r.add("/task/Tags/getnewtaglist", q -> {
			List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
			JsonElement e = s.seed.get("newsTags");
			if (e != null && e.isJsonArray()) {
				for (JsonElement name : e.getAsJsonArray()) {
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("tagname", name.getAsString());
					tags.add(m);
				}
			}
			return Reply.ok(tags);
		});

		r.add("/task/tags/listall", q -> {
			String tag = q.param("tag").trim();
			String keyword = q.param("keyword").trim();
			List<JsonObject> news = new ArrayList<JsonObject>();
			JsonElement e = s.seed.get("news");
			if (e != null && e.isJsonArray()) {
				for (JsonElement item : e.getAsJsonArray()) {
					JsonObject n = item.getAsJsonObject();
					boolean inTag = tag.isEmpty() || tag.equals("推荐") || tag.equals(text(n, "newsTag"));
					if (inTag && text(n, "newsTitle").contains(keyword)) {
						news.add(0, n);
					}
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JsonObject n : Api.page(news, q.page(), 10)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "newsId", "newsTitle", "newsSource", "newsDate", "newsMedia",
						"readNum", "newsShortdesc", "newsTag", "newsType", "sourceLink", "newsContent" }) {
					m.put(key, text(n, key));
				}
				List<String> pics = new ArrayList<String>();
				if (n.has("newsPic") && n.get("newsPic").isJsonArray()) {
					for (JsonElement p : n.getAsJsonArray("newsPic")) {
						pics.add(q.abs(p.getAsString()));
					}
				}
				m.put("newsPic", pics);
				rows.add(m);
			}
			if (rows.isEmpty()) {
				return Reply.fail(1, "没有相应数据", new ArrayList<Object>());
			}
			return Reply.ok(rows);
		});
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
