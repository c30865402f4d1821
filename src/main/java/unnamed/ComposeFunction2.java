package unnamed;

import kotlin.jvm.functions.Function2;

/** A composable body: invoke(composer, changed). */
public interface ComposeFunction2 extends Function2 {
}
