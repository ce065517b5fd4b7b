// Stand-in for the resolver callback of androidx.concurrent's CallbackToFutureAdapter.
package androidx.concurrent.futures;

public interface l_2 {
    Object b(k completer) throws Exception;
}
