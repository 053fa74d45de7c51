/*
 * Treats a null map the same as an empty one when checking for entries.
 */
package com.teldavik.apim.poseidon.util;

import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty( Map<?, ?> collection) {
        if (collection == null)return true;
        return collection.isEmpty();
    }


}
