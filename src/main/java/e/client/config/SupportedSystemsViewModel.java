/*
 * Adds a display comment to a supported system entry for list rows.
 */
package e.client.config;

public class SupportedSystemsViewModel extends SupportedSystems
{
	public String Comment;

	public SupportedSystemsViewModel(SystemType systemType, String description, String comment)
	{
		super(systemType, description);
		Comment = comment;
	}
	
}
