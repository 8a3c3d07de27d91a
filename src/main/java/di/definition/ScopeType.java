/*
 * Lists the three scope kinds a definition can be declared with.
 */
package di.definition;

public enum ScopeType {
    Singleton,
    Factory,
    Scoped;
}
