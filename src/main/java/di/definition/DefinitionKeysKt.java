package di.definition;

import jvm.Checks;

import naming.ClassNames;

import qualifier.Qualifier;

import reflection.KotlinClass;

public final class DefinitionKeysKt {
    
    /**
     * Produces "fullName:qualifierValue:scopeQualifier". With no qualifier, class a.B gives
     * "a.B::" followed by the scope qualifier's string. A null qualifier and a null value give the
     * same key.
     */
    public static final String createKey(KotlinClass<?> clazz, Qualifier qualifier, Qualifier scopeQualifier) {
        Checks.checkParameter(clazz, "clazz");
        Checks.checkParameter(scopeQualifier, "scopeQualifier");
        String s;
        if (qualifier == null) {
            s = "";
        } else {
            s = qualifier.getValue();
            if (s == null) {
                s = "";
            }
        }
        return ClassNames.fullName(clazz) + ':' + s + ':' + scopeQualifier;
    }
}
