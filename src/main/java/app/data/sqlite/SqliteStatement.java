/*
 * Declares a prepared statement: parameters are bound by index, step() evaluates it, columns are
 * read by index, and reset() readies it for reuse.
 */
package app.data.sqlite;

/**
 * A prepared statement.
 */
public interface SqliteStatement extends AutoCloseable {

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void bindNull(int index);

    /**
     * Evaluate the statement.
     */
    boolean step();

    int getColumnCount();

    String getColumnName(int column);

    boolean isNull(int column);

    String getString(int column);

    long getLong(int column);

    void reset();
}
