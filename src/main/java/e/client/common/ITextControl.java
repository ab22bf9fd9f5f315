/*
 * Contract for a control whose content is read and replaced as text.
 */
package e.client.common;

public interface ITextControl {
    public String getText();

    public void setText(String text);
}
