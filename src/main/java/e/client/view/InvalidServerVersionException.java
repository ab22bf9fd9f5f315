/*
 * Checked exception that carries only a detail message.
 */
package e.client.view;

public class InvalidServerVersionException extends Exception {

  public InvalidServerVersionException(String detailMessage) {
    super(detailMessage);
  }

}
