/*
 * A Gson TypeAdapterFactory that returns its single given adapter for Calendar and
 * GregorianCalendar, and null for any other type so Gson moves on to its next factory. Matching
 * compares raw classes by identity, so other Calendar subclasses and Calendar's subtypes in
 * general do not match. toString lists both classes and the adapter.
 */
package gson.factories;

import adaptadores.StringViewUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarTypeFactory implements TypeAdapterFactory {
    public final Class calendarType = Calendar.class;
    public final TypeAdapter adapter;
    public final Class gregorianType = GregorianCalendar.class;

    public CalendarTypeFactory(TypeAdapter calendarAdapter) {
        this.adapter = calendarAdapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class cls = type.getRawType();
        // Identity comparison: a raw type of exactly Calendar.class or GregorianCalendar.class
        // matches; type arguments play no part.
        return (cls == this.calendarType || cls == this.gregorianType) ? this.adapter : null;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Factory[type=");
        StringViewUtils.appendClassName(this.calendarType, stringBuilder, "+");
        StringViewUtils.appendClassName(this.gregorianType, stringBuilder, ",adapter=");
        stringBuilder.append(this.adapter);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
