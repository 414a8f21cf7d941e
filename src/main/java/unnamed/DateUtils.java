/*
 * Time helpers built on Calendar.getInstance(), so day boundaries follow the default time zone;
 * keepWallClock uses startOfDay to move a time of day onto another date.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {

    /**
     * 获取当天开始时间戳
     */
    public static long startOfDay(long time){
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date(time));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 如果 time 和 otherTime 相差 threshold 年以内，返回 time，否则返回 otherTime 所在当天中与 time 相同时分秒的时间（一天中的毫秒钟）
     */
    public static long keepWallClock(long time, long otherTime, int threshold){
        try {
            // A threshold of zero or less, or a gap within it, returns time unchanged; a year
            // counts as 365 days.
            if(threshold>0&&Math.abs(time-otherTime)>threshold*(365l * 24l * 3600l * 1000l)){
                // 计算出time一天中的毫秒钟，等于  time+24时分秒 到 time 时间这段时间在一天中的毫秒钟
                long timeWallClock=time-startOfDay(time);
                // 计算otherTime所在时区一天中的相同时分秒
                long otherTimeAdjust=startOfDay(otherTime)+timeWallClock;
                // 计算相差时长
                long dist=Math.abs(otherTimeAdjust-otherTime);
                // 根据otherTime所在时区的一天中的相同时分秒计算出 otherTime所在时区的24时分秒
                Calendar c=Calendar.getInstance();
                c.setTime(new Date(otherTimeAdjust));
                int hour=c.get(Calendar.HOUR_OF_DAY);
                // With time at 23:30 and otherTime at 00:10, the same-day 23:30 is 23h20m away, so
                // it moves back a day, 40 minutes from otherTime.
                if(hour==23&&dist>=23l*3600l*1000l){
                    otherTimeAdjust-=24L*3600L*1000L;
                }
                // With time at 00:20 and otherTime at 23:50, the same-day 00:20 is 23h30m away, so
                // it moves forward a day.
                if(hour==0&&dist>=23l*3600l*1000l){
                    otherTimeAdjust+=24L*3600L*1000L;
                }
                return otherTimeAdjust;
            }
        }catch (Throwable e){
            // Any failure returns time unchanged.
            return time;
        }
        return time;
    }
}
