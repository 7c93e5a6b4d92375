package com.zenririx.android.zenririx.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * Boxes an int array, e.g. the per-span positions of a StaggeredGridLayoutManager, into a
     * list; null gives an empty list.
     */
    public static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }
}
