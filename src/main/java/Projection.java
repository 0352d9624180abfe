/**
 * The numbered record table, loaded from /records.txt: one record a line, "index v0 v1 ...".
 * An index that has no line is an empty record.
 */
final class Projection {
    static short[][] records = new short[0][];

    static void load(String path) {
        String[] lines = GameEngine.readLines(path);
        int[][] rows = new int[lines.length][];
        int size = 0;
        // First pass sizes the table by the largest index, not the line count, so indices may
        // skip.
        for (int i = 0; i < lines.length; i++) {
            rows[i] = GameEngine.parseInts(lines[i]);
            // A line that parses to no numbers is skipped and adds no record.
            if (rows[i].length > 0 && rows[i][0] >= size) {
                size = rows[i][0] + 1;
            }
        }
        records = new short[size][];
        for (int i = 0; i < lines.length; i++) {
            int[] row = rows[i];
            if (row.length > 0) {
                // A line holding only its index yields an empty record.
                short[] record = new short[row.length - 1];
                for (int j = 1; j < row.length; j++) {
                    // Values are cut to 16 bits.
                    record[j - 1] = (short) row[j];
                }
                // A repeated index keeps its later line.
                records[row[0]] = record;
            }
        }
        // After this every index below size gives a non-null record, perhaps empty.
        for (int i = 0; i < size; i++) {
            if (records[i] == null) {
                records[i] = new short[0];
            }
        }
    }

    /**
     * Records first .. first + count - 1.
     */
    static short[][] readTable(int first, int count) {
        // first + count past the table throws; the rows are shared with records, not copied.
        short[][] table = new short[count][];
        for (int i = 0; i < count; i++) {
            table[i] = records[first + i];
        }
        return table;
    }
}
