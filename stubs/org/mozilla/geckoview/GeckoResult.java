// Stand-in for GeckoView's org.mozilla.geckoview.GeckoResult (browser engine not available here).
// Holds a value or a failure and hands it to the listeners given to accept.
package org.mozilla.geckoview;

public class GeckoResult<T> {
  public interface Consumer<T> {
    void accept(T t);
  }

  private final T value;
  private final Throwable exception;

  GeckoResult(T value, Throwable exception) {
    this.value = value;
    this.exception = exception;
  }

  public static <U> GeckoResult<U> fromValue(U value) {
    return new GeckoResult<>(value, null);
  }

  public static GeckoResult<AllowOrDeny> allow() {
    return fromValue(AllowOrDeny.ALLOW);
  }

  public static GeckoResult<AllowOrDeny> deny() {
    return fromValue(AllowOrDeny.DENY);
  }

  public void accept(Consumer<T> valueListener, Consumer<Throwable> exceptionListener) {
    if (exception != null) {
      if (exceptionListener != null) exceptionListener.accept(exception);
    } else if (valueListener != null) {
      valueListener.accept(value);
    }
  }
}
