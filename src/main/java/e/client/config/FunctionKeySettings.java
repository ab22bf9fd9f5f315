/*
 * Plain settings holder for function-key shortcuts; the no-argument constructor copies the static
 * defaults, so changing those statics affects only instances built afterwards.
 */
package e.client.config;

public class FunctionKeySettings
{
	public boolean EnableShortcuts;
	public int MaxRepeatInterval;
		
	public static boolean EnableShortcutsDefaultValue = false;
	public static int MaxRepeatIntervalDefaultValue = 500;

	public FunctionKeySettings()
	{
		EnableShortcuts = EnableShortcutsDefaultValue;
		MaxRepeatInterval = MaxRepeatIntervalDefaultValue;
	}
	
	public FunctionKeySettings(boolean enableShortcuts, int maxRepeatInterval)
	{		
		EnableShortcuts = enableShortcuts;
		MaxRepeatInterval = maxRepeatInterval;
	}
}
