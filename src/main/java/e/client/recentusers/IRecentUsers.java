/*
 * Contract for recording a login name with its time and for reading stored users back, sorted by
 * name or newest first.
 */
package e.client.recentusers;

import java.text.ParseException;
import java.util.List;

public interface IRecentUsers {
 void updateRecentUsersList(String selectedLoginName, long selectedLoginTime) throws ParseException;
 List<RecentUser> getRecentUsersOrderedByName() throws ParseException;
 RecentUser getUserWithNewestTimeStamp() throws ParseException;
}
