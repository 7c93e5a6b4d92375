// Stand-in for Realm Java (io.realm), which ships only Android native libraries that cannot load
// on the desktop JVM under Robolectric. Conditions on a model's fields by name (read by
// reflection) are ANDed; not() negates the next condition. sort and limit apply in the order they
// are called. Numbers compare by value whatever their boxed type, null sorts first in ascending
// order and strings sort by collation, as Realm sorts Latin text.
package io.realm;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E extends RealmObject> {

    private static final Collator sCollator = Collator.getInstance(Locale.ROOT);

    private final RealmStore mStore;
    private final Class<E> mClass;
    private final List<Predicate<E>> mConditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> mDescriptors = new ArrayList<>();
    private boolean mNot;

    RealmQuery(RealmStore store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    /**
     * Only the field's existence is checked when the condition is built. Realm Java also rejects a
     * value whose type does not fit the field. Here such a condition either matches nothing
     * through same(), or throws ClassCastException from compare or contains, and only once findAll
     * runs.
     */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        RealmStore.field(mClass, fieldName);
        Predicate<E> condition = object -> test.test(RealmStore.get(object, fieldName));
        mConditions.add(mNot ? condition.negate() : condition);
        mNot = false;
        return this;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof String && b instanceof String) {
            return sCollator.compare((String) a, (String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    public RealmQuery<E> not() {
        mNot = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    /** Case-sensitive substring match. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    /** An empty array matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(mClass, fieldName);
        int sign = sortOrder == Sort.ASCENDING ? 1 : -1;
        mDescriptors.add(list -> {
            list.sort((a, b) -> sign * compare(RealmStore.get(a, fieldName), RealmStore.get(b, fieldName)));
            return list;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        mDescriptors.add(list -> list.size() > limit ? new ArrayList<>(list.subList(0, (int) limit)) : list);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E object : mStore.all(mClass)) {
            if (mConditions.stream().allMatch(c -> c.test(object))) {
                result.add(object);
            }
        }
        for (UnaryOperator<List<E>> descriptor : mDescriptors) {
            result = descriptor.apply(result);
        }
        return new RealmResults<>(mStore, result);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
