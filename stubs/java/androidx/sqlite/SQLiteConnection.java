// Stand-in for androidx.sqlite's SQLiteConnection (not served here): hands on to sqlite-jdbc.
package androidx.sqlite;

import java.sql.Connection;

/**
 * Unlike androidx.sqlite, where SQLiteConnection is an interface, this is a final class around a
 * JDBC Connection.
 */
public final class SQLiteConnection implements AutoCloseable {
    private final Connection connection;

    public SQLiteConnection(Connection connection) {
        this.connection = connection;
    }

    public SQLiteStatement prepare(String sql) {
        try {
            return new SQLiteStatement(connection.prepareStatement(sql));
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
