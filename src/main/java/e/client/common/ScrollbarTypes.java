package e.client.common;

/**
 * Only Off and Vertical exist; there is no horizontal option.
 */
public enum ScrollbarTypes
{

	/**
	 * Ingen stridka visas.
	 */
	Off,

	/**
	 * Vertikal stridka visas.
	 */
	Vertical
}
