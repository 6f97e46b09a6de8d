// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Publishing: the balance the publish screens check (/task/info/fortune), publishing a task
 * (/task/publish/apppublish: debits price x count, the task then runs and is listed), the steps of
 * a download/sign-up micro task (/task/publish/apppublishstep), the micro task's areas
 * (/task/Tags/getallcity) and price tiers (/task/info/getvotetaskprice), and posting a scene
 * (/document/action/publish, with the provinces of /province/info/getprovincelist).
 */
public class PublishApi implements Api {
	/** The area choices the micro task screen names itself around the operator's cities. */
	static final String ALL_AREAS = "全国";
	static final String OTHER_AREA = "其他";
	/** PublishDocumentActivity counts only this code as published. */
	static final int DOCUMENT_PUBLISHED = 1001;

	@Override
	public void register(Router r, Store s) {
		// uid, scode -> items {balance, coupons}.
		r.add("/task/info/fortune", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("balance", Store.money(u.balance));
			items.put("coupons", Store.money(u.coupons));
			return Reply.ok(items);
		});

		r.add("/task/publish/apppublish", q -> publishTask(s, q));

		// uid, scode, tid, task_step (JSON array of texts) -> the steps of the publisher's task.
		r.add("/task/publish/apppublishstep", q -> {
			UserRec u = q.user();
			TaskRec t = s.tasks.get(q.param("tid").trim());
			if (t == null || t.uid != u.id || t.deleted) {
				throw ApiError.failed("任务不存在");
			}
			List<String> steps = new ArrayList<String>();
			try {
				JsonElement e = JsonParser.parseString(q.param("task_step"));
				if (e.isJsonArray()) {
					for (JsonElement step : e.getAsJsonArray()) {
						String text = step.isJsonPrimitive() ? step.getAsString().trim() : "";
						if (!text.isEmpty()) {
							steps.add(text);
						}
					}
				}
			} catch (RuntimeException e) {
				throw ApiError.failed("任务步骤格式错误");
			}
			if (steps.isEmpty()) {
				throw ApiError.failed("请填写任务步骤");
			}
			t.steps = steps;
			return Reply.ok("", "提交成功");
		});

