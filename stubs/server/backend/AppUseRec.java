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
