/*
 * A single Function1 that runs one of twelve branches chosen by kind, with source as the captured
 * value. The branches cover text rendering for collection items, map entries and descriptor
 * elements, an index lookup, a route built from a navigation destination, a bundle key test, a
 * size transform, three serial descriptor builders and a call to a held function. Each branch
 * casts source and value to its own types, so kind must match what was passed to the constructor.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.navigation.NavArgument;
import androidx.navigation.NavDestination;
import androidx.navigation.NavType;
import androidx.navigation.serialization.RouteSerializerKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.PolymorphicKind;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ElementDescriptorMapper implements Function1 {
   public final int kind;
   public final Object source;

   /**
    * This constructor fixes kind 9, so invoke only null-checks its argument and returns the
    * function's result.
    */
   public ElementDescriptorMapper(Function0 callback) {
      this.kind = 9;
      this.source = (Lambda)callback;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
         case 0:
            // Kind 0: an element that is the collection itself prints as "(this Collection)", so a
            // self-containing collection does not recurse.
            return value == (CollectionBase)this.source ? "(this Collection)" : String.valueOf(value);
         case 1: {
            Map.Entry entry = (Map.Entry)value;
            Intrinsics.checkNotNullParameter(entry, "it");
            MapBase map = (MapBase)this.source;
            map.getClass();
            StringBuilder builder = new StringBuilder();
            Object key = entry.getKey();
            // Key and value each print as "(this Map)" when they are the map itself; otherwise an
            // entry from a to 1 gives a=1.
            StringBuilder keyPart = builder.append(key == map ? "(this Map)" : String.valueOf(key)).append('=');
            Object entryValue = entry.getValue();
            String valueText;
            if (entryValue == map) {
               valueText = "(this Map)";
            } else {
               valueText = String.valueOf(entryValue);
            }

            return keyPart.append(valueText).toString();
         }
         case 2: {
            int index = (Integer)value;
            // Kind 2 passes the unboxed index to the mapper's apply.
            return ((IntToValueMapper)this.source).apply(index);
         }
         case 3:
         {
            // The start route of a route object: the object with its destination's argument types.
            Map<String, NavType<Object>> argTypes = new LinkedHashMap<>();
            // A LinkedHashMap keeps the arguments in the destination's iteration order, and each
            // type is cast to NavType<Object>.
            for (Map.Entry<String, NavArgument> argument : ((NavDestination)value).getArguments().entrySet()) {
               argTypes.put(argument.getKey(), (NavType<Object>)argument.getValue().getType());
            }
            return RouteSerializerKt.generateRouteWithArgs(this.source, argTypes);
         }
         case 4:
            // True when the held arguments are missing or lack the key.
            return ((Holder)this.source).value == null || !((Bundle)((Holder)this.source).value).containsKey((String)value);
         case 5:
            // NavHost's size transform lambda: the given function applied to the scope, or null when
            // none is given. The library first asks the target destination's own sizeTransform,
            // which only an internal accessor reads, so that lookup is left out.
            return this.source == null ? null : ((Function1)this.source).invoke((AnimatedContentTransitionScope)value);
         case 6: {
            // Kind 6 only checks the builder and touches the serializer; it adds no elements.
            Intrinsics.checkNotNullParameter((SerialDescriptorBuilder)value, "$this$buildSerialDescriptor");
            ((UnitSerializer)this.source).getClass();
            return Unit.INSTANCE;
         }
         case 7: {
            int index = (Integer)value;
            SerialDescriptorImpl descriptor = (SerialDescriptorImpl)this.source;
            // Kind 7 renders an element as its name and serial name, for example "id: kotlin.Int".
            return descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).getSerialName();
         }
         case 8: {
            SerialDescriptorBuilder builder = (SerialDescriptorBuilder)value;
            Intrinsics.checkNotNullParameter(builder, "$this$buildSerialDescriptor");
            // Kind 8 gives the polymorphic descriptor two elements: type, a String, and value, an
            // open polymorphic descriptor named after the base class's simple name. For example,
            // base class Shape yields kotlinx.serialization.Polymorphic<Shape>.
            SerialDescriptorBuilder.addElement(builder, "type", BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE).getDescriptor());
            SerialDescriptorBuilder.addElement(builder, "value", SerialDescriptors.buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + ((ClassReference)((PolymorphicHolder)this.source).baseClass).getSimpleName() + ">", PolymorphicKind.OPEN.INSTANCE, new SerialDescriptor[0], new ActionFunction(15)));
            return Unit.INSTANCE;
         }
         case 9:
            Intrinsics.checkNotNullParameter(value, "it");
            return ((Function0)(Lambda)this.source).invoke();
         case 10: {
            int index = (Integer)value;
            IndexedDescriptor descriptor = (IndexedDescriptor)this.source;
            // Kind 10 is like kind 7 but reads the descriptor array directly instead of calling
            // getElementDescriptor.
            return descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].getSerialName();
         }
         default: {
            SerialDescriptorBuilder builder = (SerialDescriptorBuilder)value;
            Intrinsics.checkNotNullParameter(builder, "$this$buildClassSerialDescriptor");
            TripleHolder holder = (TripleHolder)this.source;
            // The default branch builds the triple's class descriptor with elements first, second
            // and third in that order, each taking the descriptor of the matching serializer.
            SerialDescriptorBuilder.addElement(builder, "first", holder.first.getDescriptor());
            SerialDescriptorBuilder.addElement(builder, "second", holder.second.getDescriptor());
            SerialDescriptorBuilder.addElement(builder, "third", holder.third.getDescriptor());
            return Unit.INSTANCE;
         }
      }
   }

   public ElementDescriptorMapper(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }
}