		// [{area}]: every area, the operator's cities, then a free choice.
		r.add("/task/Tags/getallcity", q -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Set<String> areas = new LinkedHashSet<String>();
			areas.add(ALL_AREAS);
			areas.addAll(s.config.cities);
			areas.add(OTHER_AREA);
			for (String a : areas) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("area", a);
				items.add(m);
			}
			return Reply.ok(items);
		});

		// [{price, limit, desc}] (VoteTaskLimitModel): the seed's "voteTaskPrices" if any.
		r.add("/task/info/getvotetaskprice", q -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			JsonElement tiers = s.seed.get("voteTaskPrices");
			if (tiers != null && tiers.isJsonArray()) {
				for (JsonElement e : (JsonArray) tiers) {
					JsonObject o = e.getAsJsonObject();
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					for (String key : new String[] { "price", "limit", "desc" }) {
						m.put(key, o.has(key) ? o.get(key).getAsString() : "");
					}
					items.add(m);
				}
			}
			return Reply.ok(items);
		});

		// [{provid, provname, documentnum}]: the operator's provinces with their scene counts.
		r.add("/province/info/getprovincelist", q -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Config.Province p : s.config.provinces) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("provid", p.provid);
				m.put("provname", p.provname);
				m.put("documentnum", String.valueOf(s.documents.count(d -> !d.deleted && p.provid.equals(d.provid))));
				items.add(m);
			}
			return Reply.ok(items);
		});

		r.add("/document/action/publish", q -> publishDocument(s, q));
	}

	/**
	 * The publish screens' form: task_name, task_type ("1".."6"), task_sharechannel, task_info,
	 * task_desc, task_starttime/task_endtime, task_price, task_sharecount, task_media,
	 * task_share_link, task_picture/task_example (comma-joined URLs), task_tags (" a b" or "a,b");
	 * vote tasks also votetype, followgzh, votetag, votelimit, needip; short videos adv_second,
	 * adv_text, adv_imglink, adv_advlink. Cost = price x count, from coupons first for a micro task
	 * (the screen counts them with the balance), else from the balance. -> items {tid}.
	 */
	static Reply publishTask(Store s, Request q) {
		UserRec u = q.user();
		String name = q.param("task_name").trim();
		if (name.isEmpty()) {
			throw ApiError.failed("请填写标题");
		}
		String type = q.param("task_type").trim();
		if (!type.matches("[1-6]")) {
			throw ApiError.failed("任务类型错误");
		}
		BigDecimal price = q.decimal("task_price", BigDecimal.ZERO);
		if (price.signum() <= 0) {
			throw ApiError.failed("任务奖励必须大于0");
		}
		int count = q.intParam("task_sharecount", 0);
		if (count <= 0) {
			throw ApiError.failed("任务数量必须大于0");
		}
		LocalDate today = LocalDate.now(s.clock);
		LocalDate start = q.param("task_starttime").trim().isEmpty() ? today : Store.day(q.param("task_starttime"));
		LocalDate end = Store.day(q.param("task_endtime"));
		if (start == null || end == null) {
			throw ApiError.failed("请填写截止时间");
		}
		if (end.isBefore(today) || end.isBefore(start)) {
			throw ApiError.failed("截止时间不能早于开始时间或今天");
		}

		BigDecimal total = price.multiply(BigDecimal.valueOf(count));
		BigDecimal fromCoupons = "2".equals(type) ? u.coupons.min(total) : BigDecimal.ZERO;
		BigDecimal fromBalance = total.subtract(fromCoupons);
		if (u.balance.compareTo(fromBalance) < 0) {
			throw ApiError.failed("您的曝光币数不够，不能发布任务");
		}

		TaskRec t = new TaskRec();
		t.uid = u.id;
		t.name = name;
		t.type = type;
		t.shareChannel = q.param("task_sharechannel", "1");
		t.info = q.param("task_info");
		t.desc = q.param("task_desc");
		t.startTime = start.toString();
		t.endTime = end.toString();
		t.price = price;
		t.count = count;
		t.media = q.param("task_media").trim();
		t.shareLink = q.param("task_share_link").trim();
		t.pictures = urls(q, q.param("task_picture"));
		t.examples = urls(q, q.param("task_example"));
		t.tags = new ArrayList<String>(split(q.param("task_tags"), "[\\s,，]+"));
		t.status = TaskRec.RUNNING;
		t.releaseTime = s.now();
		for (String key : new String[] { "votetype", "followgzh", "votetag", "votelimit", "needip" }) {
			if (q.has(key)) {
				t.vote.put(key, q.param(key));
			}
		}
		if (q.has("adv_second") || q.has("adv_text") || q.has("adv_imglink") || q.has("adv_advlink")) {
			Map<String, String> adv = new LinkedHashMap<String, String>();
			adv.put("second", q.param("adv_second"));
			adv.put("text", q.param("adv_text"));
			adv.put("imgurl", local(q, q.param("adv_imglink").trim()));
			adv.put("advlink", q.param("adv_advlink").trim());
			t.adv.add(adv);
		}
		s.tasks.add(t);

		u.coupons = u.coupons.subtract(fromCoupons);
		if (fromBalance.signum() > 0) {
			s.debit(u, fromBalance, "publish", u.uname, "发布任务：" + name);
		}
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		items.put("tid", String.valueOf(t.id));
		return Reply.ok(items, "发布成功");
	}

	/**
	 * PublishDocumentActivity's post: sendtype, content, tags ("#a#,#b#"), title, province, provid,
	 * lng, lat, cityname, region, addresstitle, address, postuid, htmlcontent, picjson (comma-joined
	 * URLs). Text or a picture and a known province are needed. Published = code 1001 with data
	 * {docid}; since 1001 is also the usual "log in again" code, a session failure answers code 1.
	 */
	static Reply publishDocument(Store s, Request q) {
		UserRec u;
		try {
			u = q.user();
		} catch (ApiError e) {
			throw ApiError.failed(e.getMessage());
		}
		String content = q.param("content").trim();
		List<String> pics = urls(q, q.param("picjson"));
		if (content.isEmpty() && pics.isEmpty()) {
			throw ApiError.failed("请选择图片或填写文字内容");
		}
		String provid = q.param("provid").trim();
		Config.Province province = null;
		for (Config.Province p : s.config.provinces) {
			if (p.provid.equals(provid)) {
				province = p;
			}
		}
		if (province == null) {
			throw ApiError.failed("请选择匿名动态发布到哪里！");
		}
		DocumentRec d = new DocumentRec();
		d.uid = u.id;
		d.sendtype = q.param("sendtype");
		d.title = q.param("title");
		d.content = content;
		d.htmlcontent = q.param("htmlcontent");
		d.tags = String.join(",", split(q.param("tags"), ","));
		d.provid = province.provid;
		d.cityname = q.param("cityname");
		d.lat = q.param("lat");
		d.lng = q.param("lng");
		d.pics = pics;
		d.createTime = s.now();
		d.updateTime = d.createTime;
		s.documents.add(d);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("docid", String.valueOf(d.id));
		return Reply.fail(DOCUMENT_PUBLISHED, "发布成功").with("data", data);
	}

	/** The non-empty, trimmed parts of text, each once, in order. */
	static Set<String> split(String text, String separators) {
		Set<String> out = new LinkedHashSet<String>();
		for (String part : text.split(separators)) {
			if (!part.trim().isEmpty()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	/** Comma-joined URLs; this server's own are kept as paths (they then follow its address). */
	static List<String> urls(Request q, String csv) {
		List<String> out = new ArrayList<String>();
		for (String url : csv.split(",")) {
			if (!url.trim().isEmpty()) {
				out.add(local(q, url.trim()));
			}
		}
		return out;
	}

	static String local(Request q, String url) {
		return url.startsWith(q.base() + "/") ? url.substring(q.base().length()) : url;
	}
}
