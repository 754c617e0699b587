// Stand-in for Google Play services' Task, as Firebase hands back the push token: a task that
// has already succeeded.
package com.google.android.gms.tasks;

public final class Task<TResult> {
  private final TResult result;

  public Task(TResult result) {
    this.result = result;
  }

  public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    listener.onSuccess(result);
    return this;
  }
}
