/*
 * Computes an identity-based intersection of two object lists.
 */
package com.hikvision.ivms4510hd.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ListUtil {

    private ListUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // Keeps, in listOne's order, each item of listOne that is the same object as some item of
    // listTwo. Repeats in listOne are kept, so [a, b, a] with [a] gives [a, a], while two equal
    // but distinct strings do not match. Returns null, not an empty list, when either list is null
    // or empty.
    public static List<Object> getIntersection(List<Object> listOne, List<Object> listTwo) {
        List<Object> intersection = null;

        if (listOne != null && !listOne.isEmpty() && listTwo != null && !listTwo.isEmpty()) {
            intersection = new ArrayList<>();

            Iterator<Object> it = listOne.iterator();
            while (it.hasNext()) {
                Object itemOne = it.next();

                Iterator<Object> it1 = listTwo.iterator();
                while (it1.hasNext()) {
                    Object itemTwo = it1.next();
                    // 按引用比较
                    if (itemOne == itemTwo) {
                        intersection.add(itemOne);
                        break;
                    }
                }
            }
        }
        return intersection;
    }

}
