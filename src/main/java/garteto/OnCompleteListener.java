/*
 * Redeclares the Play services task completion callback in this package, taking the finished Task.
 */
package garteto;

import com.google.android.gms.tasks.Task;

public interface OnCompleteListener<TResult> extends com.google.android.gms.tasks.OnCompleteListener<TResult> {

  public void onComplete(Task<TResult> task);
}
