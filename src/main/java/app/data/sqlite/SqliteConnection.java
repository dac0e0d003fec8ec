package app.data.sqlite;

/**
 * Open database connection.
 */
public interface SqliteConnection extends AutoCloseable {

    /**
     * Returns a statement that is AutoCloseable and should be closed after use.
     */
    SqliteStatement prepare(String sql);
}
