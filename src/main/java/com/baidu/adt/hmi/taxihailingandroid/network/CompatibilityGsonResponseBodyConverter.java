package com.baidu.adt.hmi.taxihailingandroid.network;

import b.b.b.f_2;
import b.b.b.m;
import b.b.b.v;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final public class CompatibilityGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final  f_2 gson;
    public final  v<T> adapter;

    public CompatibilityGsonResponseBodyConverter( f_2 gson,  v<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The tolerant reader turns non-object values, where an object is expected, into empty
        // objects.
        JsonReader jsonReader = new CompatibilityJsonReader(value.charStream());
        jsonReader.setLenient(true);
        try {
            T result = adapter.a(jsonReader);
            // Trailing content after the value is rejected even in lenient mode.
            if ( jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new  m("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
