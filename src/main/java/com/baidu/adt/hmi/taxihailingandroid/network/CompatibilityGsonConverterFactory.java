/*
 * Retrofit converter factory that serializes request bodies through Retrofit's stock Gson
 * converter but parses responses with a tolerant reader that accepts a non-object value where an
 * object is expected. The factory methods build it around a given Gson or a default one.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @description: 解决接口返回数据不闭合问题
 */
public final class CompatibilityGsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default Gson instance for conversion.
     */
    public static CompatibilityGsonConverterFactory create() {
        return create(new  Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static CompatibilityGsonConverterFactory create(Gson gson) {
        // A null gson fails here instead of at the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        return new CompatibilityGsonConverterFactory(gson);
    }

    public final  Gson gson;
    public GsonConverterFactory gf;

    public CompatibilityGsonConverterFactory( Gson gson) {
        this.gson = gson;
        // Request conversion uses a separate default Gson, so settings on the gson passed in do
        // not affect request bodies.
        this.gf = GsonConverterFactory.create();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return gf.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
         // The adapter comes from the supplied gson, and the converter wraps it with lenient,
         // compatible reading.
         TypeAdapter<?> adapter = gson.getAdapter( TypeToken.get(type));
        return new CompatibilityGsonResponseBodyConverter<>(gson, adapter);
    }
}
