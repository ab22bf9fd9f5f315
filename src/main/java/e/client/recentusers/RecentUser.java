/*
 * Holds one login name and its login time in milliseconds. It is built either directly or by
 * parsing a stored "name;yyyy/MM/dd HH:mm:ss" entry, and formats its time back to that pattern for
 * saving.
 */
package e.client.recentusers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class RecentUser {

    private String _name;
    private long _loginTimeMillis;

    private final String _dateTimeFormat = "yyyy/MM/dd HH:mm:ss";
    /**
     * SimpleDateFormat uses the default time zone, and the pattern has only seconds, so any
     * milliseconds are lost when a time is formatted and parsed back.
     */
    private final SimpleDateFormat _dateTimeFormatter = new SimpleDateFormat(_dateTimeFormat);
    
    public RecentUser(String userDateTime) throws ParseException {
        // The entry must contain the separator; without it, index 1 does not exist and the
        // constructor throws ArrayIndexOutOfBoundsException instead of ParseException.
        String[] userDateTimeAsList = userDateTime.split(Pattern.quote(RecentUsers.USER_DATETIME_SEPARATOR));
        _name = userDateTimeAsList[0];
                
        // Predefined date format throws an exception if the date cannot be parsed
        Date dt = _dateTimeFormatter.parse(userDateTimeAsList[1]);
        _loginTimeMillis = dt.getTime();
    }
    
    public RecentUser(String name, long loginTimeMillis) {
        _name = name;
        _loginTimeMillis = loginTimeMillis;
    }
   
    public String getLoginTimeFormatted() {
        return _dateTimeFormatter.format(_loginTimeMillis);
    }
    
    public long getLoginTimeMillis() {
        return _loginTimeMillis;
    }
    
    public String getName() {
        return _name;
    }
}
