/*
 * Keeps the list of recent logins in terminal settings as one string, with "name;yyyy/MM/dd
 * HH:mm:ss" entries joined by "|". Every public method re-reads and parses that string through
 * getRecentUsersWithTimeStamp. Only updateRecentUsersList filters by age: it drops entries older
 * than six weeks, replaces a same-named entry (ignoring case), appends the new login and writes
 * the whole list back through save. Reads do not filter, so old entries stay visible until the
 * next update.
 */
package e.client.recentusers;

import android.content.Context;

import e.client.config.TerminalSettingsRecentUsers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class RecentUsers implements IRecentUsers {

    private TerminalSettingsRecentUsers _recentUsersSettings;
    
    /**
     * Quoted with Pattern.quote when splitting, because "|" is a regex metacharacter.
     */
    private static final String USER_SEPARATOR = "|";
    /**
     * Public so RecentUser can split an entry on the same separator used here to build it.
     */
    public static final String USER_DATETIME_SEPARATOR = ";";

    public RecentUsers(Context context) {
        _recentUsersSettings = new TerminalSettingsRecentUsers(context);
    }
   
    @Override
    public List<RecentUser> getRecentUsersOrderedByName() throws ParseException {
        List<RecentUser> recentUsers = getRecentUsersWithTimeStamp(false);
        
        // A null list means nothing is stored, and the caller gets null rather than an empty list.
        if (recentUsers != null) {
            Collections.sort(recentUsers, new Comparator<RecentUser>(){
                @Override
                public int compare(RecentUser o1, RecentUser o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        } else {
            return null;
        }
        
        return recentUsers;
    }

    @Override
    public RecentUser getUserWithNewestTimeStamp() throws ParseException {
        List<RecentUser> recentUsers = getRecentUsersWithTimeStamp(false);
        
        if (recentUsers != null) {
            Collections.sort(recentUsers, new Comparator<RecentUser>(){
                @Override
                public int compare(RecentUser o1, RecentUser o2) {
                   // Orders by descending login time so that index 0 holds the most recent login.
                   if (o1.getLoginTimeMillis() > o2.getLoginTimeMillis()) {
                       return -1;
                   } else {
                       return 1;
                   }
                }
            });
        } else {
            return null;
        }

        return recentUsers.get(0);
    }

    @Override
    public void updateRecentUsersList(String selectedLoginName, long selectedLoginTime) throws ParseException {
        // Filtered read: entries not newer than six weeks are left out here, so the save below
        // removes them from storage.
        List<RecentUser> recentUsers = getRecentUsersWithTimeStamp(true);
        
        if (recentUsers == null) {
            recentUsers = new ArrayList<RecentUser>();
        }
        
        // If same user already exists, eliminate old entry before adding new one
        RecentUser sameNameUser = recentUsersListContains(selectedLoginName, recentUsers);
        // The match ignores case, so logging in as "ADMIN" after "admin" replaces the old entry
        // and stores the new spelling.
        if (sameNameUser != null) {
            recentUsers.remove(sameNameUser);
        }
        
        // New entries go at the end, so storage keeps insertion order; each reader sorts the list
        // itself.
        recentUsers.add(new RecentUser(selectedLoginName, selectedLoginTime));
     
        save(recentUsers);
    }
    
    private void save(List<RecentUser> userList) {
        String saveString = listToString(userList);
        _recentUsersSettings.setRecentUsers(saveString, true);
    }
    
    // Create the string to be saved to terminal settings
    private String listToString(List<RecentUser> userList) {
        String listString = "";

        // Only the first entry has no leading separator; two users give "u1;yyyy/MM/dd
        // HH:mm:ss|u2;yyyy/MM/dd HH:mm:ss".
        for (int i = 0; i < userList.size(); i++) {
            if (i == 0) {
                listString += String.format("%s%s%s",
                        userList.get(i).getName(),
                        USER_DATETIME_SEPARATOR,
                        userList.get(i).getLoginTimeFormatted());
            } else {
                listString += String.format("%s%s%s%s",
                        USER_SEPARATOR,
                        userList.get(i).getName(),
                        USER_DATETIME_SEPARATOR,
                        userList.get(i).getLoginTimeFormatted());
            }
        }
        
        return listString;
    }
    
    private List<RecentUser> getRecentUsersWithTimeStamp(boolean filterOnMaxAge) throws ParseException {       
        // The "" default makes an unset setting read as empty, which leads to the null return
        // below.
        String recentUsersSetting = _recentUsersSettings.getRecentUsers("");
        
        if (!recentUsersSetting.isEmpty()) {
            List<RecentUser> recentUsers = new ArrayList<RecentUser>();
            String[] recentUsersAsStrings = recentUsersSetting.split(Pattern.quote(USER_SEPARATOR));
            // The cutoff is computed once per call, so every entry is compared with the same
            // instant.
            long maxAgeMillis = getClearDateInMillis();

            for (String userAsString : recentUsersAsStrings) {
                // Could either include all users or only users not older than max age
                if (filterOnMaxAge) {
                    RecentUser recentUser = new RecentUser(userAsString);
                    // An entry must be strictly newer than the cutoff to be kept. A malformed
                    // entry throws ParseException in either branch, which aborts the whole read.
                    if (recentUser.getLoginTimeMillis() > maxAgeMillis) {
                        recentUsers.add(recentUser);
                    }
                } else {
                    recentUsers.add(new RecentUser(userAsString));
                }
            }
           
            return recentUsers;
        }
        
        return null;
    }
    
    // Get the time in milliseconds of 6 weeks ago
    private long getClearDateInMillis() {
        Calendar msDiff = Calendar.getInstance();
        // 7 * 6 = 42 days. Calendar.add with a negative DAY_OF_MONTH rolls back across month and
        // year boundaries in the default time zone.
        int daysPrRecentUser = 7 * 6;
        msDiff.add(Calendar.DAY_OF_MONTH, -daysPrRecentUser);
        return msDiff.getTimeInMillis();
    }

    // Checks if we have a user with the same name before adding a new
    // RecentUser to the list.
    private RecentUser recentUsersListContains(String newUserName, List<RecentUser> recentUsers) {
        // Returns the first entry whose name matches, ignoring case, or null if there is none.
        for (RecentUser recentUser : recentUsers) {
            if (recentUser.getName().equalsIgnoreCase(newUserName)) {
                return recentUser;
            }
        }
        return null;
    }

}
