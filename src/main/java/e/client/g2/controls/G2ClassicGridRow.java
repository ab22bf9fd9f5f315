package e.client.g2.controls;

import e.client.components.helpers.DecimalFormatHelper;
import e.client.components.helpers.DecimalParseHelper;
import e.client.xml.DomHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Row of a classic grid control
 */
public class G2ClassicGridRow {
    public  boolean                      IsPressed = false;
    public  boolean                      IsSelected = false;
    public  int                          Level;
    public  G2GridRowStyle               Style;
    public  String                       StyleName;
    public  ArrayList<G2ClassicGridColumn>  Columns;
    /**
     *  Cell contents 
     */
    public  ArrayList<String>               Cells = new ArrayList<String>();
    /**
     *  Row id, -1 for the header row. 
     */
    public int Id = -1;
    public  boolean                      IsHeader;


    /**
     * Creates a new row from the headers
     * @param columns
     */
    public G2ClassicGridRow(ArrayList<G2ClassicGridColumn> columns)
    {
        // Header row: one cell per column holding its caption, in column order. IsHeader is set
        // and Id keeps -1.
        this.Columns = columns;
        this.IsHeader = true;

        for (int colIdx = 0; colIdx < Columns.size(); colIdx++)
        {
            G2ClassicGridColumn header = Columns.get(colIdx);
            Cells.add(header.Caption);
        }
    }

    /**
     * Creates a row from a row element
     * @param columns
     * @param element
     * @param decimalParseHelper
     */
    public G2ClassicGridRow(ArrayList<G2ClassicGridColumn> columns, Node element, DecimalParseHelper decimalParseHelper) {
        this.Columns = columns;
        // Attributes "ind", "st", "selr" and "lvl" give Id, style name, selection and level. The
        // defaults passed are -1, "", false and 0.
        this.Id = DomHelper.getIntAttribute(element, "ind", -1);
        this.StyleName = DomHelper.getStringAttribute(element, "st", "");
        this.IsSelected = DomHelper.getBoolAttribute(element, "selr", false);
        this.Level = DomHelper.getIntAttribute(element, "lvl", 0);

        // colIdx is the column that the next "c" child fills. It starts at 1 when the first column
        // is a checkbox, so Cells stays index-aligned with Columns.
        int colIdx = 0;
        if (columns != null && columns.size() > 0) {
            if (columns.get(0).IsCheckbox) {
                colIdx = 1;
                // The checkbox column isn't in the row data, so insert an empty string.
                Cells.add("");
            }
        }

        NodeList childNodes = element.getChildNodes();
        for (int cellIndex = 0; cellIndex < childNodes.getLength(); cellIndex++) {
            Node row = childNodes.item(cellIndex);
            // Only "c" children become cells. Other child nodes, such as whitespace text, are
            // skipped and do not advance colIdx.
            if (row.getNodeName().equals("c")) {
                String content = row.getTextContent().trim();
                DecimalFormatHelper decimalFormatHelper = columns.get(colIdx).getDecimalFormatHelper();
                // Columns with a format helper get their text parsed with the caller's parse
                // helper and written back in the column's own format.
                if (decimalFormatHelper != null) {
                    content = decimalFormatHelper.format(decimalParseHelper.parse(content));
                }

                if (this.Style != null && (this.Style.Image != null)) {
                    // if the column caption is empty, we use it as the icon column
                    if ((Columns.get(cellIndex).Caption.length() == 0) && (!Columns.get(cellIndex).IsCheckbox) && (!Columns.get(cellIndex).IsFiller)) {
                        Columns.get(cellIndex).IsIcon = true;
                    }
                }
                Cells.add(content);
                colIdx++;
            }
        }
    }

    /**
     * Joins the cell contents, each followed by a space.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // When there is at least one cell the result ends with a space. A row without cells gives
        // an empty string.
        StringBuilder builder = new StringBuilder();
        for (String cell : this.Cells) {
            builder.append(cell);
            builder.append(" ");
        }
        return builder.toString();
    }

}
