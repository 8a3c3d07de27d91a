/*
 * Holds an ordered, growable list of values of any type and looks them up by runtime type. Values
 * go in one at a time through add, which returns the same instance so calls can be chained.
 * firstOfType reads them back in insertion order.
 */
package parameters;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefinitionParameters {
   private final List<Object> values;
   public static final DefinitionParameters.Companion Companion = new DefinitionParameters.Companion(null);

   public DefinitionParameters() {
      this(null, 1, null);
   }

   /**
    * Stores the given list itself rather than a copy, so later adds land in the caller's list and
    * the caller's changes show up here.
    */
   public DefinitionParameters(List<Object> _values) {
      super();
      Intrinsics.checkNotNullParameter(_values, "_values");
      this.values = _values;
   }

   // Bit 0 of mask set means the list was omitted and an empty one is used
   public DefinitionParameters(List values, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? new ArrayList() : values);
   }

   public final DefinitionParameters add(Object value) {
      Intrinsics.checkNotNullParameter(value, "value");
      this.values.add(value);
      return this;
   }

   /**
    * Scans in insertion order and returns the earliest value that clazz accepts as an instance, or
    * null when none matches. For example, with values 1 and "a", asking for String gives "a". The
    * cast to T is unchecked.
    */
   public <T> T firstOfType(KClass<?> clazz) {
      Intrinsics.checkNotNullParameter(clazz, "clazz");
      Iterator<Object> iterator = this.values.iterator();

      Object found;
      while(true) {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }

         Object element = iterator.next();
         if (clazz.isInstance(element)) {
            found = element;
            break;
         }
      }

      return (T) found;
   }

   public String toString() {
      // Prints a snapshot of the values after the class name, e.g. DefinitionParameters[1, a].
      return "DefinitionParameters" + CollectionsKt.toList(this.values);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
