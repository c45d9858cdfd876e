// Stand-in for a runtime that no registry serves, written from this app's calls.
package anywheresoftware.b4j.objects;

import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A JDBC connection: the work runs on a background thread, the events on the main thread. */
public class SQL extends AbsObjectWrapper<Connection> {
    public void InitializeAsync(final BA ba, final String eventName, final String driver, final String url, final String user, final String password) {
        new Thread(() -> {
            boolean success = false;
            try {
                Class.forName(driver);
                setObject(DriverManager.getConnection(url, user, password));
                success = true;
            } catch (Exception e) {
                Log.e("B4A", "JDBC error", e);
                ba.setLastException(e);
            }
            ba.postEvent(null, eventName + "_ready", success);
        }).start();
    }

    /** Runs the query with the list's items as parameters, then raises eventName_querycomplete from the object returned. */
    public Object ExecQueryAsync(final BA ba, final String eventName, final String query, final List args) {
        final Object sender = new Object();
        new Thread(() -> {
            ResultSetWrapper rows = null;
            try {
                PreparedStatement statement = getObject().prepareStatement(query);
                java.util.List<?> items = args.getObject();
                for (int i = 0; items != null && i < items.size(); i++)
                    statement.setObject(i + 1, items.get(i));
                rows = (ResultSetWrapper) ConvertToWrapper(new ResultSetWrapper(), statement.executeQuery());
            } catch (Exception e) {
                ba.setLastException(e);
            }
            ba.postEvent(sender, eventName + "_querycomplete", rows != null, rows);
        }).start();
        return sender;
    }

    public void Close() throws SQLException {
        getObject().close();
    }

    public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
        public boolean NextRow() throws SQLException {
            return getObject().next();
        }

        public int GetInt(String column) throws SQLException {
            return getObject().getInt(column);
        }

        public String GetString(String column) throws SQLException {
            return getObject().getString(column);
        }

        public void Close() throws SQLException {
            getObject().getStatement().close();
        }
    }
}
