// Stand-in for androidx.sqlite's bundled driver (not served here): opens the file with sqlite-jdbc,
// which ships FTS5. The open flags are those of SQLite; sqlite-jdbc reads and writes, and creates.
package androidx.sqlite.driver.bundled;

import androidx.sqlite.SQLiteConnection;

import java.util.Properties;

public final class BundledSQLiteDriver {
    public SQLiteConnection open(String fileName, int flags) {
        try {
            return new SQLiteConnection(new org.sqlite.JDBC().connect("jdbc:sqlite:" + fileName,
                    new Properties()));
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
