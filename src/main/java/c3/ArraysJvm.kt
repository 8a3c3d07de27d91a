/*
 * Makes a null-filled array of newSize slots with the reference array's runtime element type.
 */
package c3

internal fun <T> arrayOfNulls(reference: Array<T>, newSize: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, newSize) as Array<T>
}
