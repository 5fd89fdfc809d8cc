/*
 * Provides a fixed-size, array-backed List whose add and remove report an internal SDK error
 * instead of changing anything. The nested Serializer lets Gson build one from a JSON array,
 * decoding each element with the list's declared type argument.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

public final class ImmutableList<T> extends AbstractList<T> implements RandomAccess {
  /**
   * Holds the caller's array itself, not a copy, so later writes to that array appear in the list.
   */
  private final T[] items;

  public ImmutableList(T[] items) {
    this.items = items;
  }

  @Override
  public final boolean add(T object) {
    // Does not throw: it reports the attempt through ApiHelper with the logged messages and
    // returns false, so the list stays the same.
    ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
        "Adding on Immutable list", DraraTixLog.getLoggedMessages());
    return false;
  }

  @Override
  public final boolean contains(Object o) {
    boolean result = false;

    // Matches by equals, as the List contract asks, so an equal but distinct object is found.
    for (T item : items) {
      if (Objects.equals(item, o)) {
        result = true;
        break;
      }
    }

    return result;
  }

  @Override
  public final T get(int index) {
    // An index outside 0 to size() - 1 fails with the array's ArrayIndexOutOfBoundsException.
    return items[index];
  }

  @Override
  public final T remove(int index) {
    // Reports the same error text as add and returns null without removing anything.
    ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
        "Adding on Immutable list", DraraTixLog.getLoggedMessages());
    return null;
  }

  @Override
  public final int size() {
    return items.length;
  }

  public static class Serializer implements JsonDeserializer<ImmutableList<?>> {
    @Override
    public ImmutableList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      // Needs a parameterized type such as ImmutableList<ImageWrapper>; a raw type fails this cast
      // with ClassCastException.
      Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
      List list = new ArrayList(json.getAsJsonArray().size());
      for(JsonElement item : json.getAsJsonArray()) {
        list.add(context.deserialize(item, type));
      }
      // toArray gives an Object[], so the backing array is Object[] whatever the element type is.
      return new ImmutableList(list.toArray());
    }
  }
}
