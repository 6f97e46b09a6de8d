// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * One user's use of a recommended app (Config.App, by aid): downloaded (isdown) and reward
 * claimed after install (isinstall). Kept in {@code s.table("appUses")} (RecommendAppApi).
 */
public class AppUseRec extends Rec {
	public int uid;
	public String aid = "";
	public boolean down;
	public boolean install;
}
