package net.quaritor.snap.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON null as null, and drops the null entries of a JSON object read into a map; every
 * other value goes through Gson's own adapter for the type.
 */
public class IgnoreNullAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The field's own type adapter (a map's): named through @JsonAdapter on a field, this factory
        // is not among Gson's, and getDelegateAdapter would skip to the reflective one.
        final TypeAdapter<T> delegate = gson.getAdapter(type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                T value = delegate.read(in);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).values().removeIf(entry -> entry == null);
                }
                return value;
            }
        };
    }
}
