/*
 * Converts between emoji characters in text and ":name:" codes, using one static table that maps
 * each code to a hex code point string. escape replaces every character that isEmojiCharacter
 * flags with the table name found by a reverse lookup of its formatted hex value. reverse scans
 * for colon-delimited tokens and turns known names back into characters. filter simply drops the
 * flagged characters. The static emoj table is the only shared state; it is filled when the class
 * is initialized and only read afterwards, so the public methods need no particular call order.
 */
package com.lantenix.lexiang.commonlib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every method is static and the emoj table is written only by its own initializer, so callers use
 * the class without creating instances and concurrent calls only read shared data.
 */
public class EmojiCharacterUtil {
    private static final char separator = ':';
    private static final char unicode_prefix = 'x';
    private static final char unicode_separator = '0';

    /**
     * Walks the string one code point at a time and rebuilds it, replacing each flagged code point
     * with a table name. For example "hi" followed by U+1F44D becomes "hi:+1:" or "hi:thumbsup:".
     * Both names hold that value, so which one appears depends on getEmojiKey's scan. Unflagged
     * characters are copied unchanged. A flagged character with no table entry is removed.
     */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        // Counts code points, not chars, so a surrogate pair counts once: "a" plus U+1F44D has
        // length 3 but count 2.
        int count = s.codePointCount(0, s.length());
        // The empty string is returned here because the next step would call offsetByCodePoints(0,
        // -1), which throws IndexOutOfBoundsException.
        if (count == 0) {
            return s;
        }
        // Offsetting by zero code points from index 0 always gives 0, so the scan starts at the
        // first char.
        int begin = s.offsetByCodePoints(0, 0);
        // end is the char index where the last code point starts, not the last char index. For "a"
        // plus U+1F44D, count is 2 and end is 1, the high surrogate. The loop still reaches it,
        // and the pair skip below then steps past index 2.
        int end = s.offsetByCodePoints(0, count - 1);

