/*
 * Callback pair through which a background write reports either completion or the exception it
 * hit.
 */
package e.client.com;

public interface BeginWriteListener {
	
	public void onDone();
	public void onException(Exception e);
}
