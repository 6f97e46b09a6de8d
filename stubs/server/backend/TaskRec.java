// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A published task. type: "1" share (转发), "2" vote (微任务), "3" click (悬赏点击), "4" film review,
 * "5" short video, "6" likes (集赞). Participations are {@link OrderRec}s.
 */
public class TaskRec extends Rec {
	/** status values (TaskListModel.taskStatus, as MyPublishListActivity/TaskListAdapter2 read them). */
	public static final String PENDING = "0";
	public static final String RUNNING = "10";
	public static final String PAUSED = "11";
	public static final String ENDED = "100";
	public static final String REFUSED = "-1";

	/** Publisher's uid. */
	public int uid;
	public String name = "";
	public String type = "";
	public String shareChannel = "1";
	/** task_info: what to do (TaskListModel taskDetail / taskInfo). */
	public String info = "";
	/** task_desc (TaskListModel taskDetailInfo). */
	public String desc = "";
	/** "yyyy-MM-dd" (Store.normDate) or "" (no limit). */
	public String startTime = "";
	public String endTime = "";
	/** Award per completion (task_price). */
	public BigDecimal price = BigDecimal.ZERO;
	/** Completions wanted (task_sharecount). */
	public int count;
	/** task_media: the link or video the task is about. */
	public String media = "";
	public String shareLink = "";
	public String shareText = "";
	/** task_picture: material pictures (paths or URLs). */
	public List<String> pictures = new ArrayList<String>();
	/** task_example: example screenshots. */
	public List<String> examples = new ArrayList<String>();
	public List<String> tags = new ArrayList<String>();
	public String status = RUNNING;
	/** Publication time, millis. */
	public long releaseTime;
	public int hot;
	/** Vote task options as sent (votetype, followgzh, votetag, votelimit, needip). */
	public Map<String, String> vote = new LinkedHashMap<String, String>();
	/** Short-video ads as sent (second, text, imgurl, advlink). */
	public List<Map<String, String>> adv = new ArrayList<Map<String, String>>();
	/** Removed by its publisher (/task/info/deletetask); kept for the orders and awards that name it. */
	public boolean deleted;
	/** The steps of a download / sign-up micro task (/task/publish/apppublishstep), in order. */
	public List<String> steps = new ArrayList<String>();

	/** price x count. */
	public BigDecimal total() {
		return price.multiply(BigDecimal.valueOf(count));
	}

	/** Status RUNNING, started (startTime <= today) and not past endTime (blank = no limit). */
	public boolean running(Store s) {
		LocalDate today = LocalDate.now(s.clock);
		LocalDate start = Store.day(startTime);
		LocalDate end = Store.day(endTime);
		return RUNNING.equals(status)
				&& (start == null || !start.isAfter(today))
				&& (end == null || !end.isBefore(today));
	}

	/** Orders of this task that hold a slot (every order not refused). */
	public int taken(Store s) {
		return s.orders.count(o -> o.tid == id && !OrderRec.REFUSED.equals(o.status));
	}

	/** The viewer's order of this task, or null (also for a guest). */
	public OrderRec orderOf(Store s, UserRec viewer) {
		if (viewer == null) {
			return null;
		}
		return s.orders.last(o -> o.tid == id && o.uid == viewer.id);
	}

	/** Running, a slot left, not the publisher's own task and not joined yet by the viewer. */
	public boolean canJoin(Store s, UserRec viewer) {
		if (!running(s) || taken(s) >= count) {
			return false;
		}
		if (viewer == null) {
			return true;
		}
		return viewer.id != uid && orderOf(s, viewer) == null;
	}
}
