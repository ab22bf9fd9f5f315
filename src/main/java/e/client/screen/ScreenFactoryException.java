/*
 * Checked exception thrown when a screen cannot be built; its constructors pass a message and/or
 * cause to Exception.
 */
package e.client.screen;

/**
 * Screen factory exceptions
 * 
 */

public class ScreenFactoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScreenFactoryException() {
		super();
	}

	public ScreenFactoryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ScreenFactoryException(String detailMessage) {
		super(detailMessage);
	}

	public ScreenFactoryException(Throwable throwable) {
		super(throwable);
	}

}
