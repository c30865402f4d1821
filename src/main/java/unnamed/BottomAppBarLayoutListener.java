package unnamed;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar$Behavior;

public final class BottomAppBarLayoutListener implements View.OnLayoutChangeListener {
   public final BottomAppBar$Behavior behavior;

   public BottomAppBarLayoutListener(BottomAppBar$Behavior behavior) {
      this.behavior = behavior;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // a still-referenced view cannot be handled here
      if (this.behavior.i.get() != null) {
         throw new ClassCastException();
      } else {
         // Once behavior.i.get() returns null, the listener removes itself so later layout passes
         // no longer call it.
         view.removeOnLayoutChangeListener(this);
      }
   }
}
