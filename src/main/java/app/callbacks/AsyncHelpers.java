/*
 * Static wrappers for applying a function, building a joiner that lists choices, deleting a named
 * preferences file, and completing a CompletableFuture with a value or an exception. They share no
 * state.
 */
package app.callbacks;

import android.content.Context;

import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import retrofit2.HttpException;

public abstract class AsyncHelpers {

  public static Object applyFunction(Object data, Function function) {
    return function.apply(data);
  }

  public static StringJoiner createOneOfJoiner() {
    // Adding a and b gives (one of: a, b); with nothing added, toString gives (one of: ).
    return new StringJoiner(", ", "(one of: ", ")");
  }

  public static void deleteVungleSharedPrefs(Context context) {
    context.deleteSharedPreferences("com.vungle.sdk");
  }

  public static void addToJoiner(StringJoiner stringJoiner, String element) {
    stringJoiner.add(element);
  }

  public static void completeFuture(CompletableFuture future, Object result) {
    // Only the first completion of a future counts; later complete or failure calls leave it
    // unchanged.
    future.complete(result);
  }

  public static void failFuture(CompletableFuture future, Throwable throwable) {
    future.completeExceptionally(throwable);
  }

  public static void failFutureWithHttp(CompletableFuture future, HttpException err) {
    future.completeExceptionally(err);
  }
}
