/*
 * Pairs a system type with a description and supplies the fixed catalogue of supported types.
 */
package e.client.config;

import java.util.ArrayList;

public class SupportedSystems
{
	public SystemType SystemType;
	public String Description;
	
	public SupportedSystems()
	{
		
	}

	public SupportedSystems(SystemType systemType, String description)
	{	
		SystemType = systemType;
		Description = description;
	}
	
	/**
	 * Builds a new two-entry list, Astro then Extend, on each call; it reads no instance state.
	 */
	public ArrayList<SupportedSystems> getAllSupportedSystems()
	{
		ArrayList<SupportedSystems> supportedSystems = new ArrayList<SupportedSystems>();
		supportedSystems.add(new SupportedSystems(SystemType.Astro, "Used to connect to Astro WMS server"));
		supportedSystems.add(new SupportedSystems(SystemType.Extend, "Used to connect to Extend server"));
		
		return supportedSystems;
	}
}
