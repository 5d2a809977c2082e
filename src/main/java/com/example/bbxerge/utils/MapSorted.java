/*
 * Returns the keys of a String-to-Integer map ordered by ascending value. The entries are copied
 * into a list, sorted by a comparator on their values, then reduced to their keys; equal values
 * keep the map's iteration order because Collections.sort is stable. For example, {a=3, b=1} gives
 * [b, a].
 */
package com.example.bbxerge.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MapSorted {
    public static List<String> listSeq(Map<String, Integer> map) {
        // map转List
        List<Map.Entry<String, Integer>> list = new ArrayList<>(map.entrySet());
         // 对List进行排序
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2) {
                Integer a = o1.getValue();
                Integer b = o2.getValue();
                // Only the sign of the difference is used; a null value throws
                // NullPointerException when unboxed.
                Integer c = a - b;
                if (c > 0) {
                    return 1;
                } else if (c == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // 取出排序后的 key
        List<String> output = new ArrayList<>();
        for (Map.Entry<String, Integer> mapping : list) {
            output.add(mapping.getKey());
        }
        return output;
    }
}
