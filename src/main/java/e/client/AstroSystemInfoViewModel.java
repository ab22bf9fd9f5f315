/*
 * Adds a ProfileKey to SystemInfoViewModel. The full constructor forwards every other value to the
 * parent, reordered because the parent takes timeout before session and port, and then stores the
 * profile key.
 */
package e.client;

import e.client.common.LoginMode;
import e.client.config.OpenIdInfo;
import e.client.config.SystemInfoViewModel;
import e.client.config.SystemType;

/***
 * Extends SystemInfoViewModel with the ProfileKey parameter
 */
public class AstroSystemInfoViewModel  extends SystemInfoViewModel {

    public AstroSystemInfoViewModel() {
        super();
    }

    public AstroSystemInfoViewModel(String name, String host, boolean session, int port, int timeout, String profileKey, String user,
                                        String password, Object contextInfo, String comment, SystemType type, LoginMode loginMode, OpenIdInfo openIdInfo) {
        super(name, host, timeout, session, port, user, password, contextInfo, comment, type, loginMode, openIdInfo);
        this.ProfileKey = profileKey;
    }

    public String ProfileKey;
}
