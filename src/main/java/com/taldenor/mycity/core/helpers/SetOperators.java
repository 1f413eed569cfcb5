package com.taldenor.mycity.core.helpers;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every result is a new TreeSet using natural ordering. Elements must be Comparable, and
 * duplicates are decided by compareTo rather than equals.
 */
public final class SetOperators {

    private SetOperators() {
    }

    /**
     * @param pSet the set.
     * @param pOtherSet the other set.
     * @return a new set composed of all elements from both sets.
     *         If duplicates exist, they shall be known to the used data type.
     */
    public static <T> Set<T> union(final Set<T> pSet, final Set<T> pOtherSet) {
        // A Set-typed argument selects the TreeSet(Collection) constructor, so natural ordering is
        // used even if pSet is sorted by another comparator.
        Set<T> result = new TreeSet<T>(pSet);
        // For elements that compare equal, the instance from pSet is kept, because TreeSet.add
        // does not replace an existing element.
        result.addAll(pOtherSet);
        return result;
    }

    /**
     * @param pCollection the collection.
     * @param pOtherCollection the other collection.
     * @return a new set composed of all elements from both collections.
     *         If duplicates exist, they shall be known to the used data type.
     */
    public static <T> Set<T> union(final Collection<T> pCollection, final Collection<T> pOtherCollection) {
        Set<T> result = new TreeSet<T>(pCollection);
        result.addAll(pOtherCollection);
        return result;
    }

    /**
     * @param pSet the set.
     * @param pOtherSet the other set.
     * @return a new set composed of those elements that are in both sets.
     */
    public static <T> Set<T> intersection(final Set<T> pSet, final Set<T> pOtherSet) {
        final Set<T> result = new TreeSet<T>();
        for (final T element : pSet) {
            // Membership is tested by pOtherSet's own rules, which may differ from the natural
            // ordering used by the result.
            if (pOtherSet.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * @param pCollection the collection.
     * @param pOtherCollection the other collection.
     * @return a new set composed of those elements that are in both collections.
     */
    public static <T> Set<T> intersection(final Collection<T> pCollection, final Collection<T> pOtherCollection) {
        final Set<T> result = new TreeSet<T>();
        for (final T element : pCollection) {
            // contains on a plain Collection such as a List is a linear scan for each element.
            if (pOtherCollection.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * @param pSet the set.
     * @param pOtherSet the other set.
     * @return a new set containing those elements that are in pSet, but not in pOtherSet.
     */
    public static <T> Set<T> difference(final Set<T> pSet, final Set<T> pOtherSet) {
        final Set<T> result = new TreeSet<T>(pSet);
        result.removeAll(pOtherSet);
        return result;
    }

    /**
     * The symmetric difference of two sets is the set of elements which are in either of the sets,
     * but not in their intersection.
     * 
     * @param pSet the set.
     * @param pOtherSet the other set.
     * @return a new set containing the elements that are only in one of the sets. 
     */
    public static <T> Set<T> symDifference(final Set<T> pSet, final Set<T> pOtherSet) {
        final Set<T> union = union(pSet, pOtherSet);
        final Set<T> intersection = intersection(pSet, pOtherSet);
        // Example: {1,2,3} and {2,3,4} give union {1,2,3,4} and intersection {2,3}, so the result
        // is {1,4}.
        return difference(union, intersection);
    }
    
    /**
     * @param pSet the set whose subset character is to be tested.
     * @param pOtherSet the superset.
     * @return whether pSet is a subset of pOtherSet.
     */
    public static <T> boolean isSubset(final Set<T> pSet, final Set<T> pOtherSet) {
        // An empty pSet is a subset of any set.
        return pOtherSet.containsAll(pSet);
    }
    
    /**
     * @param pSet the set whose superset character is to be tested.
     * @param pOtherSet the subset.
     * @return whether pSet is a superset of pOtherSet.
     */
    public static <T> boolean isSuperset(final Set<T> pSet, final Set<T> pOtherSet) {
        return pSet.containsAll(pOtherSet);
    }

}
