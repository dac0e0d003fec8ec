package app.data.sqlite;

/**
 * Opens database connections.
 */
public interface SqliteDriver {

    /**
     * Open a database at the given path.
     */
    SqliteConnection open(String path);
}
