package e.client.common;

/**
 * Per-screen handling of scanner input, read through IScreen.getScannerMode.
 */
public enum ScannerMode
{
    // Send scan data to server.
    On,

    // Ignore incoming scan data.
    Ignore,

    // Don't send scan data to server. Use local control instead.
    Off
}
