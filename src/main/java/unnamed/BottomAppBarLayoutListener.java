package unnamed;

import android.view.View;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarLayoutListener implements View.OnLayoutChangeListener {
   public final BottomAppBar.Behavior behavior;

   public BottomAppBarLayoutListener(BottomAppBar.Behavior behavior) {
      this.behavior = behavior;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // a view whose bar is still laid out with this behaviour cannot be handled here
      if (barOf(view, this.behavior) != null) {
         throw new ClassCastException();
      } else {
         // Once no bar in the view's parent has this behaviour, the listener removes itself so later
         // layout passes no longer call it.
         view.removeOnLayoutChangeListener(this);
      }
   }

   /**
    * The bar that the behaviour lays out beside view: the sibling whose layout params hold it. The
    * behaviour keeps its own reference to the bar private, so this is the public way to find it.
    */
   static View barOf(View view, BottomAppBar.Behavior behavior) {
      if (view.getParent() instanceof ViewGroup) {
         ViewGroup parent = (ViewGroup)view.getParent();
         for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                  && ((CoordinatorLayout.LayoutParams)child.getLayoutParams()).getBehavior() == behavior) {
               return child;
            }
         }
      }
      return null;
   }
}
