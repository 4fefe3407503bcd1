package app.sql.adapters;

import app.typetoken.TypeToken;
import c.f.b.a0.a_2;
import c.f.b.a0.b_2;
import c.f.b.a0.c_2;
import c.f.b.e_2;
import c.f.b.r;
import c.f.b.v;
import c.f.b.w;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends v<Date> {

    /**
     * Matches only when the raw type is exactly java.sql.Date, and builds a new adapter each call,
     * so each adapter has its own format and lock.
     */
    static final w FACTORY = new w() {
        @Override
        public <T> v<T> a(e_2 gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Date.class ? (v<T>) new SqlDateAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat keeps mutable state, so this instance is used only under the adapter's
     * lock. Month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override public Date b(a_2 in) {
        if (in.k0() == b_2.NULL) {
            in.g0();
            return null;
        }
        String s = in.i0();
        try {
            java.util.Date utilDate;
            synchronized (this) {
                utilDate = format.parse(s);
            }
            // Example: "Jan 5, 2020" yields local midnight of that day.
            return new Date(utilDate.getTime());
        } catch (ParseException e) {
            throw new r("Failed parsing '" + s + "' as SQL Date; at path " + in.V(), e);
        }
    }

    @Override public void d(c_2 out, Date value) {
        if (value == null) {
            out.Y();
            return;
        }

        String dateString;
        synchronized (this) {
            dateString = format.format(value);
        }
        out.l0(dateString);
    }
}
