/*
 * Stores two terminal options, a terminal name and a flag for using the device name, in their own
 * settings file through the BaseSettings helpers. Getters take the caller's default. Setters take
 * a save flag: true writes at once, false leaves the change for a later saveChanges call.
 */
package e.client.config;

import android.content.Context;

public class TerminalSettings extends BaseSettings {
    /**
     * The file name is the FileNames constant's name with a ".settings" suffix.
     */
    private static String settings_file_name = FileNames.terminal.name() + ".settings";
    
    private static String Key_terminal_setting_terminal_information_name = "preferences_terminal_information_name";
    private static String Key_terminal_setting_terminal_information_use_device_name = "preferences_terminal_information_use_device_name";

    public TerminalSettings(Context context){
        super(context,settings_file_name);        
    }
    
    @Override
    protected void assignStoredValuesOrDefaultValues() {
        // terminal settings
        if(!settingsContainsKey(Key_terminal_setting_terminal_information_name)){
            this.setTerminalName("", false);
        }
        if(!settingsContainsKey(Key_terminal_setting_terminal_information_use_device_name)){
            this.setTerminalUseDeviceName(false, false);
        }

        this.saveChanges();
    }
    
    public String getTerminalName(String defaultValue){
        return this.getSetting(Key_terminal_setting_terminal_information_name, defaultValue);
    }
    
    public void setTerminalName(String value, boolean save){
        this.setSetting(Key_terminal_setting_terminal_information_name, value, save);
    }
    
    public boolean getTerminalUseDeviceName(boolean defaultValue){
        return this.getSettingBool(Key_terminal_setting_terminal_information_use_device_name, defaultValue);
    }
    
    public void setTerminalUseDeviceName(boolean value, boolean save){
        this.setSettingBool(Key_terminal_setting_terminal_information_use_device_name, value, save);
    }

    @Override
    protected void assignedValuesFromStorageDone() {
        //nothing to do here        
    }
}
