// Stand-in for androidx.sqlite's SQLiteStatement (not served here): hands on to sqlite-jdbc.
package androidx.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Unlike androidx.sqlite's interface, this class wraps a JDBC PreparedStatement: step executes it
 * once and then moves through its result set, and reset clears that state so the next step runs it
 * again.
 */
public final class SQLiteStatement implements AutoCloseable {
    private final PreparedStatement statement;
    private ResultSet rows;
    private boolean executed;

    SQLiteStatement(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bindText(int index, String value) {
        run(() -> statement.setString(index, value));
    }

    public void bindLong(int index, long value) {
        run(() -> statement.setLong(index, value));
    }

    /** Runs the statement on the first call; returns whether a row is ready to read. */
    public boolean step() {
        try {
            if (!executed) {
                executed = true;
                if (statement.execute()) rows = statement.getResultSet();
            }
            return rows != null && rows.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public long getLong(int column) {
        try {
            return rows.getLong(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void reset() {
        run(() -> {
            if (rows != null) rows.close();
            rows = null;
            executed = false;
        });
    }

    @Override
    public void close() {
        run(statement::close);
    }

    private interface Action {
        void run() throws SQLException;
    }

    private static void run(Action action) {
        try {
            action.run();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
