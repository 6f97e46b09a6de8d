// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * A message to one user. kind is the tab of MyNewsActivity and of /user/Message/count:
 * "system", "task" or "reply". type is what NewsModel.type tells the app on a tap: "0" a notice
 * (shown in a dialog), "10" a reply to a scene (opens the document taskId), anything else a task
 * (opens taskId of taskType). status 0 = unread, 1 = read.
 */
public class MessageRec extends Rec {
	public static final String SYSTEM = "system";
	public static final String TASK = "task";
	public static final String REPLY = "reply";

	public int touid;
	public int fromUid;
	public String fromName = "";
	public String kind = SYSTEM;
	public String type = "0";
	public String title = "";
	public String content = "";
	public String taskId = "";
	public String taskType = "";
	public String shareChannel = "";
	public String pic = "";
	public String mark = "";
	public int status;
	public boolean deleted;
	public long sendTime;
}
