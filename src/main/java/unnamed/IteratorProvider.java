/*
 * Declares one method that hands out a raw Iterator with no element type.
 */
package unnamed;

import java.util.Iterator;

public interface IteratorProvider {
   Iterator iterator();
}
