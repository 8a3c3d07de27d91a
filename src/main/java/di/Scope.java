package di;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import parameters.DefinitionParameters;
import parameters.ParametersKt;
import qualifier.Qualifier;

/**
 * The set of definitions instances are resolved from (Koin's Scope, reduced to what the app calls):
 * a definition is declared once for a class (and an optional qualifier) and builds a new instance
 * on every resolve.
 */
public final class Scope {
    private final Map<String, Function1<DefinitionParameters, ?>> definitions = new HashMap<>();

    public final <T> void declare(KClass<T> clazz, Qualifier qualifier, Function1<DefinitionParameters, ? extends T> definition) {
        definitions.put(key(clazz, qualifier), definition);
    }

    /**
     * Builds the instance declared for clazz and qualifier, handing the definition the parameters
     * (empty ones when parameters is null).
     */
    @SuppressWarnings("unchecked")
    public final <T> T resolve(KClass<T> clazz, Qualifier qualifier, Function0<? extends DefinitionParameters> parameters) {
        Function1<DefinitionParameters, ?> definition = definitions.get(key(clazz, qualifier));
        if (definition == null) {
            throw new IllegalStateException("No definition found for class '" + clazz + "' and qualifier '" + qualifier + "'");
        }
        return (T) definition.invoke(parameters == null ? ParametersKt.emptyParameters() : parameters.invoke());
    }

    private static String key(KClass<?> clazz, Qualifier qualifier) {
        String value = qualifier == null ? null : qualifier.getValue();
        return clazz.getQualifiedName() + ':' + (value == null ? "" : value);
    }
}
