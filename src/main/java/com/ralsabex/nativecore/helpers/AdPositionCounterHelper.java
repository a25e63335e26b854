/*
 * Gives each list position an ordinal per ad unit, numbered from 1 in the order positions are
 * first asked for; a repeated position returns its earlier number. The state is static and lasts
 * for the whole process.
 */
package com.ralsabex.nativecore.helpers;

import java.util.HashMap;

public class AdPositionCounterHelper {
    private static HashMap<String, android.util.SparseArray<Integer>> counterPositions = new HashMap<String, android.util.SparseArray<Integer>>();
    private static HashMap<String, Integer> counters = new HashMap<String, Integer>();

    public static int getPositionCount(String adUnitId, int position){
        if (!counterPositions.containsKey(adUnitId)) {
            counterPositions.put(adUnitId, new android.util.SparseArray<Integer>());
        }
        if (!counters.containsKey(adUnitId)){
            counters.put(adUnitId, 0);
        }

        // Example: asking one unit for positions 5, 2, 5 returns 1, 2, 1.
        if (counterPositions.get(adUnitId).indexOfKey(position) < 0){
            counters.put(adUnitId, counters.get(adUnitId) + 1);
            counterPositions.get(adUnitId).put(position, counters.get(adUnitId));
        }
        return counterPositions.get(adUnitId).get(position);
    }
}
