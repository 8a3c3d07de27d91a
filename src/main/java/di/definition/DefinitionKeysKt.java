/*
 * Builds the string key for a definition by joining the class's full name, the qualifier value and
 * the scope qualifier, separated by colons.
 */
package di.definition;

import kotlin.jvm.internal.Intrinsics;

import naming.ClassNames;

import qualifier.Qualifier;

import kotlin.reflect.KClass;

public final class DefinitionKeysKt {
    
    public static final String createKey(KClass<?> clazz, Qualifier qualifier, Qualifier scopeQualifier) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(scopeQualifier, "scopeQualifier");
        String qualifierValue;
        // A missing qualifier, or one whose value is null, gives an empty middle segment, so the
        // key has two colons side by side.
        if (qualifier == null) {
            qualifierValue = "";
        } else {
            qualifierValue = qualifier.getValue();
            if (qualifierValue == null) {
                qualifierValue = "";
            }
        }
        // The scope qualifier goes in through string concatenation, so its toString is used rather
        // than getValue.
        return ClassNames.getFullName(clazz) + ':' + qualifierValue + ':' + scopeQualifier;
    }
}
