package reflect.classes;

import jvm.Checks;
import jvm.ClassBasedContainer;
import jvm.ClassReflection;

import reflection.KotlinClass;

public final class ClassMappings {
    
    /**
     * Any KotlinClass that is not a ClassBasedContainer fails the cast. Primitive classes are
     * returned unchanged.
     */
    public static final <T> Class<T> getJavaClass(KotlinClass<T> kotlinClass) {
        Checks.checkParameter(kotlinClass, "<this>");
        return (Class<T>)((ClassBasedContainer)kotlinClass).getJavaClass();
    }
    
    /**
     * Like getJavaClass, but primitive classes map to their wrapper types, e.g. int becomes
     * Integer and void becomes Void. Other classes are returned unchanged.
     */
    public static final <T> Class<T> getJavaObjectType(KotlinClass<T> kotlinClass) {
        Checks.checkParameter(kotlinClass, "<this>");
        Class b = ((ClassBasedContainer)kotlinClass).getJavaClass();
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
     * The result comes from ClassReflection.getKotlinClass and is cast to KotlinClass<T>.
     */
    public static final <T> KotlinClass<T> toKClass(Class<T> clazz) {
        Checks.checkParameter(clazz, "<this>");
        return (KotlinClass<T>)ClassReflection.getKotlinClass(clazz);
    }
}
