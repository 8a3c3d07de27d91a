/*
 * Acts as a Gson TypeAdapterFactory that hides whole classes: a type rejected by the version,
 * inner-class, anonymous or local, or strategy checks gets an adapter that writes null and skips
 * its value on read. Types that pass get null from create, so Gson falls through to its usual
 * adapter. excludeField applies the same rules to single fields, together with modifier, synthetic
 * and @Expose checks, for each direction. A new instance has version checks off, excludes static
 * and transient fields, allows inner classes, has no strategies and does not require @Expose.
 */
package serialization.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

public final class GsonExcluder implements TypeAdapterFactory , Cloneable {
    /**
     * A shared instance holding the constructor defaults.
     */
    public static final GsonExcluder DEFAULT;
    private double version;
    private int modifiers;
    private boolean serializeInnerClasses;
    private boolean requireExpose;
    private List<ExclusionStrategy> serializationStrategies;
    private List<ExclusionStrategy> deserializationStrategies;

    static {
        DEFAULT = new GsonExcluder();
    }

    public GsonExcluder() {
        version = -1.0D;
        // A field is excluded if its modifiers share any bit with this mask, so by default any
        // static or transient field is excluded.
        modifiers = Modifier.TRANSIENT | Modifier.STATIC;
        serializeInnerClasses = true;
        serializationStrategies = Collections.emptyList();
        deserializationStrategies = Collections.emptyList();
    }

    /**
     * Returns true at the first rule that matches; anonymous and local classes are excluded
     * whatever the settings.
     */
    private boolean excludeClassChecks(Class<?> clazz) {
        if (version != -1.0D && !isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
            return true;
        }
        if (!serializeInnerClasses && isInnerMemberClass(clazz)) {
            return true;
        }

        return isAnonymousOrLocal(clazz);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> typeToken) {
        Class<?> rawType = typeToken.getRawType();
        // Only the strategy lists differ between the two directions, so a type can be skipped on
        // write and still be read normally.
        final boolean skipSerialize = excludeClassChecks(rawType) || isExcludedByStrategy(rawType, true);
        final boolean skipDeserialize = excludeClassChecks(rawType) || isExcludedByStrategy(rawType, false);
        // Returning null tells Gson this factory does not handle the type.
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }
        return new TypeAdapter<T>() {
            // Fetched lazily on first use; getDelegateAdapter skips this factory, so the lookup
            // cannot return this same adapter.
            private TypeAdapter<T> delegate;

            @Override
            public T read(JsonReader in) throws IOException {
                if (skipDeserialize) {
                    // skipValue consumes the whole value, nested objects included, so the reader
                    // stays aligned with the next token.
                    in.skipValue();
                    return null;
                }
                return delegate().read(in);
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (skipSerialize) {
                    // Writes a JSON null where the value would have been.
                    out.nullValue();
                    return;
                }
                delegate().write(out, value);
            }

            private TypeAdapter<T> delegate() {
                TypeAdapter<T> d = delegate;
                return (d != null) ? d : (delegate = gson.getDelegateAdapter(GsonExcluder.this, typeToken));
            }
        };
    }

    @Override
    protected GsonExcluder clone() {
        try {
            // The copy is shallow: both instances share the same strategy lists.
            return (GsonExcluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private boolean isValidSince(Since annotation){
        return annotation == null || !(annotation.value() > version);
    }

    private boolean isValidUntil(Until annotation){
        return annotation == null || !(annotation.value() <= version);
    }

    private boolean isValidVersion(Since since, Until until) {
        return isValidSince(since) && isValidUntil(until);
    }

    private boolean isExcludedByStrategy(Class<?> clazz, boolean serialization) {
        List<ExclusionStrategy> strategies = serialization ? serializationStrategies : deserializationStrategies;
        for (ExclusionStrategy strategy : strategies) {
            if (strategy.shouldSkipClass(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enums are let through because an enum constant with a body is an anonymous subclass.
     */
    private boolean isAnonymousOrLocal(Class<?> clazz) {
        return !Enum.class.isAssignableFrom(clazz)
                && !isStatic(clazz)
                && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    private boolean isInnerMemberClass(Class<?> clazz) {
        return clazz.isMemberClass() && !isStatic(clazz);
    }

    private boolean isStatic(Class<?> clazz) {
        return (clazz.getModifiers() & Modifier.STATIC) != 0;
    }

    /**
     * Applies the same test that create uses for a type, for one direction.
     */
    public boolean excludeClass(Class<?> clazz, boolean serialization) {
        return excludeClassChecks(clazz) || isExcludedByStrategy(clazz, serialization);
    }

    public boolean excludeField(Field field, boolean serialize) {
        // A transient field gives a non-zero AND with the default mask, so it is excluded at once.
        if ((modifiers & field.getModifiers()) != 0) {
            return true;
        }

        if (version != -1.0D && !isValidVersion(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
            return true;
        }

        if (field.isSynthetic()) {
            return true;
        }

        if (requireExpose) {
            Expose annotation = field.getAnnotation(Expose.class);
            // With @Expose(serialize = false), the field is skipped when writing but still read
            // when deserializing.
            if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }

        // These rules check the field's declared type, not the class that declares the field.
        if (!serializeInnerClasses && isInnerMemberClass(field.getType())) {
            return true;
        }

        if (isAnonymousOrLocal(field.getType())) {
            return true;
        }

        List<ExclusionStrategy> list = serialize ? serializationStrategies : deserializationStrategies;
        // FieldAttributes is built only when there is a strategy to ask.
        if (!list.isEmpty()) {
            FieldAttributes fieldAttributes = new FieldAttributes(field);
            for (ExclusionStrategy exclusionStrategy : list) {
                if (exclusionStrategy.shouldSkipField(fieldAttributes)) {
                    return true;
                }
            }
        }

        return false;
    }
}
