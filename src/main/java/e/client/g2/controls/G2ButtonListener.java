/*
 * Callback that G2Button calls on a click in place of firing its screen event.
 */
package e.client.g2.controls;

public interface G2ButtonListener
{
	public void onClick(G2Button btn);
}
