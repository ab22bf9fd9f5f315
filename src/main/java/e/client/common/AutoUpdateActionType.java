package e.client.common;

/**
 * The kind of change an auto update applies to an item.
 */
public enum AutoUpdateActionType
{
    /**
     * Action UpdateOrCreate.
     */
    UpdateOrCreate,
    /**
     * Action Delete.
     */
    Delete
}
