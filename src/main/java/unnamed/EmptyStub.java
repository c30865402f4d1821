/*
 * An AbstractStub subclass that adds nothing, giving a concrete type with only inherited
 * behaviour.
 */
package unnamed;

public final class EmptyStub extends AbstractStub {
}
