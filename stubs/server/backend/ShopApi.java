// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupon shop (ProductListActivity, FragmentShop): /shop/info/listall {cid, keyword, page,
 * sort} -> ProductListModel rows of the operator's products, 10 a page (empty past the end).
 * cid "0" or "" = every category; keyword matches the name. sort: 0 newest first; 1/2 price
 * after the coupon up/down; 3/4 coupon value up/down; 5/6 sales up/down.
 */
public class ShopApi implements Api {

	@Override
	public void register(Router r, Store s) {
		r.add("/shop/info/listall", q -> {
			String cid = q.param("cid").trim();
			String keyword = q.param("keyword").trim();
			List<Config.Product> list = new ArrayList<Config.Product>();
			for (Config.Product p : s.config.products) {
				if ((cid.isEmpty() || cid.equals("0") || cid.equals(p.cid)) && p.productName.contains(keyword)) {
					list.add(p);
				}
			}
			Comparator<Config.Product> newest = Comparator.comparing((Config.Product p) -> number(p.productId)).reversed();
			Comparator<Config.Product> order;
			switch (q.intParam("sort", 0)) {
			case 1:
				order = Comparator.comparing(ShopApi::afterCoupon);
				break;
			case 2:
				order = Comparator.comparing(ShopApi::afterCoupon).reversed();
				break;
			case 3:
				order = Comparator.comparing(ShopApi::coupon);
				break;
			case 4:
				order = Comparator.comparing(ShopApi::coupon).reversed();
				break;
			case 5:
				order = Comparator.comparing((Config.Product p) -> number(p.sellCount));
				break;
			case 6:
				order = Comparator.comparing((Config.Product p) -> number(p.sellCount)).reversed();
				break;
			default:
				order = newest;
			}
			list.sort(order.thenComparing(newest));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Config.Product p : Api.page(list, q.page(), 10)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("productId", p.productId);
				m.put("productName", p.productName);
				m.put("image", q.abs(p.image));
				m.put("itemUrl", p.itemUrl);
				m.put("marketPrice", p.marketPrice);
				m.put("quan", p.quan);
				m.put("couponClickurl", p.couponClickurl);
				m.put("couponShorturl", p.couponShorturl);
				m.put("couponRemaincount", p.couponRemaincount);
				m.put("taoKouling", p.taoKouling);
				m.put("tbkClickurl", p.tbkClickurl);
				m.put("tbkShorturl", p.tbkShorturl);
				m.put("sellCount", p.sellCount);
				rows.add(m);
			}
			return Reply.ok(rows);
		});
	}

	/**
	 * The coupon's value from its text, read as the app's product rows read it ("满99元减20元" -> 20,
	 * "10元无条件券" -> 10); a bare number is the value itself.
	 */
	static BigDecimal coupon(Config.Product p) {
		String quan = p.quan;
		if (quan.indexOf("减") > 0) {
			return number(quan.substring(quan.indexOf("减") + 1).replace("元", ""));
		}
		if (quan.indexOf("无条件券") > 0) {
			return number(quan.substring(0, quan.indexOf("元")));
		}
		return number(quan);
	}

	static BigDecimal afterCoupon(Config.Product p) {
		return number(p.marketPrice).subtract(coupon(p));
	}

	static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}
}
