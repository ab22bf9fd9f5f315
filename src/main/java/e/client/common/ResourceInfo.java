/*
 * Carries a named resource with its dpi and outcome: raw bytes in Data, or a failure in Exception.
 */
package e.client.common;

public class ResourceInfo
{
    public Exception Exception;

    public String Name;
    public byte[] Data;
    public int Dpi;

    public ResourceInfo(String name, int dpi)
    {
        this.Name = name;
        this.Dpi = dpi;
    }

    public ResourceInfo()
    {
    }
}
