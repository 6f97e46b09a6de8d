// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.List;

/** An anonymous "scene" post (DocumentListModel / PublishDocumentActivity's fields). */
public class DocumentRec extends Rec {
	public int uid;
	public String sendtype = "";
	public String title = "";
	public String content = "";
	public String htmlcontent = "";
	/** "#a#,#b#" as sent. */
	public String tags = "";
	public String provid = "";
	public String cityname = "";
	public String lat = "";
	public String lng = "";
	public List<String> pics = new ArrayList<String>();
	public int viewnum;
	public boolean deleted;
	public long createTime;
	public long updateTime;
}
