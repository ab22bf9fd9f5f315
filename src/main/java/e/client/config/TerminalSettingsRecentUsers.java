/*
 * Keeps the recent-users entry as one string in its own settings file on top of BaseSettings.
 * Reads take a caller-supplied default, and writes take an optional immediate save.
 */
package e.client.config;

import android.content.Context;

public class TerminalSettingsRecentUsers extends BaseSettings {
    private static String settings_file_name = FileNames.terminal_recent_users.name() + ".settings";
    
    private static String Key_terminal_recent_users = "terminal_recent_users";


    public TerminalSettingsRecentUsers(Context context){
        super(context,settings_file_name);        
    }
    
    @Override
    protected void assignStoredValuesOrDefaultValues() {
        // recent users
        if(!settingsContainsKey(Key_terminal_recent_users)){
            this.setRecentUsers("", false);
        }

        this.saveChanges();
    }
    
    public String getRecentUsers(String defaultValue){
        return this.getSetting(Key_terminal_recent_users, defaultValue);
    }
    
    public void setRecentUsers(String value, boolean save){
        this.setSetting(Key_terminal_recent_users, value, save);
    }

    @Override
    protected void assignedValuesFromStorageDone() {
        //nothing to do here        
    }
}
