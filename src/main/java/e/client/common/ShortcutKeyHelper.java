/*
 * Builds readable shortcut labels from an Android key meta state bit mask. metaStateToString walks
 * the mask from the lowest bit and joins the symbolic name of each set bit with '|'.
 * useShortNameIfCommonMetaStateExist takes such names once they are separated and reduces the
 * Ctrl, Shift and Alt families to short labels joined by '+', with rTrim and lTrim removing the
 * leftover separators. No method keeps state between calls.
 */
package e.client.common;

public class ShortcutKeyHelper
{
    /**
     * Entry i names the flag 1 << i, so the table covers all 32 bits of an int; bits without a
     * symbolic name appear as hex literals.
     */
    private static final String[] META_SYMBOLIC_NAMES = new String[]
            {
                    "META_SHIFT_ON",
                    "META_ALT_ON",
                    "META_SYM_ON",
                    "META_FUNCTION_ON",
                    "META_ALT_LEFT_ON",
                    "META_ALT_RIGHT_ON",
                    "META_SHIFT_LEFT_ON",
                    "META_SHIFT_RIGHT_ON",
                    "META_CAP_LOCKED",
                    "META_ALT_LOCKED",
                    "META_SYM_LOCKED",
                    "0x00000800",
                    "META_CTRL_ON",
                    "META_CTRL_LEFT_ON",
                    "META_CTRL_RIGHT_ON",
                    "0x00008000",
                    "META_META_ON",
                    "META_META_LEFT_ON",
                    "META_META_RIGHT_ON",
                    "0x00080000",
                    "META_CAPS_LOCK_ON",
                    "META_NUM_LOCK_ON",
                    "META_SCROLL_LOCK_ON",
                    "0x00800000",
                    "0x01000000",
                    "0x02000000",
                    "0x04000000",
                    "0x08000000",
                    "0x10000000",
                    "0x20000000",
                    "0x40000000",
                    "0x80000000",
            };

    public String metaStateToString(int metaState)
    {
        // Zero is handled up front because the loop would never create the builder.
        if (metaState == 0) return "0";
        int i = 0;
        StringBuilder builder = null;
        // The unsigned shift feeds in zeros, so a negative mask still reaches zero within 32
        // passes; a signed shift would loop forever.
        while (metaState != 0)
        {
            boolean isSet = (metaState & 1) != 0;
            metaState = metaState >>> 1;
            if (isSet)
            {
                String name = META_SYMBOLIC_NAMES[i];
                if (builder == null)
                {
                    // A single set bit returns its name with no builder; 0x1001 instead yields
                    // "META_SHIFT_ON|META_CTRL_ON".
                    if (metaState == 0) return name;
                    builder = new StringBuilder(name);
                }
                else
                {
                    builder.append('|');
                    builder.append(name);
                }
            }
            i++;
        }
        // The builder is non-null here, because a nonzero mask has a set bit and the single-bit
        // case has already returned.
        return builder.toString();
    }

    private static final String META_SHORT_NAME_CTRL = "Ctrl";
    private static final String META_SHORT_NAME_ALT = "Alt";
    private static final String META_SHORT_NAME_SHIFT = "Shift";

    private static final String COMMON_META_SYMBOLIC_NAME_META_CTRL_ON = "META_CTRL_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_CTRL_LEFT_ON = "META_CTRL_LEFT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_CTRL_RIGHT_ON = "META_CTRL_RIGHT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_ALT_ON = "META_ALT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_ALT_LEFT_ON = "META_ALT_LEFT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_ALT_RIGHT_ON = "META_ALT_RIGHT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_SHIFT_ON = "META_SHIFT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_SHIFT_LEFT_ON = "META_SHIFT_LEFT_ON";
    private static final String COMMON_META_SYMBOLIC_NAME_META_SHIFT_RIGHT_ON = "META_SHIFT_RIGHT_ON";

    public String useShortNameIfCommonMetaStateExist(String[] metaNames)
    {
        String ctrlStateName = "";
        String altStateName = "";
        String shiftStateName = "";

        // Output order is always Ctrl, Shift, Alt, whatever the input order; left and right
        // variants and repeats collapse into one label, and a null element throws.
        for (String metaName : metaNames)
        {
            //set ctrl name if one of the states are found
            if (metaName.equals(COMMON_META_SYMBOLIC_NAME_META_CTRL_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_CTRL_LEFT_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_CTRL_RIGHT_ON))
            {
                ctrlStateName = META_SHORT_NAME_CTRL;
            }
            else if (metaName.equals(COMMON_META_SYMBOLIC_NAME_META_SHIFT_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_SHIFT_LEFT_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_SHIFT_RIGHT_ON))
            {
                shiftStateName = META_SHORT_NAME_SHIFT;
            }
            else if (metaName.equals(COMMON_META_SYMBOLIC_NAME_META_ALT_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_ALT_LEFT_ON) || metaName.equals(COMMON_META_SYMBOLIC_NAME_META_ALT_RIGHT_ON))
            {
                altStateName = META_SHORT_NAME_ALT;
            }
            //other meta states are ignored
        }
        //build full shortcut name and trim '+' at start and end
        return lTrim(rTrim((ctrlStateName + '+' + shiftStateName + '+' + altStateName).replace("++", "+"), '+'), '+');
    }

    /**
     * Removes at most one trailing character; null and empty input come back unchanged.
     */
    public String rTrim(String toTrim, char trimchar)
    {
        if ((toTrim != null) && (toTrim.length() > 0) && (toTrim.charAt(toTrim.length() - 1) == trimchar))
        {
            return toTrim.substring(0, toTrim.length() - 1);
        }
        return toTrim;
    }

    /**
     * Removes at most one leading character; null and empty input come back unchanged.
     */
    public String lTrim(String toTrim, char trimchar)
    {
        if ((toTrim != null) && (toTrim.length() > 0) && (toTrim.charAt(0) == trimchar))
        {
            return toTrim.substring(1);
        }
        return toTrim;
    }
}
