package e.client.common;

/**
 * How each action is shown, in the toolbar, the menu or both.
 */
public enum ActionTypes
{
    // Visar endast bild i verktygsfältet.
    Toolbar,

    // Visar endast text i verktygsfältet.
    Menu,

    // Visar icke scrollbara actions scrollbara actions i verktygsfältet samt övriga actions i menyn.
    ToolbarAndMenu
}
