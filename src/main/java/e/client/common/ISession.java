/*
 * A named entry with display text that can be triggered through fire.
 */
package e.client.common;

public interface ISession
{
    public String getName();
    public String getText();
    public void fire();
}
