package naming;

import kotlin.reflect.KClass;

import reflect.classes.ClassMappings;

public final class ClassNames {

    private ClassNames() {
    }

    /**
     * The Java name of the class, e.g. "a.B" or "a.B$Inner".
     */
    public static String getFullName(KClass<?> clazz) {
        return ClassMappings.getJavaClass(clazz).getName();
    }
}
