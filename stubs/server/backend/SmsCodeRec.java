// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * An SMS code the backend "sent" (the gateway is outside: Store.sendSms logs it and keeps it
 * here). purpose e.g. "register", "findpwd", "bindmobile".
 */
public class SmsCodeRec extends Rec {
	public String mobile = "";
	public String purpose = "";
	public String code = "";
	public boolean used;
	public long time;
}
