/*
 * Stand-in for the host platform's query filter: a property (a dotted path may pass through
 * references), a comparison (=, !=, in, not in) and a value. A reference compares by its pk, and
 * values compare as text, so 1 and 1L match.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compareType;

    private final Object value;

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject dataEntity) {
        Object actual = dataEntity.get(property);
        String text = String.valueOf(actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual);
        switch (compareType) {
            case "=":
                return text.equals(String.valueOf(value));
            case "!=":
                return !text.equals(String.valueOf(value));
            case "in":
                return values().contains(text);
            case "not in":
                return !values().contains(text);
            default:
                throw new IllegalArgumentException("unsupported compare type: " + compareType);
        }
    }

    private Set<String> values() {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        return items.stream().map(String::valueOf).collect(Collectors.toSet());
    }
}
