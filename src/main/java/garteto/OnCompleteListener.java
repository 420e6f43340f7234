package garteto;

public interface OnCompleteListener<TResult> {

  /**
   * Receives the finished task. Its result type matches the listener's TResult.
   */
  public void onComplete(Task<TResult> task);
}
