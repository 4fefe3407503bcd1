/*
 * Exposes the SQL date, time and timestamp adapter factories. Each is set only when java.sql.Date
 * can be loaded and is null otherwise, so callers must check SQL_TYPES_SUPPORTED or test for null
 * before registering them.
 */
package app.sql.adapters;

import com.google.gson.TypeAdapterFactory;

public final class SqlTypeAdapters {
    public static final boolean SQL_TYPES_SUPPORTED;

    static {
        // checks whether the java.sql types are available at runtime
        boolean sqlTypesSupported;
        try {
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException classNotFoundException) {
            sqlTypesSupported = false;
        }
        SQL_TYPES_SUPPORTED = sqlTypesSupported;
    }
    /**
     * Both type fields are null when the SQL types are missing.
     */
    public static c.f.b.y.n.d_2<? extends java.util.Date> DATE_TYPE = SQL_TYPES_SUPPORTED
            ? new c.f.b.y.n.d_2<java.sql.Date>(java.sql.Date.class) {
    } : null;
    public static c.f.b.y.n.d_2<? extends java.util.Date> TIMESTAMP_TYPE =
            SQL_TYPES_SUPPORTED
                    ? new c.f.b.y.n.d_2<java.sql.Timestamp>(java.sql.Timestamp.class) {
            } : null;
    public static TypeAdapterFactory DATE_FACTORY =
            SQL_TYPES_SUPPORTED ? SqlDateAdapter.FACTORY : null;
    public static TypeAdapterFactory TIME_FACTORY =
            SQL_TYPES_SUPPORTED ? SqlTimeAdapter.FACTORY : null;
    public static final TypeAdapterFactory TIMESTAMP_FACTORY =
            SQL_TYPES_SUPPORTED ? SqlTimestampAdapter.FACTORY : null;
}
