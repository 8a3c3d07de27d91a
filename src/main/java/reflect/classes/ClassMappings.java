package reflect.classes;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KClass;

public final class ClassMappings {
    
    /**
     * Any KClass that is not a ClassBasedDeclarationContainer fails the cast. Primitive classes are
     * returned unchanged.
     */
    public static final <T> Class<T> getJavaClass(KClass<T> kotlinClass) {
        Intrinsics.checkNotNullParameter(kotlinClass, "<this>");
        return (Class<T>)((ClassBasedDeclarationContainer)kotlinClass).getJClass();
    }
    
    /**
     * Like getJavaClass, but primitive classes map to their wrapper types, e.g. int becomes
     * Integer and void becomes Void. Other classes are returned unchanged.
     */
    public static final <T> Class<T> getJavaObjectType(KClass<T> kotlinClass) {
        Intrinsics.checkNotNullParameter(kotlinClass, "<this>");
        Class b = ((ClassBasedDeclarationContainer)kotlinClass).getJClass();
        if (b.isPrimitive()) {
            // All eight primitives and void have a case. The default branch leaves b as it is.
            switch (b.getName()) {
                default:
                    break;
                case "void":
                    b = Void.class;
                    break;
                case "short":
                    b = Short.class;
                    break;
                case "long":
                    b = Long.class;
                    break;
                case "int":
                    b = Integer.class;
                    break;
                case "float":
                    b = Float.class;
                    break;
                case "double":
                    b = Double.class;
                    break;
                case "char":
                    b = Character.class;
                    break;
                case "byte":
                    b = Byte.class;
                    break;
                case "boolean":
                    b = Boolean.class;
                    break;
            }
        }
        return (Class<T>)b;
    }
    
    /**
     * The result comes from Reflection.getOrCreateKotlinClass and is cast to KClass<T>.
     */
    public static final <T> KClass<T> toKClass(Class<T> clazz) {
        Intrinsics.checkNotNullParameter(clazz, "<this>");
        return (KClass<T>)Reflection.getOrCreateKotlinClass(clazz);
    }
}
