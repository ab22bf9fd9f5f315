/*
 * Manages function key shortcuts on top of DeviceSettingsFunctionKeys, keeping the whole list in
 * one string setting. Each read parses that string into FunctionKeyInfo objects. Each change
 * parses it, edits the list and writes the whole string back, so nothing is kept between calls. In
 * the format, "|" separates entries, ";" separates a function name from its keys, and ","
 * separates individual keys. The constructor can write defaults, using the max repeat interval as
 * the marker of a store that has never been set up.
 */
package e.client.config;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FunctionKeyDeviceSettings {
    /**
     * Passed as the fallback when reading the max repeat interval. Getting this value back means
     * no interval was stored, or that this exact number was stored.
     */
    private static final int ResetValue = -99;
    private final Context mCtx;

    private DeviceSettingsFunctionKeys mDeviceSettings;

    public FunctionKeyDeviceSettings(
            Context ctx,
            boolean initializeDefaults) {

        mCtx = ctx;

        mDeviceSettings = new DeviceSettingsFunctionKeys(ctx);

        // set default values if function keys isn't initialised
        if (initializeDefaults) {
            // Defaults are written only when the interval reads back as the sentinel, so existing
            // settings are kept. Each setter in this block saves immediately.
            if (mDeviceSettings.getFunctionKeyMaxRepeatInterval(ResetValue) == ResetValue) {
                mDeviceSettings.setFunctionKeyEnableShortcuts(false, true);
                mDeviceSettings.setFunctionKeyMaxRepeatInterval(FunctionKeySettings.MaxRepeatIntervalDefaultValue, true);

                // keyCodeToString gives the symbolic names, so the string is
                // "OpenShortcutDialog;KEYCODE_F2|back;KEYCODE_BACK,KEYCODE_ESCAPE". This parses
                // into two entries, the second with two shortcut keys.
                String defaultFunctions = "OpenShortcutDialog;" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_F2) + "|back;"
                        + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK) + "," + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ESCAPE);
                mDeviceSettings.setFunctionKeys(defaultFunctions, true);
            }
        }
    }

    public boolean updateFunctionKeySettings(boolean enableShortcuts, int maxRepeatInterval, boolean save) {
        mDeviceSettings.setFunctionKeyEnableShortcuts(enableShortcuts, save);
        mDeviceSettings.setFunctionKeyMaxRepeatInterval(maxRepeatInterval, save);
        // Returns true without checking anything.
        return true;
    }

    public FunctionKeySettings fetchFunctionKeySettings() {
        FunctionKeySettings settings = new FunctionKeySettings();
        settings.EnableShortcuts = mDeviceSettings.getFunctionKeyEnableShortcuts(FunctionKeySettings.EnableShortcutsDefaultValue);
        // Values that are missing fall back to the default constants in FunctionKeySettings.
        settings.MaxRepeatInterval = mDeviceSettings.getFunctionKeyMaxRepeatInterval(FunctionKeySettings.MaxRepeatIntervalDefaultValue);
        return settings;
    }

    public String createFunctionKey(String functionName, String shortcutKeys) {
        // Get Existing functionkeys
        ArrayList<FunctionKeyInfo> existingFunctionKeys =
                getFunctionKeysFromSettingsValue(mDeviceSettings.getFunctionKeys(""));
        // add new functionkey
        existingFunctionKeys.add(new FunctionKeyInfo(functionName, shortcutKeys));

        // store as settingsvalue
        mDeviceSettings.setFunctionKeys(getSettingsValueFromFunctionKeys(existingFunctionKeys), true);

        return functionName;
    }

    public boolean deleteFunction(FunctionKeyInfo functionKey) {
        ArrayList<FunctionKeyInfo> existingFunctionKeys = fetchAllFunctionKeys();
        // Only the name of the passed key is used. True is returned even when no entry has that
        // name; in that case the unchanged list is written back.
        existingFunctionKeys = removeFunctionKey(existingFunctionKeys, functionKey.FunctionName);
        mDeviceSettings.setFunctionKeys(getSettingsValueFromFunctionKeys(existingFunctionKeys), true);
        return true;
    }

    public boolean deleteFunction(String functionName) {
        FunctionKeyInfo functionKey = getFunctionKey(functionName);
        // Returns false only when no stored entry has that name. Otherwise the overload parses the
        // settings string a second time.
        if (functionKey == null)
            return false;
        return deleteFunction(functionKey);
    }

    public ArrayList<FunctionKeyInfo> fetchAllFunctionKeys() {
        return getFunctionKeysFromSettingsValue(mDeviceSettings.getFunctionKeys(""));
    }

    private ArrayList<FunctionKeyInfo> getFunctionKeysFromSettingsValue(String settingsValue) {
        ArrayList<FunctionKeyInfo> result = new ArrayList<>();

        // This check is needed because splitting an empty string gives one empty entry, and
        // elements.get(1) below would then throw.
        if (settingsValue.isEmpty())
            return result;

        // Pattern.quote is required because "|" is the regex alternation operator; unquoted, split
        // would cut between every character.
        List<String> functionKeysList = Arrays.asList(settingsValue.split(Pattern.quote("|")));
        for(String functionKey : functionKeysList) {
            // The -1 limit keeps a trailing empty string, so "name;" gives an empty key string
            // rather than a missing element. An entry with no ";" at all still makes get(1) throw
            // IndexOutOfBoundsException.
            List<String> elements =  Arrays.asList(functionKey.split(Pattern.quote(";"), -1));
            result.add(new FunctionKeyInfo(elements.get(0), elements.get(1)));
        }

        return result;
    }

    private String getSettingsValueFromFunctionKeys(ArrayList<FunctionKeyInfo> functionKeys) {
        String settingString = "";
        boolean first = false; // first is skipped so we don't get a | in the beginning of the string

        for(FunctionKeyInfo functionKey: functionKeys) {
            if (!first)
                first = true;
            else
                settingString += "|";

            // Writes ShortcutKeysAsString, not the ShortcutKeys list, so only that string
            // round-trips. Example: entries ("a","x") and ("b","y,z") give "a;x|b;y,z", and an
            // empty list gives "".
            settingString += functionKey.FunctionName + ";" + functionKey.ShortcutKeysAsString;
        }
        return settingString;
    }

    private ArrayList<FunctionKeyInfo> removeFunctionKey(ArrayList<FunctionKeyInfo> functionKeys, String functionName) {
        FunctionKeyInfo fni = null;
        for (FunctionKeyInfo functionKey : functionKeys) {
            if (functionKey.FunctionName.equals(functionName)) {
                 // The loop keeps the last match, so when names are duplicated only the last entry
                 // is removed. remove then takes out that exact object, because FunctionKeyInfo
                 // does not override equals.
                 fni = functionKey;
            }
        }
        if (fni != null)
            functionKeys.remove(fni);
        return functionKeys;
    }

    private ArrayList<FunctionKeyInfo> updateFunctionKey(ArrayList<FunctionKeyInfo> functionKeys, String functionName, FunctionKeyInfo updatedFunctionKey) {
        for (FunctionKeyInfo functionKey : functionKeys) {
            if (functionKey.FunctionName.equals(functionName)) {
                // Every entry with the old name is changed. ShortcutKeys is not updated, and
                // serialisation reads only ShortcutKeysAsString.
                functionKey.FunctionName = updatedFunctionKey.FunctionName;
                functionKey.ShortcutKeysAsString = updatedFunctionKey.ShortcutKeysAsString;
            }
        }

        return functionKeys;
    }

    private FunctionKeyInfo getFunctionKey(String functionName) {

        // Parses a fresh copy on each call, so editing the returned object does not change the
        // stored setting.
        ArrayList<FunctionKeyInfo> funKeys = getFunctionKeysFromSettingsValue(mDeviceSettings.getFunctionKeys(""));

        for (FunctionKeyInfo functionKey : funKeys) {
            // With duplicate names, the first match is returned.
            if (functionKey.FunctionName.equals(functionName))
                return functionKey;
        }
        return null;
    }

    public FunctionKeyInfo fetchFunctionKey(String functionName) {
        return getFunctionKey(functionName);
    }

    public boolean updateFunctionKey(String existingFunctionName, String newFunctionName, String newShortcutKeys, boolean save) {
        FunctionKeyInfo updatedFunctionKey = new FunctionKeyInfo(newFunctionName, newShortcutKeys);
        ArrayList<FunctionKeyInfo> existingFunctionKeys = fetchAllFunctionKeys();
        existingFunctionKeys = updateFunctionKey(existingFunctionKeys, existingFunctionName, updatedFunctionKey);
        // Returns true even when no entry matched. The save flag is passed through to
        // setFunctionKeys.
        mDeviceSettings.setFunctionKeys(getSettingsValueFromFunctionKeys(existingFunctionKeys), save);
        return true;
    }

    public void reset() {
       // Hands the reset entirely to DeviceSettingsFunctionKeys.
       mDeviceSettings.reset();
    }

}
