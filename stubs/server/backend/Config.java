// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What an operator configures, read from seed.json (same key names). Read-only for the app; a
 * test may change it (e.g. set splashAd) before the screen asks. Gifts, users and tasks of the
 * seed go to the Store's tables instead.
 */
public class Config {
	/** Task tags; show = on the home tag bar (/task/Tags/getshowlist). */
	public List<Tag> tags = new ArrayList<Tag>();
	/** City names for CityListActivity. */
	public List<String> cities = new ArrayList<String>();
	/** Provinces for ProvinceViewDialog (provid, provname). */
	public List<Province> provinces = new ArrayList<Province>();
	/** Reasons a publisher may pick to refuse a screenshot (RefuseReasonModel.reason). */
	public List<Reason> refuseReasons = new ArrayList<Reason>();
	/** Recommended apps (RecommendAppModel). */
	public List<App> apps = new ArrayList<App>();
	/** Shop products (ProductListModel) with their category cid. */
	public List<Product> products = new ArrayList<Product>();
	/** The splash ad of WelcomeNewActivity; null = no ad (/task/adn/getsplashadv answers items ""). */
	public Ad splashAd;
	/** The ad /task/adn/jiekuadvapi answers; null = none. */
	public Ad jiekuAd;
	/** Focus pictures of SlideShowView (/task/adn). */
	public List<Slide> slides = new ArrayList<Slide>();
	/** The notice line of the home screen (/task/adn "notify"/"notifyid"); null = none. */
	public Notice notice;
	/**
	 * The home ad block (/task/adn "homeadv") with FragmentHome's keys t_share_pic (picture), t_id
	 * (task to open), t_app_class, t_app_webclass; null = none.
	 */
	public Map<String, String> homeAdv;
	/** The merchant ids the pay orders name (WeChat mch_id, Alipay app_id). */
	public String wxMchId = "";
	public String alipayAppId = "";
	/** The newest app version (/UpdateSoft/get_newsoft). */
	public Version version = new Version();

	public static class Tag {
		public String tagname = "";
		public boolean show;
	}

	public static class Province {
		public String provid = "";
		public String provname = "";
	}

	public static class Reason {
		public String reason = "";
	}

	public static class App {
		public String aid = "";
		public String title = "";
		public String packagename = "";
		public String logo = "";
		public String synopsis = "";
		public String downloadprice = "";
		public String link1 = "";
		public String link2 = "";
		public String source = "";
		public String num = "";
	}

	public static class Product {
		public String productId = "";
		public String cid = "";
		public String productName = "";
		public String image = "";
		public String itemUrl = "";
		public String marketPrice = "";
		public String quan = "";
		public String couponClickurl = "";
		public String couponShorturl = "";
		public String couponRemaincount = "";
		public String taoKouling = "";
		public String tbkClickurl = "";
		public String tbkShorturl = "";
		public String sellCount = "";
	}

	/** An ad as WelcomeNewActivity reads it. advos "jiekua" makes the app append click data to advurl. */
	public static class Ad {
		public String imageurl = "";
		public String advurl = "";
		public String advtype = "";
		public String advos = "";
		public String adclickmonitorurl = "";
		public List<String> adimpresslogurl = new ArrayList<String>();
	}

	/**
	 * One focus picture. type "0" opens task {@code task}, "1" opens Activity class appClass, "2"
	 * opens webUrl in WebViewActivity. target: "" = every screen, else only when the class name
	 * the app sends as "target" ends with it (e.g. "HallActivity").
	 */
	public static class Slide {
		public String image = "";
		public String type = "2";
		public int task;
		public String appClass = "";
		public String webUrl = "";
		public String target = "";
	}

	public static class Notice {
		public String id = "";
		public String text = "";
	}

	public static class Version {
		public int versioncode;
		public String versionname = "";
		/** Download path or URL of the APK. */
		public String url = "";
		/** What is new (shown in the update dialog). */
		public String desc = "";
	}
}
