/*
 * A SystemSetting whose system type is fixed to SystemType.Extend.
 */
package e.client.config;

public class ExtendSystemSetting extends SystemSetting {

    public ExtendSystemSetting(String app, String integrationId, String name) {
        super(app, integrationId, name,SystemType.Extend);
    }

}
