/*
 * Two system kinds, Astro and Extend, used to tag settings and list entries.
 */
package e.client.config;

public enum SystemType
{
	Astro,
	Extend
}
