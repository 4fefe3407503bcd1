package app.sql.adapters;

import app.typetoken.TypeToken;
import c.f.b.a0.a_2;
import c.f.b.a0.b_2;
import c.f.b.a0.c_2;
import c.f.b.e_2;
import c.f.b.r;
import c.f.b.v;
import c.f.b.w;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SqlTimeAdapter extends v<Time> {

    static final w FACTORY = new w() {
        @Override public <T> v<T> a(e_2 gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (v<T>) new SqlTimeAdapter() : null;
        }
    };

    /**
     * Twelve-hour clock with an AM/PM marker, e.g. "01:30:00 PM". The date part parses as January
     * 1, 1970 in the default time zone.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override public Time b(a_2 in) {
        if (in.k0() == b_2.NULL) {
            in.g0();
            return null;
        }
        String s = in.i0();
        try {
            // SimpleDateFormat is not thread-safe, so parse and format both run under this
            // adapter's lock.
            synchronized (this) {
                Date date = format.parse(s);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            throw new r("Failed parsing '" + s + "' as SQL Time; at path " + in.V(), e);
        }
    }

    @Override public void d(c_2 out, Time value) {
        if (value == null) {
            out.Y();
            return;
        }

        String timeString;
        synchronized (this) {
            timeString = format.format(value);
        }
        out.l0(timeString);
    }
}
