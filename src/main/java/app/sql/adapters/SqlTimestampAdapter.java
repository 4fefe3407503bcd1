package app.sql.adapters;

import app.typetoken.TypeToken;
import c.f.b.a0.a_2;
import c.f.b.a0.c_2;
import c.f.b.e_2;
import c.f.b.v;
import c.f.b.w;

import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends v<Timestamp> {

    /**
     * Builds on the v<Date> obtained for java.util.Date, so the text form and parsing follow that
     * adapter.
     */
    static final w FACTORY = new w() {
        @Override public <T> v<T> a(e_2 gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() == Timestamp.class) {
                v<Date> dateTypeAdapter = gson.k(Date.class);
                return (v<T>) new SqlTimestampAdapter(dateTypeAdapter);
            }
            return null;
        }
    };

    private final v<Date> dateAdapter;

    private SqlTimestampAdapter(v<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp b(a_2 in) {
        Date date = dateAdapter.b(in);
        // A null date stays null. Only the millisecond value carries over, so nanoseconds beyond
        // whole milliseconds are lost.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void d(c_2 out, Timestamp value) {
        dateAdapter.d(out, value);
    }
}
