/*
 * A four-argument function type extending FunctionBase, taking and returning plain Objects.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface QuadFunction extends FunctionBase {
   Object invoke(Object first, Object second, Object third, Object fourth);
}
