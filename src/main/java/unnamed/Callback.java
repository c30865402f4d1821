package unnamed;

import kotlin.jvm.functions.Function0;

/** A function of no arguments. */
public interface Callback extends Function0 {
}
