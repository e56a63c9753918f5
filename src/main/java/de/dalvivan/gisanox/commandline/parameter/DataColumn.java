package de.dalvivan.gisanox.commandline.parameter;

/**
 * Identifies a column in the list of data points.
 */
public class DataColumn {

    /**
     * Columns need a name for further reference.
     */
    private String name;

    /**
     * Column can be referenced in the simulation environment by their index in a list. However this may also
     * be &lt;0, eq. when no header is wanted. In this case the "name" of the column becomes irrelevant.
     */
    private int columnIx;

    /**
     * Creates a new data column.
     *
     * @param name Name of the column.
     * @param columnIx Index the column can be referenced by.
     */
    public DataColumn(String name, int columnIx) {
        // Neither value is checked, so a null name or a negative index is stored as given.
        this.name = name;
        this.columnIx = columnIx;
    }

    /**
     * Prints the concatenated column name and index.
     *
     * @return Column name and index
     */
    @Override
    public String toString() {
        // A negative index is printed as it is, so name "x" with index -1 gives "x=-1".
        return name + "=" + columnIx;
    }

    /**
     * @return The column name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The columns index.
     */
    public int getColumnIx() {
        return columnIx;
    }
}
