/*
 * Indexed view of sessions that also exposes the currently selected one.
 */
package e.client.common;

public interface ISessionList
{
    public int getSize();
    public ISession get(int i);
    public int getSelectedIndex();
    public ISession getSelected();
}
