/*
 * Builds, on demand, an array of count object-kind serial descriptors, one per name in source,
 * each with no element descriptors.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.StructureKind;

public final class DescriptorArrayProvider implements Function0 {
   public final int count;
   public final String prefix;
   public final ElementSource source;

   public DescriptorArrayProvider(int count, String prefix, ElementSource source) {
      this.count = count;
      this.prefix = prefix;
      this.source = source;
   }

   @Override
   public final Object invoke() {
      int count = this.count;
      SerialDescriptor[] descriptors = new SerialDescriptor[count];

      for(int i = 0; i < count; ++i) {
         // Each serial name joins prefix, a dot and the i-th name, so prefix a.B with name C gives
         // a.B.C. source.names must hold at least count entries, or the index throws.
         descriptors[i] = SerialDescriptors.buildSerialDescriptor(this.prefix + "." + this.source.names[i], StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], new ActionFunction(15));
      }

      return descriptors;
   }
}