        // The input length is only the initial capacity; names are usually longer than the one or
        // two chars they replace, so the builder grows as needed.
        sb = new StringBuilder(s.length()); // at least
        // i is a char index into s. It normally advances by one, and by one extra when a surrogate
        // pair has just been consumed.
        for (int i = begin; i <= end; i++) {
            // At a high surrogate followed by a low surrogate this returns the combined
            // supplementary value. At an unpaired surrogate it returns that surrogate unit, which
            // the 0xD800–0xDFFF test then flags.
            int codePoint = s.codePointAt(i);
            // Flagged code points are always at least 0x2000, so their hex form has at least four
            // digits, which the padding below relies on.
            if (isEmojiCharacter(codePoint)) {
                // Pads to at least eight digits and keeps the last eight, matching the table's
                // value format. For 0x1F44D, "1F44D" becomes "00001F44D" and then "0001F44D";
                // 0x2708 gives "00002708" unchanged. Upper case is required because getEmojiKey
                // compares strings exactly.
                String str = "0000"+Integer.toHexString(codePoint).toUpperCase();
                // getEmojiKey returns "" when no value matches, so flagged characters without an
                // entry disappear. U+2764 followed by the variation selector U+FE0F becomes just
                // ":heart:". An unpaired surrogate or zero-width space U+200B is dropped entirely.
                sb.append(getEmojiKey("0x"+str.substring(str.length()-8, str.length())));
                // 跳过代理对的低位
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    // Steps over the low surrogate of the pair just handled. Without this, the
                    // next pass would read the low surrogate alone, flag it as a surrogate and run
                    // another full table scan that appends nothing.
                    i++;
                }
            } else {
                // The cast keeps the full value because every code point of 0x10000 or above is
                // flagged. Only single-char BMP values reach this branch.
                sb.append((char) codePoint);
            }
        }
        return sb.toString();
    }

    /**
     * Returns s with every flagged code point removed and everything else kept in order. For
     * example "ok" plus U+1F44D plus "!" gives "ok!". Unlike escape, no table lookup is involved,
     * so the result never contains ":name:" text.
     */
    public static String filter(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        int count = s.codePointCount(0, s.length());
        // Empty input is returned as is, for the same reason as in escape: offsetByCodePoints(0,
        // -1) would throw.
        if (count == 0) {
            return s;
        }
        int begin = s.offsetByCodePoints(0, 0);
        int end = s.offsetByCodePoints(0, count - 1);

        sb = new StringBuilder(s.length()); // at least
        // i always sits on the first char of a code point, because the step below advances by the
        // width of the code point just read.
        int i = begin;
        while(i <= end){
            int codePoint = s.codePointAt(i);
            if (!isEmojiCharacter(codePoint)) {
                // Writes one line to standard error for each kept code point, in lower case hex
                // without padding. "ok!" logs "codepoint:6f", "codepoint:6b" and "codepoint:21",
                // so long inputs produce as many lines as characters.
                System.err.println("codepoint:" + Integer.toHexString(codePoint));
                // As in escape, only BMP values are not flagged, so the char cast keeps the whole
                // value.
                sb.append((char) codePoint);
            }
            // Moves past both chars of a surrogate pair. All supplementary code points are
            // flagged, so this branch only ever skips over chars that were dropped.
            if(Character.isSupplementaryCodePoint(codePoint)){
                i+=2;
            }else{
                i++;
            }
        }
        return sb.toString();
    }


    /**
     * Character.toChars yields two chars (a surrogate pair) for values of 0x10000 and above and
     * one char otherwise. It throws IllegalArgumentException for a value that is not a valid code
     * point, so the table's values must stay within that range.
     */
    private static String getEmojiStringByUnicode(final int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Looks up a full key including both colons, such as ":smile:". It returns null for unknown
     * names, which reverse checks before parsing.
     */
    private static String getEmojiValue(String emojiName){
        return emoj.get(emojiName);
    }

    /**
     * Finds a name by value with a linear scan over every entry, so each flagged character in
     * escape costs one pass over the whole table. The comparison is an exact string match, so val
     * must use the "0x" plus eight upper case digits format. The first match in HashMap iteration
     * order wins, and that order is not the order of the puts below. Where several names share a
     * value, such as ":hankey:", ":poop:" and ":shit:", the name returned can change whenever the
     * table's contents change. It returns "" when nothing matches.
     */
    private static String getEmojiKey(String val){
        for(String key: emoj.keySet()){
            if(emoj.get(key).equals(val)){
                return key;
            }
        }
        return "";
    }

    /**
     * Decides by fixed code point ranges which characters count as emoji; escape and filter both
     * depend on it. Besides symbol blocks, it covers invisible and spacing characters: en/em
     * spaces, zero-width space and joiners, direction marks (0x2000–0x200F), line and paragraph
     * separators and embedding controls (0x2028–0x202F), 0x205F, and 0x2065–0x206F. It also covers
     * private use (0xE000–0xF8FF), variation selectors (0xFE00–0xFE0F), surrogates and every
     * supplementary code point. Everything below 0x2000 passes, as do CJK ideographs and Hangul
     * syllables.
     */
    private static boolean isEmojiCharacter(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号与符号字体
                || codePoint == 0x303D || codePoint == 0x2049 ||
                codePoint == 0x203C ||
                (codePoint >= 0x2000 && codePoint <= 0x200F) ||
                (codePoint >= 0x2028 && codePoint <= 0x202F) ||
                codePoint == 0x205F ||
                (codePoint >= 0x2065 && codePoint <= 0x206F) ||
                (codePoint >= 0x2100 && codePoint <= 0x214F) ||//字母符号
                (codePoint >= 0x2300 && codePoint <= 0x23FF) ||
                (codePoint >= 0x2B00 && codePoint <= 0x2BFF) ||
                (codePoint >= 0x2900 && codePoint <= 0x297F) ||
                (codePoint >= 0x3200 && codePoint <= 0x32FF) ||
                (codePoint >= 0xD800 && codePoint <= 0xDFFF) ||
                (codePoint >= 0xE000 && codePoint <= 0xF8FF) ||
                (codePoint >= 0xFE00 && codePoint <= 0xFE0F) ||
                codePoint >= 0x10000;
    }

    /**
     * Replaces each ":name:" token whose name is in the table with its character and leaves all
     * other text alone. For example "hi :smile: there" gets U+1F604 in place of ":smile:". Any
     * colon-wrapped text is a candidate, not only text made by escape: "ratio 1:100:2" contains
     * ":100:" and becomes "ratio 1" + U+1F4AF + "2". Names are case sensitive, so ":SMILE:" stays
     * as text.
     */
    public static String reverse(String s){
        String result = null;
        if (s == null) {
            return null;
        }else{
            // result starts as the input, and each successful replacement below produces a new
            // string built on the previous one.
            result = s;
            // The lookbehind and lookahead check for colons without consuming them, and the lazy
            // .+? stops at the nearest following colon. A colon that closes one token can
            // therefore open the next. In ":smile::wink:" the first match is "smile". The second
            // cannot start at the closing colon, because a lookbehind there sees "e", so it starts
            // at the next colon and is ":wink".
            Pattern p = Pattern.compile("(?<=\\:)(.+?)(?=\\:)");
            // Strings are immutable, so the matcher keeps scanning the original input even after
            // result is reassigned. Match positions always refer to the original text.
            Matcher matcher = p.matcher(result);
            // A match needs a colon right before it and one right after it, so "a:b:c" yields only
            // "b". Because ":b:" is a table key, that input becomes "a" + U+1F171 + "c".
            while(matcher.find()){
                // Only the first char of a match can be a colon, as in ":wink" above, so this
                // removal leaves the bare name.
                String keyName = matcher.group().replace(":","");
                // Table keys include both colons, so they are added back before the lookup.
                String val = getEmojiValue(":"+keyName+":");
                // Names missing from the table, such as " 10" in "at: 10:30", are skipped and
                // their text stays unchanged.
                if(val != null && !val.equals("")){
                    // Strips the "0x" prefix and parses the rest as hex. "0x0001F604" becomes
                    // "0001F604", which is 128516 (0x1F604); leading zeros do not affect the
                    // value.
                    int unicode = Integer.valueOf(val.replace("0x",""), 16);
                    String emoji = getEmojiStringByUnicode(unicode);
                    // String.replace substitutes every literal occurrence, so a name repeated in
                    // the text is converted on its first match. Later matches of the same name
                    // find nothing left to replace.
                    result = result.replace(":"+keyName+":",emoji);
                    // Writes one line to standard output for each token that was converted.
                    System.out.println("group ---  "+matcher.group());
                }
            }
        }

        // Returns null for null input; otherwise the input with every known token replaced,
        // unchanged when none matched.
        return result;
    }

    private static final String regEx  = "(?<=\\:)(.+?)(?=\\:)";



    /**
     * An anonymous HashMap subclass whose instance initializer runs the puts once, when this
     * static field is initialized with the class. Keys include both colons. Values must stay as
     * "0x" followed by eight upper case hex digits: escape builds lookup strings in exactly that
     * form, and reverse strips "0x" before parsing. An entry with lower case digits would still
     * decode in reverse but could never be matched by escape. Putting an existing key again
     * replaces its earlier value.
     */
    private static Map<String,String> emoj = new HashMap<String,String>() {
        {
            // ":+1:" and ":thumbsup:" share 0x0001F44D, so escape may emit either one, and both
            // decode to the same character.
            put(":+1:", "0x0001F44D");
            put(":-1:", "0x0001F44E");
            // Names made only of digits, like this one, can match ordinary text such as "1:100:2"
            // in reverse.
            put(":100:", "0x0001F4AF");
            put(":1234:", "0x0001F522");
            put(":8ball:", "0x0001F3B1");
            // One-letter names such as ":a:", ":b:", ":m:", ":o:", ":v:" and ":x:" make short
            // colon-wrapped text like "x:a:y" convert in reverse.
            put(":a:", "0x0001F170");
            put(":ab:", "0x0001F18E");
            put(":abc:", "0x0001F524");
            put(":abcd:", "0x0001F521");
            put(":accept:", "0x0001F251");
            put(":aerial_tramway:", "0x0001F6A1");
            put(":airplane:", "0x00002708");
            put(":alarm_clock:", "0x000023F0");
            put(":alien:", "0x0001F47D");
            put(":ambulance:", "0x0001F691");
            put(":anchor:", "0x00002693");
            put(":angel:", "0x0001F47C");
            put(":anger:", "0x0001F4A2");
            put(":angry:", "0x0001F620");
            put(":anguished:", "0x0001F627");
            put(":ant:", "0x0001F41C");
            put(":apple:", "0x0001F34E");
            put(":aquarius:", "0x00002652");
            put(":aries:", "0x00002648");
            // 0x25C0 and the other 0x25xx shape values are outside isEmojiCharacter's ranges.
            // reverse produces these characters, but escape copies them back as plain characters
            // rather than names.
            put(":arrow_backward:", "0x000025C0");
            put(":arrow_double_down:", "0x000023EC");
            put(":arrow_double_up:", "0x000023EB");
            put(":arrow_down:", "0x00002B07");
            put(":arrow_down_small:", "0x0001F53D");
            put(":arrow_forward:", "0x000025B6");
            put(":arrow_heading_down:", "0x00002935");
            put(":arrow_heading_up:", "0x00002934");
            put(":arrow_left:", "0x00002B05");
            // The arrow values from 0x2194 to 0x21AA are not flagged either, so after reverse they
            // stay as characters through escape and filter.
            put(":arrow_lower_left:", "0x00002199");
            put(":arrow_lower_right:", "0x00002198");
            put(":arrow_right:", "0x000027A1");
            put(":arrow_right_hook:", "0x000021AA");
            put(":arrow_up:", "0x00002B06");
            put(":arrow_up_down:", "0x00002195");
            put(":arrow_up_small:", "0x0001F53C");
            put(":arrow_upper_left:", "0x00002196");
            put(":arrow_upper_right:", "0x00002197");
            put(":arrows_clockwise:", "0x0001F503");
            put(":arrows_counterclockwise:", "0x0001F504");
            put(":art:", "0x0001F3A8");
            put(":articulated_lorry:", "0x0001F69B");
            put(":astonished:", "0x0001F632");
            put(":athletic_shoe:", "0x0001F45F");
            put(":atm:", "0x0001F3E7");
            put(":b:", "0x0001F171");
            put(":baby:", "0x0001F476");
            put(":baby_bottle:", "0x0001F37C");
            put(":baby_chick:", "0x0001F424");
            put(":baby_symbol:", "0x0001F6BC");
            put(":back:", "0x0001F519");
            put(":baggage_claim:", "0x0001F6C4");
            put(":balloon:", "0x0001F388");
            put(":ballot_box_with_check:", "0x00002611");
            put(":bamboo:", "0x0001F38D");
            put(":banana:", "0x0001F34C");
            // 0x203C is one of the single values isEmojiCharacter checks directly. escape formats
            // it as "0x0000203C", which matches this entry.
            put(":bangbang:", "0x0000203C");
            put(":bank:", "0x0001F3E6");
            put(":bar_chart:", "0x0001F4CA");
            put(":barber:", "0x0001F488");
            put(":baseball:", "0x000026BE");
            put(":basketball:", "0x0001F3C0");
            put(":bath:", "0x0001F6C0");
            put(":bathtub:", "0x0001F6C1");
            put(":battery:", "0x0001F50B");
            put(":bear:", "0x0001F43B");
            put(":bee:", "0x0001F41D");
            put(":beer:", "0x0001F37A");
            put(":beers:", "0x0001F37B");
            put(":beetle:", "0x0001F41E");
            put(":beginner:", "0x0001F530");
            put(":bell:", "0x0001F514");
            put(":bento:", "0x0001F371");
            put(":bicyclist:", "0x0001F6B4");
            put(":bike:", "0x0001F6B2");
            put(":bikini:", "0x0001F459");
            put(":bird:", "0x0001F426");
            put(":birthday:", "0x0001F382");
            put(":black_circle:", "0x000026AB");
            put(":black_joker:", "0x0001F0CF");
            put(":black_large_square:", "0x00002B1B");
            put(":black_medium_small_square:", "0x000025FE");
            put(":black_medium_square:", "0x000025FC");
            put(":black_nib:", "0x00002712");
            put(":black_small_square:", "0x000025AA");
            put(":black_square_button:", "0x0001F532");
            put(":blossom:", "0x0001F33C");
            put(":blowfish:", "0x0001F421");
            put(":blue_book:", "0x0001F4D8");
            put(":blue_car:", "0x0001F699");
            put(":blue_heart:", "0x0001F499");
            put(":blush:", "0x0001F60A");
            put(":boar:", "0x0001F417");
            put(":boat:", "0x000026F5");
            put(":bomb:", "0x0001F4A3");
            put(":book:", "0x0001F4D6");
            put(":bookmark:", "0x0001F516");
            put(":bookmark_tabs:", "0x0001F4D1");
            put(":books:", "0x0001F4DA");
            put(":boom:", "0x0001F4A5");
            put(":boot:", "0x0001F462");
            put(":bouquet:", "0x0001F490");
            put(":bow:", "0x0001F647");
            put(":bowling:", "0x0001F3B3");
            put(":boy:", "0x0001F466");
            put(":bread:", "0x0001F35E");
            put(":bride_with_veil:", "0x0001F470");
            put(":bridge_at_night:", "0x0001F309");
            put(":briefcase:", "0x0001F4BC");
            put(":broken_heart:", "0x0001F494");
            put(":bug:", "0x0001F41B");
            put(":bulb:", "0x0001F4A1");
            put(":bullettrain_front:", "0x0001F685");
            put(":bullettrain_side:", "0x0001F684");
            put(":bus:", "0x0001F68C");
            put(":busstop:", "0x0001F68F");
            put(":bust_in_silhouette:", "0x0001F464");
            put(":busts_in_silhouette:", "0x0001F465");
            put(":cactus:", "0x0001F335");
            put(":cake:", "0x0001F370");
            put(":calendar:", "0x0001F4C6");
            put(":calling:", "0x0001F4F2");
            put(":camel:", "0x0001F42B");
            put(":camera:", "0x0001F4F7");
            put(":cancer:", "0x0000264B");
            put(":candy:", "0x0001F36C");
            put(":capital_abcd:", "0x0001F520");
            put(":capricorn:", "0x00002651");
            put(":car:", "0x0001F697");
            put(":card_index:", "0x0001F4C7");
            put(":carousel_horse:", "0x0001F3A0");
            put(":cat:", "0x0001F431");
            put(":cat2:", "0x0001F408");
            put(":cd:", "0x0001F4BF");
            put(":chart:", "0x0001F4B9");
            put(":chart_with_downwards_trend:", "0x0001F4C9");
            put(":chart_with_upwards_trend:", "0x0001F4C8");
            put(":checkered_flag:", "0x0001F3C1");
            put(":cherries:", "0x0001F352");
            put(":cherry_blossom:", "0x0001F338");
            put(":chestnut:", "0x0001F330");
            put(":chicken:", "0x0001F414");
            put(":children_crossing:", "0x0001F6B8");
            put(":chocolate_bar:", "0x0001F36B");
            put(":christmas_tree:", "0x0001F384");
            put(":church:", "0x000026EA");
            put(":cinema:", "0x0001F3A6");
            put(":circus_tent:", "0x0001F3AA");
            put(":city_sunrise:", "0x0001F307");
            put(":city_sunset:", "0x0001F306");
            put(":cl:", "0x0001F191");
            put(":clap:", "0x0001F44F");
            put(":clapper:", "0x0001F3AC");
            put(":clipboard:", "0x0001F4CB");
            put(":clock1:", "0x0001F550");
            put(":clock10:", "0x0001F559");
            put(":clock1030:", "0x0001F565");
            put(":clock11:", "0x0001F55A");
            put(":clock1130:", "0x0001F566");
            put(":clock12:", "0x0001F55B");
            put(":clock1230:", "0x0001F567");
            put(":clock130:", "0x0001F55C");
            put(":clock2:", "0x0001F551");
            put(":clock230:", "0x0001F55D");
            put(":clock3:", "0x0001F552");
            put(":clock330:", "0x0001F55E");
            put(":clock4:", "0x0001F553");
            put(":clock430:", "0x0001F55F");
            put(":clock5:", "0x0001F554");
            put(":clock530:", "0x0001F560");
            put(":clock6:", "0x0001F555");
            put(":clock630:", "0x0001F561");
            put(":clock7:", "0x0001F556");
            put(":clock730:", "0x0001F562");
            put(":clock8:", "0x0001F557");
            put(":clock830:", "0x0001F563");
            put(":clock9:", "0x0001F558");
            put(":clock930:", "0x0001F564");
            put(":closed_book:", "0x0001F4D5");
            put(":closed_lock_with_key:", "0x0001F510");
            put(":closed_umbrella:", "0x0001F302");
            put(":cloud:", "0x00002601");
            put(":clubs:", "0x00002663");
            put(":cocktail:", "0x0001F378");
            put(":coffee:", "0x00002615");
            put(":cold_sweat:", "0x0001F630");
            // ":collision:" and ":boom:" both hold 0x0001F4A5, so escape may name this character
            // either way.
            put(":collision:", "0x0001F4A5");
            put(":computer:", "0x0001F4BB");
            put(":confetti_ball:", "0x0001F38A");
            put(":confounded:", "0x0001F616");
            put(":confused:", "0x0001F615");
            // 0x3297 lies in the flagged 0x3200–0x32FF range, so it survives the round trip
            // through escape and reverse.
            put(":congratulations:", "0x00003297");
            put(":construction:", "0x0001F6A7");
            put(":construction_worker:", "0x0001F477");
            put(":convenience_store:", "0x0001F3EA");
            put(":cookie:", "0x0001F36A");
            put(":cool:", "0x0001F192");
            put(":cop:", "0x0001F46E");
            // 0x00A9 is below every flagged range, so escape and filter leave this character in
            // place; only reverse uses this entry.
            put(":copyright:", "0x000000A9");
            put(":corn:", "0x0001F33D");
            put(":couple:", "0x0001F46B");
            put(":couple_with_heart:", "0x0001F491");
            put(":couplekiss:", "0x0001F48F");
            put(":cow:", "0x0001F42E");
            put(":cow2:", "0x0001F404");
            put(":credit_card:", "0x0001F4B3");
            put(":crescent_moon:", "0x0001F319");
            put(":crocodile:", "0x0001F40A");
            put(":crossed_flags:", "0x0001F38C");
            put(":crown:", "0x0001F451");
            put(":cry:", "0x0001F622");
            put(":crying_cat_face:", "0x0001F63F");
            put(":crystal_ball:", "0x0001F52E");
            put(":cupid:", "0x0001F498");
            put(":curly_loop:", "0x000027B0");
            put(":currency_exchange:", "0x0001F4B1");
            put(":curry:", "0x0001F35B");
            put(":custard:", "0x0001F36E");
            put(":customs:", "0x0001F6C3");
            put(":cyclone:", "0x0001F300");
            put(":dancer:", "0x0001F483");
            put(":dancers:", "0x0001F46F");
            put(":dango:", "0x0001F361");
            put(":dart:", "0x0001F3AF");
            put(":dash:", "0x0001F4A8");
            put(":date:", "0x0001F4C5");
            put(":deciduous_tree:", "0x0001F333");
            put(":department_store:", "0x0001F3EC");
            put(":diamond_shape_with_a_dot_inside:", "0x0001F4A0");
            put(":diamonds:", "0x00002666");
            put(":disappointed:", "0x0001F61E");
            put(":disappointed_relieved:", "0x0001F625");
            put(":dizzy:", "0x0001F4AB");
            put(":dizzy_face:", "0x0001F635");
            put(":do_not_litter:", "0x0001F6AF");
            put(":dog:", "0x0001F436");
            put(":dog2:", "0x0001F415");
            put(":dollar:", "0x0001F4B5");
            put(":dolls:", "0x0001F38E");
            put(":dolphin:", "0x0001F42C");
            put(":door:", "0x0001F6AA");
            put(":doughnut:", "0x0001F369");
            put(":dragon:", "0x0001F409");
            put(":dragon_face:", "0x0001F432");
            put(":dress:", "0x0001F457");
            put(":dromedary_camel:", "0x0001F42A");
            put(":droplet:", "0x0001F4A7");
            put(":dvd:", "0x0001F4C0");
            // Names may contain hyphens; the pattern in reverse accepts any characters other than
            // the surrounding colons.
            put(":e-mail:", "0x0001F4E7");
            put(":ear:", "0x0001F442");
            put(":ear_of_rice:", "0x0001F33E");
            put(":earth_africa:", "0x0001F30D");
            put(":earth_americas:", "0x0001F30E");
            put(":earth_asia:", "0x0001F30F");
            put(":egg:", "0x0001F373");
            put(":eggplant:", "0x0001F346");
            put(":eight_pointed_black_star:", "0x00002734");
            put(":eight_spoked_asterisk:", "0x00002733");
            put(":electric_plug:", "0x0001F50C");
            put(":elephant:", "0x0001F418");
            put(":email:", "0x00002709");
            put(":end:", "0x0001F51A");
            // ":email:" and ":envelope:" share 0x00002709, so either name may come out of escape.
            put(":envelope:", "0x00002709");
            put(":envelope_with_arrow:", "0x0001F4E9");
            put(":euro:", "0x0001F4B6");
            put(":european_castle:", "0x0001F3F0");
            put(":european_post_office:", "0x0001F3E4");
            put(":evergreen_tree:", "0x0001F332");
            put(":exclamation:", "0x00002757");
            put(":expressionless:", "0x0001F611");
            put(":eyeglasses:", "0x0001F453");
            put(":eyes:", "0x0001F440");
            put(":facepunch:", "0x0001F44A");
            put(":factory:", "0x0001F3ED");
            put(":fallen_leaf:", "0x0001F342");
            put(":family:", "0x0001F46A");
            put(":fast_forward:", "0x000023E9");
            put(":fax:", "0x0001F4E0");
            put(":fearful:", "0x0001F628");
            put(":feet:", "0x0001F43E");
            put(":ferris_wheel:", "0x0001F3A1");
            put(":file_folder:", "0x0001F4C1");
            put(":fire:", "0x0001F525");
            put(":fire_engine:", "0x0001F692");
            put(":fireworks:", "0x0001F386");
            put(":first_quarter_moon:", "0x0001F313");
            put(":first_quarter_moon_with_face:", "0x0001F31B");
            put(":fish:", "0x0001F41F");
            put(":fish_cake:", "0x0001F365");
            put(":fishing_pole_and_fish:", "0x0001F3A3");
            put(":fist:", "0x0000270A");
            put(":flags:", "0x0001F38F");
            put(":flashlight:", "0x0001F526");
            put(":flipper:", "0x0001F42C");
            put(":floppy_disk:", "0x0001F4BE");
            put(":flower_playing_cards:", "0x0001F3B4");
            put(":flushed:", "0x0001F633");
            put(":foggy:", "0x0001F301");
            put(":football:", "0x0001F3C8");
            put(":footprints:", "0x0001F463");
            put(":fork_and_knife:", "0x0001F374");
            put(":fountain:", "0x000026F2");
            put(":four_leaf_clover:", "0x0001F340");
            put(":free:", "0x0001F193");
            put(":fried_shrimp:", "0x0001F364");
            put(":fries:", "0x0001F35F");
            put(":frog:", "0x0001F438");
            put(":frowning:", "0x0001F626");
            put(":fuelpump:", "0x000026FD");
            put(":full_moon:", "0x0001F315");
            put(":full_moon_with_face:", "0x0001F31D");
            put(":game_die:", "0x0001F3B2");
            put(":gem:", "0x0001F48E");
            put(":gemini:", "0x0000264A");
            put(":ghost:", "0x0001F47B");
            put(":gift:", "0x0001F381");
            put(":gift_heart:", "0x0001F49D");
            put(":girl:", "0x0001F467");
            put(":globe_with_meridians:", "0x0001F310");
            put(":goat:", "0x0001F410");
            put(":golf:", "0x000026F3");
            put(":grapes:", "0x0001F347");
            put(":green_apple:", "0x0001F34F");
            put(":green_book:", "0x0001F4D7");
            put(":green_heart:", "0x0001F49A");
            put(":grey_exclamation:", "0x00002755");
            put(":grey_question:", "0x00002754");
            put(":grimacing:", "0x0001F62C");
            put(":grin:", "0x0001F601");
            put(":grinning:", "0x0001F600");
            put(":guardsman:", "0x0001F482");
            put(":guitar:", "0x0001F3B8");
            put(":gun:", "0x0001F52B");
            put(":haircut:", "0x0001F487");
            put(":hamburger:", "0x0001F354");
            put(":hammer:", "0x0001F528");
            put(":hamster:", "0x0001F439");
            put(":hand:", "0x0000270B");
            put(":handbag:", "0x0001F45C");
            // ":hankey:", ":poop:" and ":shit:" all hold 0x0001F4A9, the largest group of shared
            // values in the table.
            put(":hankey:", "0x0001F4A9");
            put(":hatched_chick:", "0x0001F425");
            put(":hatching_chick:", "0x0001F423");
            put(":headphones:", "0x0001F3A7");
            put(":hear_no_evil:", "0x0001F649");
            put(":heart:", "0x00002764");
            put(":heart_decoration:", "0x0001F49F");
            put(":heart_eyes:", "0x0001F60D");
            put(":heart_eyes_cat:", "0x0001F63B");
            put(":heartbeat:", "0x0001F493");
            put(":heartpulse:", "0x0001F497");
            put(":hearts:", "0x00002665");
            put(":heavy_check_mark:", "0x00002714");
            put(":heavy_division_sign:", "0x00002797");
            put(":heavy_dollar_sign:", "0x0001F4B2");
            put(":heavy_exclamation_mark:", "0x00002757");
            put(":heavy_minus_sign:", "0x00002796");
            put(":heavy_multiplication_x:", "0x00002716");
            put(":heavy_plus_sign:", "0x00002795");
            put(":helicopter:", "0x0001F681");
            put(":herb:", "0x0001F33F");
            put(":hibiscus:", "0x0001F33A");
            put(":high_brightness:", "0x0001F506");
            put(":high_heel:", "0x0001F460");
            put(":hocho:", "0x0001F52A");
            put(":honey_pot:", "0x0001F36F");
            put(":honeybee:", "0x0001F41D");
            put(":horse:", "0x0001F434");
            put(":horse_racing:", "0x0001F3C7");
            put(":hospital:", "0x0001F3E5");
            put(":hotel:", "0x0001F3E8");
            put(":hotsprings:", "0x00002668");
            put(":hourglass:", "0x0000231B");
            put(":hourglass_flowing_sand:", "0x000023F3");
            put(":house:", "0x0001F3E0");
            put(":house_with_garden:", "0x0001F3E1");
            put(":hushed:", "0x0001F62F");
            put(":ice_cream:", "0x0001F368");
            put(":icecream:", "0x0001F366");
            put(":id:", "0x0001F194");
            put(":ideograph_advantage:", "0x0001F250");
            put(":imp:", "0x0001F47F");
            put(":inbox_tray:", "0x0001F4E5");
            put(":incoming_envelope:", "0x0001F4E8");
            put(":information_desk_person:", "0x0001F481");
            put(":information_source:", "0x00002139");
            put(":innocent:", "0x0001F607");
            // 0x2049 is another value isEmojiCharacter checks directly, so escape can name it.
            put(":interrobang:", "0x00002049");
            put(":iphone:", "0x0001F4F1");
            put(":izakaya_lantern:", "0x0001F3EE");
            put(":jack_o_lantern:", "0x0001F383");
            put(":japan:", "0x0001F5FE");
            put(":japanese_castle:", "0x0001F3EF");
            put(":japanese_goblin:", "0x0001F47A");
            put(":japanese_ogre:", "0x0001F479");
            put(":jeans:", "0x0001F456");
            put(":joy:", "0x0001F602");
            put(":joy_cat:", "0x0001F639");
            put(":key:", "0x0001F511");
            put(":keycap_ten:", "0x0001F51F");
            put(":kimono:", "0x0001F458");
            put(":kiss:", "0x0001F48B");
            put(":kissing:", "0x0001F617");
            put(":kissing_cat:", "0x0001F63D");
            put(":kissing_closed_eyes:", "0x0001F61A");
            put(":kissing_heart:", "0x0001F618");
            put(":kissing_smiling_eyes:", "0x0001F619");
            put(":koala:", "0x0001F428");
            put(":koko:", "0x0001F201");
            put(":lantern:", "0x0001F3EE");
            put(":large_blue_circle:", "0x0001F535");
            put(":large_blue_diamond:", "0x0001F537");
            put(":large_orange_diamond:", "0x0001F536");
            put(":last_quarter_moon:", "0x0001F317");
            put(":last_quarter_moon_with_face:", "0x0001F31C");
            put(":laughing:", "0x0001F606");
            put(":leaves:", "0x0001F343");
            put(":ledger:", "0x0001F4D2");
            put(":left_luggage:", "0x0001F6C5");
            put(":left_right_arrow:", "0x00002194");
            put(":leftwards_arrow_with_hook:", "0x000021A9");
            put(":lemon:", "0x0001F34B");
            put(":leo:", "0x0000264C");
            put(":leopard:", "0x0001F406");
            put(":libra:", "0x0000264E");
            put(":light_rail:", "0x0001F688");
            put(":link:", "0x0001F517");
            put(":lips:", "0x0001F444");
            put(":lipstick:", "0x0001F484");
            put(":lock:", "0x0001F512");
            put(":lock_with_ink_pen:", "0x0001F50F");
            put(":lollipop:", "0x0001F36D");
            put(":loop:", "0x000027BF");
            put(":loudspeaker:", "0x0001F4E2");
            put(":love_hotel:", "0x0001F3E9");
            put(":love_letter:", "0x0001F48C");
            put(":low_brightness:", "0x0001F505");
            // 0x24C2 is outside the flagged ranges, so escape keeps this character as is.
            put(":m:", "0x000024C2");
            put(":mag:", "0x0001F50D");
            put(":mag_right:", "0x0001F50E");
            put(":mahjong:", "0x0001F004");
            put(":mailbox:", "0x0001F4EB");
            put(":mailbox_closed:", "0x0001F4EA");
            put(":mailbox_with_mail:", "0x0001F4EC");
            put(":mailbox_with_no_mail:", "0x0001F4ED");
            put(":man:", "0x0001F468");
            put(":man_with_gua_pi_mao:", "0x0001F472");
            put(":man_with_turban:", "0x0001F473");
            put(":mans_shoe:", "0x0001F45E");
            put(":maple_leaf:", "0x0001F341");
            put(":mask:", "0x0001F637");
            put(":massage:", "0x0001F486");
            put(":meat_on_bone:", "0x0001F356");
            put(":mega:", "0x0001F4E3");
            put(":melon:", "0x0001F348");
            put(":memo:", "0x0001F4DD");
            put(":mens:", "0x0001F6B9");
            put(":metro:", "0x0001F687");
            put(":microphone:", "0x0001F3A4");
            put(":microscope:", "0x0001F52C");
            put(":milky_way:", "0x0001F30C");
            put(":minibus:", "0x0001F690");
            put(":minidisc:", "0x0001F4BD");
            put(":mobile_phone_off:", "0x0001F4F4");
            put(":money_with_wings:", "0x0001F4B8");
            put(":moneybag:", "0x0001F4B0");
            put(":monkey:", "0x0001F412");
            put(":monkey_face:", "0x0001F435");
            put(":monorail:", "0x0001F69D");
            // ":moon:" and ":waxing_gibbous_moon:" share 0x0001F314.
            put(":moon:", "0x0001F314");
            put(":mortar_board:", "0x0001F393");
            put(":mount_fuji:", "0x0001F5FB");
            put(":mountain_bicyclist:", "0x0001F6B5");
            put(":mountain_cableway:", "0x0001F6A0");
            put(":mountain_railway:", "0x0001F69E");
            put(":mouse:", "0x0001F42D");
            put(":mouse2:", "0x0001F401");
            put(":movie_camera:", "0x0001F3A5");
            put(":moyai:", "0x0001F5FF");
            put(":muscle:", "0x0001F4AA");
            put(":mushroom:", "0x0001F344");
            put(":musical_keyboard:", "0x0001F3B9");
            put(":musical_note:", "0x0001F3B5");
            put(":musical_score:", "0x0001F3BC");
            put(":mute:", "0x0001F507");
            put(":nail_care:", "0x0001F485");
            put(":name_badge:", "0x0001F4DB");
            put(":necktie:", "0x0001F454");
            put(":negative_squared_cross_mark:", "0x0000274E");
            put(":neutral_face:", "0x0001F610");
            put(":new:", "0x0001F195");
            put(":new_moon:", "0x0001F311");
            put(":new_moon_with_face:", "0x0001F31A");
            put(":newspaper:", "0x0001F4F0");
            put(":ng:", "0x0001F196");
            put(":no_bell:", "0x0001F515");
            put(":no_bicycles:", "0x0001F6B3");
            put(":no_entry:", "0x000026D4");
            put(":no_entry_sign:", "0x0001F6AB");
            put(":no_good:", "0x0001F645");
            put(":no_mobile_phones:", "0x0001F4F5");
            put(":no_mouth:", "0x0001F636");
            put(":no_pedestrians:", "0x0001F6B7");
            put(":no_smoking:", "0x0001F6AD");
            put(":non-potable_water:", "0x0001F6B1");
            put(":nose:", "0x0001F443");
            put(":notebook:", "0x0001F4D3");
            put(":notebook_with_decorative_cover:", "0x0001F4D4");
            put(":notes:", "0x0001F3B6");
            put(":nut_and_bolt:", "0x0001F529");
            put(":o:", "0x00002B55");
            put(":o2:", "0x0001F17E");
            put(":ocean:", "0x0001F30A");
            put(":octopus:", "0x0001F419");
            put(":oden:", "0x0001F362");
            put(":office:", "0x0001F3E2");
            put(":ok:", "0x0001F197");
            put(":ok_hand:", "0x0001F44C");
            put(":ok_woman:", "0x0001F646");
            put(":older_man:", "0x0001F474");
            put(":older_woman:", "0x0001F475");
            put(":on:", "0x0001F51B");
            put(":oncoming_automobile:", "0x0001F698");
            put(":oncoming_bus:", "0x0001F68D");
            put(":oncoming_police_car:", "0x0001F694");
            put(":oncoming_taxi:", "0x0001F696");
            put(":open_book:", "0x0001F4D6");
            put(":open_file_folder:", "0x0001F4C2");
            put(":open_hands:", "0x0001F450");
            put(":open_mouth:", "0x0001F62E");
            put(":ophiuchus:", "0x000026CE");
            put(":orange_book:", "0x0001F4D9");
            put(":outbox_tray:", "0x0001F4E4");
            put(":ox:", "0x0001F402");
            put(":package:", "0x0001F4E6");
            put(":page_facing_up:", "0x0001F4C4");
            put(":page_with_curl:", "0x0001F4C3");
            put(":pager:", "0x0001F4DF");
            put(":palm_tree:", "0x0001F334");
            put(":panda_face:", "0x0001F43C");
            put(":paperclip:", "0x0001F4CE");
            put(":parking:", "0x0001F17F");
            // 0x303D is flagged by its own equality test, separate from any range.
            put(":part_alternation_mark:", "0x0000303D");
            put(":partly_sunny:", "0x000026C5");
            put(":passport_control:", "0x0001F6C2");
            put(":paw_prints:", "0x0001F43E");
            put(":peach:", "0x0001F351");
            put(":pear:", "0x0001F350");
            put(":pencil:", "0x0001F4DD");
            put(":pencil2:", "0x0000270F");
            put(":penguin:", "0x0001F427");
            put(":pensive:", "0x0001F614");
            put(":performing_arts:", "0x0001F3AD");
            put(":persevere:", "0x0001F623");
            put(":person_frowning:", "0x0001F64D");
            put(":person_with_blond_hair:", "0x0001F471");
            put(":person_with_pouting_face:", "0x0001F64E");
            put(":phone:", "0x0000260E");
            put(":pig:", "0x0001F437");
            put(":pig2:", "0x0001F416");
            put(":pig_nose:", "0x0001F43D");
            put(":pill:", "0x0001F48A");
            put(":pineapple:", "0x0001F34D");
            put(":pisces:", "0x00002653");
            put(":pizza:", "0x0001F355");
            put(":point_down:", "0x0001F447");
            put(":point_left:", "0x0001F448");
            put(":point_right:", "0x0001F449");
            put(":point_up:", "0x0000261D");
            put(":point_up_2:", "0x0001F446");
            put(":police_car:", "0x0001F693");
            put(":poodle:", "0x0001F429");
            // Shares its value with ":hankey:" and ":shit:", so escape's choice among the three
            // follows HashMap iteration order.
            put(":poop:", "0x0001F4A9");
            put(":post_office:", "0x0001F3E3");
            put(":postal_horn:", "0x0001F4EF");
            put(":postbox:", "0x0001F4EE");
            put(":potable_water:", "0x0001F6B0");
            put(":pouch:", "0x0001F45D");
            put(":poultry_leg:", "0x0001F357");
            put(":pound:", "0x0001F4B7");
            put(":pouting_cat:", "0x0001F63E");
            put(":pray:", "0x0001F64F");
            put(":princess:", "0x0001F478");
            put(":punch:", "0x0001F44A");
            put(":purple_heart:", "0x0001F49C");
            put(":purse:", "0x0001F45B");
            put(":pushpin:", "0x0001F4CC");
            put(":put_litter_in_its_place:", "0x0001F6AE");
            put(":question:", "0x00002753");
            put(":rabbit:", "0x0001F430");
            put(":rabbit2:", "0x0001F407");
            put(":racehorse:", "0x0001F40E");
            put(":radio:", "0x0001F4FB");
            put(":radio_button:", "0x0001F518");
            put(":rage:", "0x0001F621");
            put(":railway_car:", "0x0001F683");
            put(":rainbow:", "0x0001F308");
            put(":raised_hand:", "0x0000270B");
            put(":raised_hands:", "0x0001F64C");
            put(":raising_hand:", "0x0001F64B");
            put(":ram:", "0x0001F40F");
            put(":ramen:", "0x0001F35C");
            put(":rat:", "0x0001F400");
            put(":recycle:", "0x0000267B");
            put(":red_car:", "0x0001F697");
            put(":red_circle:", "0x0001F534");
            put(":registered:", "0x000000AE");
            put(":relaxed:", "0x0000263A");
            put(":relieved:", "0x0001F60C");
            put(":repeat:", "0x0001F501");
            put(":repeat_one:", "0x0001F502");
            put(":restroom:", "0x0001F6BB");
            put(":revolving_hearts:", "0x0001F49E");
            put(":rewind:", "0x000023EA");
            put(":ribbon:", "0x0001F380");
            put(":rice:", "0x0001F35A");
            put(":rice_ball:", "0x0001F359");
            put(":rice_cracker:", "0x0001F358");
            put(":rice_scene:", "0x0001F391");
            put(":ring:", "0x0001F48D");
            put(":rocket:", "0x0001F680");
            put(":roller_coaster:", "0x0001F3A2");
            put(":rooster:", "0x0001F413");
            put(":rose:", "0x0001F339");
            put(":rotating_light:", "0x0001F6A8");
            put(":round_pushpin:", "0x0001F4CD");
            put(":rowboat:", "0x0001F6A3");
            put(":rugby_football:", "0x0001F3C9");
            put(":runner:", "0x0001F3C3");
            // ":runner:" and ":running:" both hold 0x0001F3C3.
            put(":running:", "0x0001F3C3");
            put(":running_shirt_with_sash:", "0x0001F3BD");
            put(":sa:", "0x0001F202");
            put(":sagittarius:", "0x00002650");
            put(":sailboat:", "0x000026F5");
            put(":sake:", "0x0001F376");
            put(":sandal:", "0x0001F461");
            put(":santa:", "0x0001F385");
            put(":satellite:", "0x0001F4E1");
            put(":satisfied:", "0x0001F606");
            put(":saxophone:", "0x0001F3B7");
            put(":school:", "0x0001F3EB");
            put(":school_satchel:", "0x0001F392");
            put(":scissors:", "0x00002702");
            put(":scorpius:", "0x0000264F");
            put(":scream:", "0x0001F631");
            put(":scream_cat:", "0x0001F640");
            put(":scroll:", "0x0001F4DC");
            put(":seat:", "0x0001F4BA");
            put(":secret:", "0x00003299");
            put(":see_no_evil:", "0x0001F648");
            put(":seedling:", "0x0001F331");
            put(":shaved_ice:", "0x0001F367");
            put(":sheep:", "0x0001F411");
            put(":shell:", "0x0001F41A");
            put(":ship:", "0x0001F6A2");
            put(":shirt:", "0x0001F455");
            put(":shit:", "0x0001F4A9");
            put(":shoe:", "0x0001F45E");
            put(":shower:", "0x0001F6BF");
            put(":signal_strength:", "0x0001F4F6");
            put(":six_pointed_star:", "0x0001F52F");
            put(":ski:", "0x0001F3BF");
            put(":skull:", "0x0001F480");
            put(":sleeping:", "0x0001F634");
            put(":sleepy:", "0x0001F62A");
            put(":slot_machine:", "0x0001F3B0");
            put(":small_blue_diamond:", "0x0001F539");
            put(":small_orange_diamond:", "0x0001F538");
            put(":small_red_triangle:", "0x0001F53A");
            put(":small_red_triangle_down:", "0x0001F53B");
            put(":smile:", "0x0001F604");
            put(":smile_cat:", "0x0001F638");
            put(":smiley:", "0x0001F603");
            put(":smiley_cat:", "0x0001F63A");
            put(":smiling_imp:", "0x0001F608");
            put(":smirk:", "0x0001F60F");
            put(":smirk_cat:", "0x0001F63C");
            put(":smoking:", "0x0001F6AC");
            put(":snail:", "0x0001F40C");
            put(":snake:", "0x0001F40D");
            put(":snowboarder:", "0x0001F3C2");
            put(":snowflake:", "0x00002744");
            put(":snowman:", "0x000026C4");
            put(":sob:", "0x0001F62D");
            put(":soccer:", "0x000026BD");
            put(":soon:", "0x0001F51C");
            put(":sos:", "0x0001F198");
            put(":sound:", "0x0001F509");
            put(":space_invader:", "0x0001F47E");
            put(":spades:", "0x00002660");
            put(":spaghetti:", "0x0001F35D");
            put(":sparkle:", "0x00002747");
            put(":sparkler:", "0x0001F387");
            put(":sparkles:", "0x00002728");
            put(":sparkling_heart:", "0x0001F496");
            put(":speak_no_evil:", "0x0001F64A");
            put(":speaker:", "0x0001F50A");
            put(":speech_balloon:", "0x0001F4AC");
            put(":speedboat:", "0x0001F6A4");
            put(":star:", "0x00002B50");
            put(":star2:", "0x0001F31F");
            put(":stars:", "0x0001F303");
            put(":station:", "0x0001F689");
            put(":statue_of_liberty:", "0x0001F5FD");
            put(":steam_locomotive:", "0x0001F682");
            put(":stew:", "0x0001F372");
            put(":straight_ruler:", "0x0001F4CF");
            put(":strawberry:", "0x0001F353");
            put(":stuck_out_tongue:", "0x0001F61B");
            put(":stuck_out_tongue_closed_eyes:", "0x0001F61D");
            put(":stuck_out_tongue_winking_eye:", "0x0001F61C");
            put(":sun_with_face:", "0x0001F31E");
            put(":sunflower:", "0x0001F33B");
            put(":sunglasses:", "0x0001F60E");
            put(":sunny:", "0x00002600");
            put(":sunrise:", "0x0001F305");
            put(":sunrise_over_mountains:", "0x0001F304");
            put(":surfer:", "0x0001F3C4");
            put(":sushi:", "0x0001F363");
            put(":suspension_railway:", "0x0001F69F");
            put(":sweat:", "0x0001F613");
            put(":sweat_drops:", "0x0001F4A6");
            put(":sweat_smile:", "0x0001F605");
            put(":sweet_potato:", "0x0001F360");
            put(":swimmer:", "0x0001F3CA");
            put(":symbols:", "0x0001F523");
            put(":syringe:", "0x0001F489");
            put(":tada:", "0x0001F389");
            put(":tanabata_tree:", "0x0001F38B");
            put(":tangerine:", "0x0001F34A");
            put(":taurus:", "0x00002649");
            put(":taxi:", "0x0001F695");
            put(":tea:", "0x0001F375");
            put(":telephone:", "0x0000260E");
            put(":telephone_receiver:", "0x0001F4DE");
            put(":telescope:", "0x0001F52D");
            put(":tennis:", "0x0001F3BE");
            put(":tent:", "0x000026FA");
            put(":thought_balloon:", "0x0001F4AD");
            put(":thumbsdown:", "0x0001F44E");
            // Same value as ":+1:"; escape returns whichever of the two its scan reaches first.
            put(":thumbsup:", "0x0001F44D");
            put(":ticket:", "0x0001F3AB");
            put(":tiger:", "0x0001F42F");
            put(":tiger2:", "0x0001F405");
            put(":tired_face:", "0x0001F62B");
            // 0x2122 falls in the flagged 0x2100–0x214F range, so escape turns it back into a
            // name.
            put(":tm:", "0x00002122");
            put(":toilet:", "0x0001F6BD");
            put(":tokyo_tower:", "0x0001F5FC");
            put(":tomato:", "0x0001F345");
            put(":tongue:", "0x0001F445");
            put(":top:", "0x0001F51D");
            put(":tophat:", "0x0001F3A9");
            put(":tractor:", "0x0001F69C");
            put(":traffic_light:", "0x0001F6A5");
            put(":train:", "0x0001F683");
            put(":train2:", "0x0001F686");
            put(":tram:", "0x0001F68A");
            put(":triangular_flag_on_post:", "0x0001F6A9");
            put(":triangular_ruler:", "0x0001F4D0");
            put(":trident:", "0x0001F531");
            put(":triumph:", "0x0001F624");
            put(":trolleybus:", "0x0001F68E");
            put(":trophy:", "0x0001F3C6");
            put(":tropical_drink:", "0x0001F379");
            put(":tropical_fish:", "0x0001F420");
            put(":truck:", "0x0001F69A");
            put(":trumpet:", "0x0001F3BA");
            put(":tshirt:", "0x0001F455");
            put(":tulip:", "0x0001F337");
            put(":turtle:", "0x0001F422");
            put(":tv:", "0x0001F4FA");
            put(":twisted_rightwards_arrows:", "0x0001F500");
            put(":two_hearts:", "0x0001F495");
            put(":two_men_holding_hands:", "0x0001F46C");
            put(":two_women_holding_hands:", "0x0001F46D");
            // Names of the form u plus four hex digits are ordinary keys; reverse treats them like
            // any other name and does not decode the digits.
            put(":u5272:", "0x0001F239");
            put(":u5408:", "0x0001F234");
            put(":u55b6:", "0x0001F23A");
            put(":u6307:", "0x0001F22F");
            put(":u6708:", "0x0001F237");
            put(":u6709:", "0x0001F236");
            put(":u6e80:", "0x0001F235");
            put(":u7121:", "0x0001F21A");
            put(":u7533:", "0x0001F238");
            put(":u7981:", "0x0001F232");
            put(":u7a7a:", "0x0001F233");
            put(":umbrella:", "0x00002614");
            put(":unamused:", "0x0001F612");
            put(":underage:", "0x0001F51E");
            put(":unlock:", "0x0001F513");
            put(":up:", "0x0001F199");
            put(":v:", "0x0000270C");
            put(":vertical_traffic_light:", "0x0001F6A6");
            put(":vhs:", "0x0001F4FC");
            put(":vibration_mode:", "0x0001F4F3");
            put(":video_camera:", "0x0001F4F9");
            put(":video_game:", "0x0001F3AE");
            put(":violin:", "0x0001F3BB");
            put(":virgo:", "0x0000264D");
            put(":volcano:", "0x0001F30B");
            put(":vs:", "0x0001F19A");
            put(":walking:", "0x0001F6B6");
            put(":waning_crescent_moon:", "0x0001F318");
            put(":waning_gibbous_moon:", "0x0001F316");
            put(":warning:", "0x000026A0");
            put(":watch:", "0x0000231A");
            put(":water_buffalo:", "0x0001F403");
            put(":watermelon:", "0x0001F349");
            put(":wave:", "0x0001F44B");
            // 0x3030 lies just outside the single flagged value 0x303D and is not in any range, so
            // escape keeps this character as is.
            put(":wavy_dash:", "0x00003030");
            put(":waxing_crescent_moon:", "0x0001F312");
            // Shares 0x0001F314 with ":moon:".
            put(":waxing_gibbous_moon:", "0x0001F314");
            put(":wc:", "0x0001F6BE");
            put(":weary:", "0x0001F629");
            put(":wedding:", "0x0001F492");
            put(":whale:", "0x0001F433");
            put(":whale2:", "0x0001F40B");
            put(":wheelchair:", "0x0000267F");
            put(":white_check_mark:", "0x00002705");
            put(":white_circle:", "0x000026AA");
            put(":white_flower:", "0x0001F4AE");
            put(":white_large_square:", "0x00002B1C");
            put(":white_medium_small_square:", "0x000025FD");
            put(":white_medium_square:", "0x000025FB");
            put(":white_small_square:", "0x000025AB");
            put(":white_square_button:", "0x0001F533");
            put(":wind_chime:", "0x0001F390");
            put(":wine_glass:", "0x0001F377");
            put(":wink:", "0x0001F609");
            put(":wolf:", "0x0001F43A");
            put(":woman:", "0x0001F469");
            put(":womans_clothes:", "0x0001F45A");
            put(":womans_hat:", "0x0001F452");
            put(":womens:", "0x0001F6BA");
            put(":worried:", "0x0001F61F");
            put(":wrench:", "0x0001F527");
            put(":x:", "0x0000274C");
            put(":yellow_heart:", "0x0001F49B");
            put(":yen:", "0x0001F4B4");
            put(":yum:", "0x0001F60B");
            put(":zap:", "0x000026A1");
            // 0x0001F4A4 is supplementary, so reverse yields a two-char surrogate pair, and escape
            // reads it back as one code point.
            put(":zzz:", "0x0001F4A4");
        }
    };
}
