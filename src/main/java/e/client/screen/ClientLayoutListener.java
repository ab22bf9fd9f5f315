/*
 * Callback through which a layout reports a numbered client event with an optional argument.
 */
package e.client.screen;

public interface ClientLayoutListener
{
	void onClientEvent(int event, Object arg);
}
