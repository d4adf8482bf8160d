package app.network.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A converter factory which uses Gson to convert request and response bodies to and from JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {

    /**
     * Uses a default Gson with no custom adapters or settings.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Creates an instance which uses the given {@link Gson} for conversion
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        // Fails at construction, not at the first conversion, when no Gson is given.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    private final Gson gson;

    /**
     * Gets a converter reading a response body into the given type
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                          Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per call, and the returned converter reuses it for every
        // body.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * Gets a converter writing a value of the given type into a request body
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Uses the same adapter lookup as responses, so request and response JSON share one
        // mapping.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
