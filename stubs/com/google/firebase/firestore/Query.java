// Stand-in for Cloud Firestore's query (not served here): filters, sorts and limits the
// documents of one collection in the in-memory store. Dates compare as dates, numbers as
// numbers, strings as strings; without orderBy the documents keep their insertion order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
    private Comparator<Map<String, Object>> order;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, c -> c == 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c >= 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, c -> c <= 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    // Like Firestore, documents without the field are left out.
    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        // Ties keep insertion order because List.sort is stable, whereas Firestore breaks ties by
        // document id.
        Comparator<Map<String, Object>> c = (a, b) -> {
            Integer r = compare(a.get(field), b.get(field));
            return r == null ? 0 : r;
        };
        q.order = direction == Direction.DESCENDING ? c.reversed() : c;
        q.filters.add(d -> d.get(field) != null);
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // limit(0) gives no documents here, whereas Firestore throws for a limit that isn't
        // positive.
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<Map.Entry<String, Map<String, Object>>> found = db.docs.entrySet().stream()
                .filter(e -> e.getKey().startsWith(path + "/") && e.getKey().indexOf('/', path.length() + 1) < 0)
                .filter(e -> filters.stream().allMatch(f -> f.test(e.getValue())))
                .collect(Collectors.toList());
        if (order != null) {
            found.sort((a, b) -> order.compare(a.getValue(), b.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(found.stream().limit(limit)
                .map(e -> new QueryDocumentSnapshot(db, e.getKey(), e.getValue()))
                .collect(Collectors.toList())));
    }

    private Query where(String field, Object value, IntPredicate test) {
        Query q = copy();
        q.filters.add(d -> {
            Integer r = compare(d.get(field), value);
            return r != null && test.test(r);
        });
        return q;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.order = order;
        q.limit = limit;
        return q;
    }

    // null when the two values are of kinds that don't compare.
    @SuppressWarnings("unchecked")
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return null;
    }
}
