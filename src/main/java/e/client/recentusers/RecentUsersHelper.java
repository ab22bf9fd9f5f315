/*
 * Static entry points that create a new RecentUsers for the given Context on every call and adapt
 * its results for callers: the names sorted case-insensitively, the newest login's name, or
 * recording a login. Nothing is kept between calls, so each read parses the stored setting again.
 */
package e.client.recentusers;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class RecentUsersHelper {
	
	// Order list by user name and return names alone
    public static List<String> getRecentUsers(Context context) throws ParseException {
        // Stays null when nothing is stored, so callers must handle null rather than an empty
        // list.
        List<String> recentUsersAsStrings = null;
        List<RecentUser> recentUsers = new RecentUsers(context).getRecentUsersOrderedByName();
        
        if (recentUsers != null) {
            // Extract only the name
            recentUsersAsStrings = new ArrayList<String>();
            for (RecentUser recentUser : recentUsers) {
                recentUsersAsStrings.add(recentUser.getName());
            }
        }
         
        return recentUsersAsStrings;
    }
    
    public static String getLastUser(Context context) throws ParseException {
        RecentUser lastLoginUser = new RecentUsers(context).getUserWithNewestTimeStamp();
        
        if (lastLoginUser != null) {
            return lastLoginUser.getName();
        }
        
        // Returns an empty string, not null, when no user is stored.
        return "";
    }
    
    //Modifies list with username and time
    public static void updateRecentUsersList(String loggedInUser, long loginMillis, Context context) throws ParseException
    {
        new RecentUsers(context).updateRecentUsersList(loggedInUser, loginMillis);
    }
}
