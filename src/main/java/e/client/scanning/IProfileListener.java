/*
 * Receives Honeywell scanner profile names once loaded, with "DISABLED" listed first.
 */
package e.client.scanning;

import java.util.List;

public interface IProfileListener {
	void onLoadedEvent(List<String> profiles);
}
