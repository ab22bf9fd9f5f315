/*
 * Carries the step to take after a disconnect; the no-argument constructor sets None, the other
 * stores whatever action it is given.
 */
package e.client.common;

public class DisconnectAction
{
    private Action action;

    public DisconnectAction()
    {
        this.action = Action.None;
    }

    public DisconnectAction(Action action)
    {
        this.action = action;
    }

    public Action getAction()
    {
        return this.action;
    }

    public static enum Action
    {
        StayInLoginDialog, 
        None
    }
}
