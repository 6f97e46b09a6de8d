/*
 * Pure rule checks on answer parsing, user flags, hobby lists, birthday validation and cache
 * expiry. They run under Robolectric because AgeValidator and ACache take an Android context.
 * Nothing is shared between tests except the cache obtained from the application.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lantenix.lexiang.application.AgeValidator;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.util.ACache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the other tests rest on: answer parsing, hobbies, birthdays, the cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The items field is kept as raw JSON text, whether it is an object or an array. Input that is
	 * not JSON gives a model whose items are null instead of throwing.
	 */
	@Test
	public void answersKeepCodeMessageAndRawItems() throws Exception {
		MsgAndCode ok = MsgAndCode.StringToModel("{\"code\":0,\"msg\":\"成功\",\"items\":{\"tid\":\"7\"}}");
		assertEquals(0, ok.getcode());
		assertEquals("成功", ok.getmsg());
		assertEquals("7", new JSONObject(ok.getitems()).getString("tid"));
		assertEquals("[1,2]", MsgAndCode.StringToModel("{\"code\":0,\"items\":[1,2]}").getitems());

		MsgAndCode refused = MsgAndCode.StringToModel("{\"code\":1001,\"msg\":\"请先登录\",\"items\":\"\"}");
		assertEquals(1001, refused.getcode());
		assertEquals("请先登录", refused.getmsg());
		assertNull(MsgAndCode.StringToModel("<html>").getitems());
	}

	/**
	 * Only the literal "yes" turns a flag true, so checkmobile "1" is false. telephone is read
	 * through gettel, and a missing mtype gives "1".
	 */
	@Test
	public void userFlagsAreTrueOnlyForYesAndTypeDefaultsToOne() {
		UserInfoModel user = UserInfoModel.StringToModel("{\"uid\":\"5\",\"scode\":\"s\",\"haspaypwd\":\"yes\","
				+ "\"checkmobile\":\"1\",\"telephone\":\"0311-1\",\"balance\":\"12.50\"}");
		assertEquals("5", user.getuid());
		assertTrue(user.getHaspaypwd());
		assertFalse(user.getCheckmobile());
		assertEquals("0311-1", user.gettel());
		assertEquals("12.50", user.getBalance());
		assertEquals("1", user.getMtype());
	}

	/**
	 * Parsing puts a space after every hobby, trailing one included, and bad JSON gives an empty
	 * string. Formatting writes the map's values in insertion order and drops the keys, and an
	 * empty map gives "" rather than "[]".
	 */
	@Test
	public void hobbiesRoundTrip() {
		assertEquals("读书 旅行 ", HobbyFormatter.parseJsonArray("[\"读书\",\"旅行\"]"));
		assertEquals("", HobbyFormatter.parseJsonArray("not json"));
		Map<String, String> picked = new LinkedHashMap<String, String>();
		picked.put("1", "读书");
		picked.put("4", "旅行");
		assertEquals("[\"读书\",\"旅行\"]", HobbyFormatter.toJsonArray(picked));
		assertEquals("", HobbyFormatter.toJsonArray(new LinkedHashMap<String, String>()));
	}

	/**
	 * Dates must be y-M-d without zero padding, so "1990-03-05" fails. They must also be real and
	 * not in the future: 2000 is a leap year but 2001 is not, and April has no 31st.
	 */
	@Test
	public void birthdaysMustBePastAndReal() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AgeValidator.isValidBirthday(context, "1990-3-5"));
		assertTrue(AgeValidator.isValidBirthday(context, "2000-2-29"));
		assertFalse(AgeValidator.isValidBirthday(context, "2001-2-29"));
		assertFalse(AgeValidator.isValidBirthday(context, "1990-4-31"));
		assertFalse(AgeValidator.isValidBirthday(context, "1990-03-05"));
		assertFalse(AgeValidator.isValidBirthday(context, "2099-1-1"));
	}

	/**
	 * "homelist" is stored for one second and "forever" with no lifetime. Sleeping 1100 ms of real
	 * time outlasts the first, so only it reads back null.
	 */
	@Test
	public void cachedValuesExpire() throws Exception {
		ACache cache = ACache.getInstance(RuntimeEnvironment.getApplication());
		cache.put("homelist", "[1]", 1);
		cache.put("forever", "x");
		assertEquals("[1]", cache.getAsString("homelist"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("homelist"));
		assertEquals("x", cache.getAsString("forever"));
	}
}
