/*
 * Converts between Kotlin KClass objects and Java Class objects. Both KClass-to-Class methods
 * unwrap the Java class through ClassBasedDeclarationContainer. getJavaObjectType also maps
 * primitive classes to their boxed wrappers, while getKotlinClass goes the other way through
 * Kotlin's Reflection helper.
 */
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
        // A null argument fails here, with <this> as the parameter name in the message.
        Intrinsics.checkNotNullParameter(kotlinClass, "<this>");
        return (Class<T>)((ClassBasedDeclarationContainer)kotlinClass).getJClass();
    }
    
    public static final <T> Class<T> getJavaObjectType(KClass<T> kotlinClass) {
        Intrinsics.checkNotNullParameter(kotlinClass, "<this>");
        Class javaClass = ((ClassBasedDeclarationContainer)kotlinClass).getJClass();
        // Only primitive classes need mapping. For example, int.class is named int and becomes
        // Integer.class, while String.class is not primitive and passes through unchanged.
        if (javaClass.isPrimitive()) {
            // All eight primitives and void have a case. The default branch leaves javaClass as it is.
            switch (javaClass.getName()) {
                default:
                    break;
                case "void":
                    javaClass = Void.class;
                    break;
                case "short":
                    javaClass = Short.class;
                    break;
                case "long":
                    javaClass = Long.class;
                    break;
                case "int":
                    javaClass = Integer.class;
                    break;
                case "float":
                    javaClass = Float.class;
                    break;
                case "double":
                    javaClass = Double.class;
                    break;
                case "char":
                    javaClass = Character.class;
                    break;
                case "byte":
                    javaClass = Byte.class;
                    break;
                case "boolean":
                    javaClass = Boolean.class;
                    break;
            }
        }
        // The cast is unchecked. For a primitive class the result is now the wrapper class, whose
        // instances are the boxed values.
        return (Class<T>)javaClass;
    }
    
    /**
     * The result comes from Reflection.getOrCreateKotlinClass and is cast to KClass<T>.
     */
    public static final <T> KClass<T> getKotlinClass(Class<T> clazz) {
        // A null argument fails here before Reflection is called.
        Intrinsics.checkNotNullParameter(clazz, "<this>");
        return (KClass<T>)Reflection.getOrCreateKotlinClass(clazz);
    }
}
