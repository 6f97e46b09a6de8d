package com.lantenix.lexiang.application;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgeValidator {

    private static Pattern datePattern;
    private static Matcher matcher;

    /**
     * Year 1900–2099, month 1–12 and day 1–31 joined by '-'. Only the single-digit forms 1–9 are
     * accepted for month and day, without a leading zero.
     */
    private static final String DATE_PATTERN = "((?:19|20)\\d\\d)-([1-9]|1[012])-([1-9]|[12][0-9]|3[01])";




    /**
     * This method validate the value is the past date time or not.
     *
     * @param givenDate
     *            the given date in string format.
     *
     * @return boolean for valid or not.
     */
    public static boolean isValidBirthday(Context context, final String givenDate) {

        boolean valid = false;

        // Checking the given date
        matcher = Pattern.compile(DATE_PATTERN).matcher(givenDate);
        Log.e("age", "" + matcher.matches());

        // If the give date is valid date then proceed
        if(matcher.matches())     {

            matcher.reset();
            // matches() demands the whole string fits. After reset(), matches() re-runs the whole
            // match so the groups can be read (find() would stop at a one-digit day).
            if(matcher.matches()){

                String day = matcher.group(3);
                String month = matcher.group(2);

                int year = Integer.parseInt(matcher.group(1));
                Calendar calendar = Calendar.getInstance();

                int cYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1 below.
                int cMonth = calendar.get(Calendar.MONTH);
                int cDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Dates become yyyyMMdd integers for comparison. Year 1990, month 3, day 5 gives
                // 19900305.
                int d1 = Integer.parseInt(year + padTwoDigits(Integer.parseInt(month)) + padTwoDigits(Integer.parseInt(day)));
                int d2 = Integer.parseInt(cYear + padTwoDigits((cMonth+1)) + padTwoDigits(cDay));

                Log.e("age", "选择日期:" + d1);
                Log.e("age", "当前日期:" + d2);
                // Today or any later day is rejected.
                if(d1 >= d2){
                    Toast.makeText(context, "生日需小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                }

                cMonth = cMonth+1;
                Log.e("age", "当前时间:" + cDay + "-" + cMonth + "-" + cYear);
                Log.e("age", day + "-" + month + "-" + year);
                // Day 31 in a 30-day month is rejected without a toast.
                if((day.equals("31"))&&
                        (month.equals("4")||month.equals("6")||month.equals("9")||month.equals("11")||month.equals("04")||month.equals("06")||month.equals("09"))){
                    return false; // only 1,3,5,7,8,10,12 has 31 days
                }else if(month.equals("2")||month.equals("02")){
                    //leap year
                    if(year % 4==0){
                        if(day.equals("30")||day.equals("31")){
                            return false;
                        }else{
                            return true;
                        }
                    }else{
                        if(day.equals("29")||day.equals("30")||day.equals("31")){
                            Toast.makeText(context, year + "年2月只有28天哦", Toast.LENGTH_SHORT).show();
                            return false;
                        }else{
                            return true;
                        }
                    }
                }else{
                    return true;
                }

            }

        }

        return valid;
    }

    /**
     * Pads 1–9 to two digits. Zero and values of 10 or more are returned unchanged.
     */
    private static String padTwoDigits(final int n) {
        return (n > 0 && n < 10) ? "0"+n : n+"";
    }
}
