/*
 * An ApplicationSystemSettings subclass that only passes the context and the multi-operator flag
 * on to its parent.
 */
package e.client.config;

import android.content.Context;

public class ExtendSystemSettings extends ApplicationSystemSettings {
    @SuppressWarnings("unused")
    public ExtendSystemSettings(Context ctx, boolean multiOperator) {
        super(ctx, multiOperator);
    }
}
