package unnamed;

public interface NoArgCallable {
    Object invoke();
}
