/*
 * Keeps general app settings through BaseSettings in a file named from FileNames.general plus
 * ".settings"; at present it holds a single string stored under the password_settings_access key.
 */
package e.client.config;

import android.content.Context;

public class GeneralSettings extends BaseSettings
{
	private static String settings_file_name = FileNames.general.name() + ".settings";
	private static String Key_password_settings_access = "password_settings_access";
	
	public GeneralSettings(Context context)
	{
		this(context, settings_file_name);
	}
	
	private GeneralSettings(Context context, String filename)
	{
		super(context, filename);
	}
		
	protected void assignedValuesFromStorageDone()
	{
		
	}
	
	protected void assignStoredValuesOrDefaultValues()
	{
		// The value is seeded only when the key is absent, so a value already stored is never
		// overwritten here; saveChanges runs in both cases.
		if(!settingsContainsKey(Key_password_settings_access))
			setPasswordSettingsAccess("SETTINGS_ACCESS_PASSWORD", false);

		saveChanges();
	}
	
	private void setPasswordSettingsAccess(String password, boolean commit)
	{
		setSetting(Key_password_settings_access, password, commit);
	}
	
	public String getPasswordSettingsAccess(String defaultValue)
	{
		return getSetting(Key_password_settings_access, defaultValue);
	}
	
}
