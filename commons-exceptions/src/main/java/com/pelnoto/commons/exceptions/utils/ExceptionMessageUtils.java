/*
 * Joins elements into one comma-separated string, skipping nulls and turning each remaining item
 * into text with a function the caller supplies.
 */
package com.pelnoto.commons.exceptions.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Utility class to print exception messages
 *
 */
public class ExceptionMessageUtils {

    private static final String VALUE_SEPARATOR = ", ";

    protected ExceptionMessageUtils() {

    }
    public static <T> String printList(Collection<T> collection, Function<T, String> printValueFunction){
        // Nulls are dropped before mapping, so [a, null, b] prints "a, b"; an empty collection
        // gives an empty string.
        return collection.stream().filter(Objects::nonNull).map(printValueFunction).collect(Collectors.joining(VALUE_SEPARATOR));
    }

    public static <T> String printValues(Function<T, String> printValueFunction, T... collection){
        return Arrays.stream(collection).filter(Objects::nonNull).map(printValueFunction).collect(Collectors.joining(VALUE_SEPARATOR));
    }

    public static <T, V> String printMap(Map<T, V> map, Function<T, String> printKey, Function<V, String> printValue){
        // Null keys are skipped and null values print as nothing, so {x=1, y=null} gives "(x:1),
        // (y:)"; the order follows the map's key iteration.
        return map.keySet().stream().filter(Objects::nonNull).map(k -> "("+printKey.apply(k)+":"+ (Objects.isNull(map.get(k))?"":printValue.apply(map.get(k)))+")").collect(Collectors.joining(VALUE_SEPARATOR));
    }

}
