package unnamed;

/**
 * Parses layout table 0 once and applies the rows that match a holder's kind and variant.
 */
public final class LayoutLoader {

    private static Record layoutTable;
    static Record pendingTable;
    private static int[][] layoutRows;

    public static void applyLayout(BaseCanvas layoutHolder) {
        if (layoutTable == null) {
            layoutTable = ResourceLoader
                    .loadTable(0);

            // A missing table leaves layoutTable null, so the next call tries to load it again.
            if (layoutTable == null) {
                layoutRows = null;
            } else {
                layoutRows = new int[layoutTable.count][];
                for (int i = 0; i < layoutRows.length; i++) {
                    String[] fields = Record.split(
                            layoutTable.getRow(i), "|");

                    // The field count comes from splitting on "|". Each value is parsed by column
                    // from the raw row.
                    layoutRows[i] = new int[fields.length];
                    for (int j = 0; j < layoutRows[i].length; j++) {

                        layoutRows[i][j] = ResourceLoader
                                .parseField(layoutTable.getRow(i), j);
                    }
                }
            }
        }

        if (layoutRows == null) {
            layoutHolder.setLayout((LayoutSpec) null);
            return;
        }

        // There is no break, so when several rows match, each one is applied and the last one
        // wins.
        for (int i = 0; i < layoutRows.length; i++) {
            // A row needs at least 12 columns: 0 kind, 1 variant, 2-3 size, 4 constructor flag
            // when > 0, 5 flags, 6 option when > 0, 7 colour, 8-11 margins.
            if (layoutRows[i][0] == layoutHolder.getKind()
                    && layoutRows[i][1] == layoutHolder
                    .getVariant()) {
                LayoutSpec layoutSpec = new LayoutSpec(
                        layoutRows[i][4] > 0);

                layoutSpec
                        .setSize(layoutRows[i][2],
                                layoutRows[i][3]);
                layoutSpec.setFlags(
                        layoutRows[i][5]);

                layoutSpec.setColor(layoutRows[i][7]);
                layoutHolder.setLayout(layoutSpec);
                if (layoutRows[i][6] > 0) {
                    layoutHolder
                            .setOption(layoutRows[i][6]);
                }

                // Margin columns are not in order: 10 is left, 11 top, 8 right, 9 bottom.
                int left = layoutRows[i][10];
                int top = layoutRows[i][11];
                int right = layoutRows[i][8];
                int bottom = layoutRows[i][9];
                CanvasBase layout = layoutHolder;
                layoutHolder.marginLeft = left;
                layout.marginTop = top;
                layout.marginRight = right;
                layout.marginBottom = bottom;
            }
        }
    }

}
