/*
 * Wraps the next response-body converter so that an empty body yields a success HttpResponse
 * instead of being parsed.
 */
package com.cyroto.mvideo.mode.network.converter;

import com.cyroto.mvideo.mode.HttpResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullOnEmptyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // nextResponseBodyConverter skips this factory and asks only the factories registered
        // after it, so this one must be added before the real parsing converter.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // A length of 0 returns HttpResponse(200, null, null) whatever type was asked for;
                // an unknown length of -1 still goes to the delegate.
                if (value.contentLength() == 0)
                    return new HttpResponse(200, null, null);
                return delegate.convert(value);
            }
        };
    }
}
