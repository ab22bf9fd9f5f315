/*
 * Callbacks to show a G2ClassicGridRow header with a list of integers, hide it, and report scroll
 * positions.
 */
package e.client.g2.views;

import e.client.g2.controls.G2ClassicGridRow;

import java.util.List;

public interface DataGridListener {
    void showHeader(G2ClassicGridRow inHeaderRow, List<Integer> listSubtractionLeft);
    void hideHeader();
    int getScrollPosX();
    int getScrollPosY();
}
