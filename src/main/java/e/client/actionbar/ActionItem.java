package e.client.actionbar;

import android.graphics.drawable.Drawable;

/**
 * Represents an item of actionbar
 */
public class ActionItem {

    /**
     * Separate from the menu item id, which is the item's index in the action list.
     */
    public int Id;
    
    public String Name;

    public String Text;

    public Drawable Image;
    
    public boolean Enabled = true;
    
    public Object Tag;
    
    /** Means that icon should be presented on Actionbar */
    public boolean DisplayAsAction;
}
