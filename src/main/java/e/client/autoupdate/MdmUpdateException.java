/*
 * Checked exception raised by the MDM import, with or without a cause.
 */
package e.client.autoupdate;

public class MdmUpdateException extends Exception {
    public MdmUpdateException(String message) {
        super(message);
    }

    public MdmUpdateException(String message, Exception e) {
        super(message, e);
    }
}
