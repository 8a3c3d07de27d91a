/*
 * Each call returns a new DefinitionParameters backed by its own empty list.
 */
package parameters;

public final class ParametersKt {
   public static final DefinitionParameters emptyParameters() {
      return new DefinitionParameters();
   }
}
