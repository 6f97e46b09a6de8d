// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** A log line the app sends (kind "setup" install log, "login" login log, ...), with its params. */
public class LogRec extends Rec {
	public String kind = "";
	public int uid;
	public Map<String, String> params = new LinkedHashMap<String, String>();
	public long time;
}
