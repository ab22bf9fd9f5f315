/*
 * Lists the horizontal alignments a control can take, including None.
 */
package e.client.common;

public enum HorizontalAlignmentTypes
{
    None, 
    Left, 
    Center, 
    Right    
}
