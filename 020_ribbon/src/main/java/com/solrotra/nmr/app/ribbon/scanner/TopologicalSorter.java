package com.solrotra.nmr.app.ribbon.scanner;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * Generic topological sorter using Kahn's algorithm.
 */
public class TopologicalSorter {

    private static final Logger logger = LoggerFactory.getLogger(TopologicalSorter.class);

    /**
     * Sort elements using topological sort based on before/after relationships.
     *
     * @param elements       List of elements to sort
     * @param getId          Function to get element ID
     * @param getBefore      Function to get the ID of element this one should be before
     * @param getAfter       Function to get the ID of element this one should be after
     * @param <T>            Element type
     * @return Sorted list, or original order if circular dependency detected
     */
    public static <T> List<T> sortWithBeforeAfter(List<T> elements,
                                                   Function<T, String> getId,
                                                   Function<T, String> getBefore,
                                                   Function<T, String> getAfter) {
        // Returns the caller's list itself rather than a copy when it is null or has fewer than
        // two elements.
        if (elements == null || elements.size() <= 1) {
            return elements;
        }

        // 1. Build element map (id -> element)
        Map<String, T> elementMap = new LinkedHashMap<>();
        // getId is applied to each element several times, so it must return the same id every
        // time. If an id repeats, the last element with it is the one kept.
        for (T element : elements) {
            String id = getId.apply(element);
            if (id != null) {
                elementMap.put(id, element);
            }
        }

        // 2. Build adjacency list and in-degree map
        Map<String, List<String>> adjacencyList = new HashMap<>(); // from -> [to1, to2, ...]
        Map<String, Integer> inDegree = new LinkedHashMap<>();

        for (T element : elements) {
            String id = getId.apply(element);
            if (id == null) continue;

            adjacencyList.putIfAbsent(id, new ArrayList<>());
            inDegree.putIfAbsent(id, 0);
        }

        // 3. Process after dependencies (the after element comes before this one)
        for (T element : elements) {
            String id = getId.apply(element);
            if (id == null) continue;

            String afterId = getAfter.apply(element);
            // An after or before id that matches no element in the list is ignored.
            if (afterId != null && elementMap.containsKey(afterId)) {
                // afterId -> this
                adjacencyList.get(afterId).add(id);
                // If one pair is linked both by after and by before, the edge is added twice. The
                // in-degree is raised twice too, so the two decrements later still cancel out.
                inDegree.put(id, inDegree.get(id) + 1);
            }
        }

        // 4. Process before dependencies (this element comes before the before element)
        for (T element : elements) {
            String id = getId.apply(element);
            if (id == null) continue;

            String beforeId = getBefore.apply(element);
            if (beforeId != null && elementMap.containsKey(beforeId)) {
                // this -> beforeId
                adjacencyList.get(id).add(beforeId);
                inDegree.put(beforeId, inDegree.get(beforeId) + 1);
            }
        }

        // 5. Kahn's algorithm
        Queue<String> queue = new LinkedList<>();
        // Insertion order of the LinkedHashMap plus the FIFO queue means unconstrained elements
        // keep their original relative order.
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            if (entry.getValue() == 0) {
                queue.add(entry.getKey());
            }
        }

        List<T> sorted = new ArrayList<>();

        while (!queue.isEmpty()) {
            String current = queue.poll();
            T element = elementMap.get(current);
            if (element != null) {
                sorted.add(element);
            }

            for (String neighbor : adjacencyList.getOrDefault(current, new ArrayList<>())) {
                int newDegree = inDegree.get(neighbor) - 1;
                inDegree.put(neighbor, newDegree);
                if (newDegree == 0) {
                    queue.add(neighbor);
                }
            }
        }

        // 6. Check for circular dependency
        if (sorted.size() != elementMap.size()) {
            logger.warn("Circular dependency detected in before/after sorting, falling back to original order");
            return elements;
        }

        // 7. Append elements without ID
        for (T element : elements) {
            // Elements without an id go after all sorted ones, in their original order.
            if (getId.apply(element) == null && !sorted.contains(element)) {
                sorted.add(element);
            }
        }

        return sorted;
    }
}
