package serialization.gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

import l2.w_2;
import l2.x_2;

/**
 * Decides per class and per field whether values are skipped, with separate rules for writing and
 * reading.
 */
public final class GsonExcluder implements x_2 , Cloneable {
    public static final GsonExcluder DEFAULT;
    private double version;
    private int modifiers;
    private boolean serializeInnerClasses;
    private boolean requireExpose;
    private List<l2.a_2> serializationStrategies;
    private List<l2.a_2> deserializationStrategies;

    static {
        DEFAULT = new GsonExcluder();
    }

    public GsonExcluder() {
        // While the version stays -1.0, every since/until check is skipped.
        version = -1.0D;
        // Transient and static fields are excluded by default.
        modifiers = Modifier.TRANSIENT | Modifier.STATIC;
        serializeInnerClasses = true;
        serializationStrategies = Collections.emptyList();
        deserializationStrategies = Collections.emptyList();
    }

    private boolean excludeClassChecks(Class<?> clazz) {
        if (version != -1.0D && !isValidVersion(clazz.getAnnotation(m2.d_2.class), clazz.getAnnotation(m2.e_2.class))) {
            return true;
        }
        if (!serializeInnerClasses && isInnerMemberClass(clazz)) {
            return true;
        }

        return isAnonymousOrLocal(clazz);
    }

    @Override
    public <T> w_2<T> a(l2.e_2 gson, final TypeToken<T> typeToken) {
        Class<?> rawType = typeToken.getRawType();
        // Each direction is computed separately. A type excluded only for writing still reads
        // normally.
        final boolean skipSerialize = excludeClassChecks(rawType) || isExcludedByStrategy(rawType, true);
        final boolean skipDeserialize = excludeClassChecks(rawType) || isExcludedByStrategy(rawType, false);
        // Returns null when the type is excluded in neither direction.
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }
        return new w_2<T>() {
            private w_2<T> delegate;

            @Override
            public T read(s2.a_2 in) {
                if (skipDeserialize) {
                    in.Q();
                    return null;
                }
                return delegate().read(in);
            }

            @Override
            public void write(s2.c_2 out, T value) {
                if (skipSerialize) {
                    out.v();
                    return;
                }
                delegate().write(out, value);
            }

            // The delegate is looked up on first use and cached. It is never looked up for a
            // skipped direction.
            private w_2<T> delegate() {
                w_2<T> d = delegate;
                return (d != null) ? d : (delegate = gson.m(GsonExcluder.this, typeToken));
            }
        };
    }

    @Override
    protected GsonExcluder clone() {
        try {
            return (GsonExcluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Excluded when the since value exceeds the version. At version 2.0, since 2.0 is kept and
     * since 2.1 is dropped.
     */
    private boolean isValidSince(m2.d_2 annotation){
        return annotation == null || !(((m2.d_2) annotation).value() > version);
    }

    /**
     * Excluded when the until value is at or below the version. At version 2.0, until 2.0 is
     * dropped and until 2.1 is kept.
     */
    private boolean isValidUntil(m2.e_2 annotation){
        return annotation == null || !(((m2.e_2) annotation).value() <= version);
    }

    private boolean isValidVersion(m2.d_2 since, m2.e_2 until) {
        return isValidSince(since) && isValidUntil(until);
    }

    private boolean isExcludedByStrategy(Class<?> clazz, boolean serialization) {
        List<l2.a_2> strategies = serialization ? serializationStrategies : deserializationStrategies;
        for (l2.a_2 strategy : strategies) {
            if (strategy.a(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enum types never count here. Enum constants with bodies are anonymous classes and must still
     * be handled.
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

    public boolean excludeClass(Class<?> clazz, boolean serialization) {
        return excludeClassChecks(clazz) || isExcludedByStrategy(clazz, serialization);
    }

    public boolean excludeField(Field field, boolean serialize) {
        // A field with any modifier bit in the mask is excluded.
        if ((modifiers & field.getModifiers()) != 0) {
            return true;
        }

        if (version != -1.0D && !isValidVersion(field.getAnnotation(m2.d_2.class), field.getAnnotation(m2.e_2.class))) {
            return true;
        }

        if (field.isSynthetic()) {
            return true;
        }

        if (requireExpose) {
            m2.a_2 annotation = field.getAnnotation(m2.a_2.class);
            // With requireExpose on, a field needs the annotation and its flag for this direction.
            if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }

        if (!serializeInnerClasses && isInnerMemberClass(field.getType())) {
            return true;
        }

        if (isAnonymousOrLocal(field.getType())) {
            return true;
        }

        List<l2.a_2> list = serialize ? serializationStrategies : deserializationStrategies;
        if (!list.isEmpty()) {
            // Field attributes are built only when strategies exist.
            l2.b_2 fieldAttributes = new l2.b_2(field);
            for (l2.a_2 exclusionStrategy : list) {
                if (exclusionStrategy.b(fieldAttributes)) {
                    return true;
                }
            }
        }

        return false;
    }
}
