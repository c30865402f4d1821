/*
 * Serializes an unsigned 16-bit value as an inline class over a Short. The descriptor, named
 * kotlin.UShort, wraps the built-in Short serializer, and both directions go through encodeInline
 * or decodeInline before the raw short is written or read.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.ShortCompanionObject;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.InlineClassDescriptorKt;

public final class UShortSerializer implements KSerializer<Object> {
   public static final UShortSerializer instance = new UShortSerializer();
   public static final SerialDescriptor descriptor = InlineClassDescriptorKt.InlinePrimitiveDescriptor("kotlin.UShort", BuiltinSerializersKt.serializer(ShortCompanionObject.INSTANCE));

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      short value = decoder.decodeInline(descriptor).decodeShort();
      // The decoded short is wrapped in UShortValue, whose data field serialize reads back.
      return new UShortValue(value);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      short data = ((UShortValue)value).data;
      encoder.encodeInline(descriptor).encodeShort(data);
   }
}
