// Stand-in for Google Play services, which no registry serves as a plain jar: only the members that the game calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A task that is complete when it is made; its listeners run on the main looper. */
public class Task<T> {
	private final T mResult;
	private final Exception mException;

	private Task(T result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception);
	}

	public boolean isSuccessful() {
		return mException == null;
	}

	public T getResult() {
		if (mException != null)
			throw new IllegalStateException(mException);
		return mResult;
	}

	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(mException))
			throw exceptionType.cast(mException);
		return getResult();
	}

	private Task<T> post(Runnable listener) {
		new Handler(Looper.getMainLooper()).post(listener);
		return this;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		return post(new Runnable() {
			public void run() {
				listener.onComplete(Task.this);
			}
		});
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		return isSuccessful() ? post(new Runnable() {
			public void run() {
				listener.onSuccess(mResult);
			}
		}) : this;
	}

	public Task<T> addOnFailureListener(final OnFailureListener listener) {
		return isSuccessful() ? this : post(new Runnable() {
			public void run() {
				listener.onFailure(mException);
			}
		});
	}
}
