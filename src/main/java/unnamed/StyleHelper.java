package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

public final class StyleHelper {
   /** The colour list at index: a referenced resource when there is one, else the inline value. */
   public static ColorStateList getColorStateList(Context context, TypedArray array, int index) {
      if (array.hasValue(index)) {
         int id = array.getResourceId(index, 0);
         if (id != 0) {
            ColorStateList list = ContextCompat.getColorStateList(context, id);
            if (list != null) {
               return list;
            }
         }
      }
      return array.getColorStateList(index);
   }
}
