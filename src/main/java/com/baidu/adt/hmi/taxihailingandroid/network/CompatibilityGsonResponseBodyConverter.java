/*
 * Turns a Retrofit response body into a T by running a Gson type adapter over a lenient
 * CompatibilityJsonReader, and rejects any trailing content.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final public class CompatibilityGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final  Gson gson;
    public final  TypeAdapter<T> adapter;

    public CompatibilityGsonResponseBodyConverter( Gson gson,  TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = new CompatibilityJsonReader(value.charStream());
        jsonReader.setLenient(true);
        try {
            T result = adapter.read(jsonReader);
            // Anything after the first top-level value, such as a second JSON value, fails the
            // conversion.
            if ( jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new  JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Closes the body on success and on any read failure.
            value.close();
        }
    }
}
