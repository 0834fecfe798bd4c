/*
 * Fixes the LambdaBase constructor argument at zero for every no-argument callable built on this
 * base.
 */
package unnamed;

public abstract class AbstractDispatchBase extends LambdaBase implements NoArgCallable {
    protected AbstractDispatchBase() {
        super(0);
    }
}
