/*
 * Plain data holder for a named resource's bytes and receiver.
 */
package e.client.screen.resources;

public class ResourceRequest {

	public String Name;
	public byte[] Data;
	public boolean isFileNotFound;

	public Object Receiver;
}
