/*
 * Lists the vertical alignments a control can take, including None.
 */
package e.client.common;

public enum VerticalAlignmentTypes
{
    None,
    Top,
    Middle,
    Bottom    
}
