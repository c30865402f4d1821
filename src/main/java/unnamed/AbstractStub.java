package unnamed;

/** Base of classes that add nothing of their own. */
public abstract class AbstractStub {
}
