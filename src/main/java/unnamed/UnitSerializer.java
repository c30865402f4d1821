/*
 * Serializes Unit as an empty structure. Writing opens and closes a structure with no elements,
 * while reading opens one, accepts only an immediate end and returns Unit. The descriptor is built
 * lazily on first use in PUBLICATION mode, so concurrent first calls may each run the initializer,
 * but all of them see one published value.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UnitSerializer implements KSerializer<Object> {
   public final Lazy descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new RequestPermissionsAction(this, 8));

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      SerialDescriptor serialDescriptor = this.getDescriptor();
      CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
      // Unit has no elements, so the only index accepted is DECODE_DONE.
      if (!composite.decodeSequentially()) {
         int index = composite.decodeElementIndex(this.getDescriptor());
         if (index != CompositeDecoder.DECODE_DONE) {
            // For example, input holding any field makes decodeElementIndex return 0, which throws
            // with "Unexpected index 0".
            throw new SerializationException("Unexpected index " + index);
         }
      }

      // Closed with the same descriptor it was opened with, as the decoder expects.
      composite.endStructure(serialDescriptor);
      return Unit.INSTANCE;
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return (SerialDescriptor)this.descriptor.getValue();
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      // value must be non-null but is otherwise ignored, since Unit carries no data.
      Intrinsics.checkNotNullParameter(value, "value");
      encoder.beginStructure(this.getDescriptor()).endStructure(this.getDescriptor());
   }
}
