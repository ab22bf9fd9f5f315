/*
 * A SystemInfo subclass that adds no state or behaviour; its constructor passes all eleven
 * arguments to SystemInfo unchanged and in the same order.
 */
package e.client.config;

import e.client.common.LoginMode;

@SuppressWarnings("unused")
public class ExtendSystemInfo extends SystemInfo {
    public ExtendSystemInfo(
            String name,
            String server,
            int port,
            boolean secure,
            int timeoutHardware,
            String app,
            String integrationId,
            Object installationId,
            SystemType type,
            LoginMode loginMode,
            OpenIdInfo openIdOptions) {
        super(name, server, port, secure, timeoutHardware, app, integrationId, installationId, type, loginMode, openIdOptions);
    }
}
