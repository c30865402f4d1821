/*
 * Plays one of three roles, picked by the kind field its constructors set. With kind 5, data is an
 * ArrayList that add and spread append to. With kind 6, data is a String that toString wraps in
 * angle brackets. The no-argument constructor sets kind 4 and builds a Handler on the main looper
 * with a MainHandlerCallback. The serializer-module overrides cast data to ModuleBuilder and pass
 * each registration on with a final argument of true, so they need the two-argument constructor
 * with a ModuleBuilder. No method checks kind before casting, so a mismatched instance fails with
 * ClassCastException.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;

public final class ArgumentCollector implements ModuleCollector, ModuleMarker {
   // kind 4: main-thread handler owner, kind 5: list builder, kind 6: wrapped name
   public final int kind;
   public final Object data;
   public static ArgumentCollector sharedInstance;

   @Override
   public void polymorphicDefault(TypeKey baseClass, Function1<Object, ?> provider) {
      ((ModuleBuilder)this.data).defaultPolymorphic(baseClass, provider, true);
   }

   @Override
   public void polymorphicDefaultDeserializer(TypeKey baseClass, Function1<Object, ?> provider) {
      ((ModuleBuilder)this.data).defaultPolymorphicDeserializer(baseClass, provider, true);
   }

   @Override
   public void polymorphic(TypeKey baseClass, TypeKey actualClass, KSerializer<Object> serializer) {
      ((ModuleBuilder)this.data).polymorphic(baseClass, actualClass, serializer, true);
   }

   @Override
   public void contextual(TypeKey kClass, ActionFunction provider) {
      // Only kClass is null-checked here; the provider reaches the builder inside a
      // ProviderWrapper.
      Intrinsics.checkNotNullParameter(kClass, "kClass");
      ((ModuleBuilder)this.data).contextual(kClass, new ProviderWrapper(provider), true);
   }

   @Override
   public void contextual(TypeKey kClass, KSerializer<Object> serializer) {
      Intrinsics.checkNotNullParameter(serializer, "serializer");
      ((ModuleBuilder)this.data).contextual(kClass, new SerializerWrapper(serializer), true);
   }

   public void add(Object element) {
      ((ArrayList)this.data).add(element);
   }

   /**
    * Appends the elements of container in its own order. A null container adds nothing, and any
    * type other than array, Collection, Iterable or Iterator throws UnsupportedOperationException
    * naming its class. Arrays are tested first because they are not Collections, and Collections
    * come before Iterables so they can use addAll.
    */
   public void spread(Object container) {
      if (container != null) {
         if (container instanceof Object[]) {
            Object[] array = (Object[])container;
            ArrayList list = (ArrayList)this.data;
            if (array.length > 0) {
               // Reserves room once for the whole array, so a list of size 3 given 4 elements
               // grows to capacity 7 before the add.
               list.ensureCapacity(list.size() + array.length);
               Collections.addAll(list, array);
            }
         } else if (container instanceof Collection) {
            ((ArrayList)this.data).addAll((Collection)container);
         } else if (container instanceof Iterable) {
            Iterator iterator = ((Iterable)container).iterator();

            while(iterator.hasNext()) {
               ((ArrayList)this.data).add(iterator.next());
            }
         } else {
            // An Iterator is drained by this call, so the caller cannot reuse it afterwards.
            if (!(container instanceof Iterator)) {
               throw new UnsupportedOperationException("Don't know how to spread " + container.getClass());
            }

            Iterator iterator = (Iterator)container;

            while(iterator.hasNext()) {
               ((ArrayList)this.data).add(iterator.next());
            }
         }
      }

   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 6:
            return "<" + (String)this.data + ">";
         default:
            return super.toString();
      }
   }

   /**
    * Builds the list-builder form; a negative capacity makes ArrayList throw
    * IllegalArgumentException.
    */
   public ArgumentCollector(int capacity) {
      this.kind = 5;
      this.data = new ArrayList(capacity);
   }

   public ArgumentCollector() {
      this.kind = 4;
      this.data = new Object();
      new Handler(Looper.getMainLooper(), new MainHandlerCallback(this));
   }

   public ArgumentCollector(Object data, int kind) {
      this.kind = kind;
      this.data = data;
   }
}
