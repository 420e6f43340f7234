/*
 * Unit tests for four plain helpers: a string interleaver, an entry's expiry check, a library
 * description that combines injected dependencies with a registry, and logical operators that
 * short-circuit. Each test builds its objects directly and checks the results with assertions. The
 * helper at the end makes fixed name and version dependencies for the description test.
 */
package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

public class PlainPiecesTest {

    @Test
    public void interleaveMixesAndRefusesLengths() {
        // Equal lengths alternate character by character, with the first string leading: a, x, b,
        // y, c, z.
        assertEquals("axbycz", StringInterleaver.interleave("abc", "xyz"));
        // The first string may be one character longer, and its last character ends the result:
        // "abc" and "xy" give a x b y c.
        assertEquals("axbyc", StringInterleaver.interleave("abc", "xy"));
        // The second string longer than the first is refused.
        assertThrows(IllegalArgumentException.class, () -> StringInterleaver.interleave("ab", "abc"));
        // A first string two characters longer is also refused, so only equal lengths or a first
        // string exactly one longer are accepted.
        assertThrows(IllegalArgumentException.class, () -> StringInterleaver.interleave("abcd", "xy"));
    }

    @Test
    public void entryExpiresOnlyAfterItsInstant() {
        ExpiringEntry entry = new ExpiringEntry(1000L, new Payload(), new EntryKey(), new EntryMeta(), 10, 5);
        assertFalse(entry.isExpiredAt(999L));
        // At exactly 1000 the entry is not yet expired; expiry starts strictly after that instant.
        assertFalse(entry.isExpiredAt(1000L));
        assertTrue(entry.isExpiredAt(1001L));
    }

    @Test
    public void descriptionAddsRegistryEntries() {
        ComponentRegistry registry = new ComponentRegistry();
        LinkedHashSet<Dependency> injected = new LinkedHashSet<>(List.of(dependency("core", "1.0"), dependency("maps", "2.1")));
        // The LinkedHashSet keeps insertion order, which fixes the order of the description:
        // "core/1.0" and then "maps/2.1".
        LibraryInfo info = new LibraryInfoImpl(injected, registry);
        assertEquals("core/1.0 maps/2.1", info.getDescription());
        // A dependency added to the registry after construction shows up in the next description,
        // after the injected ones.
        registry.getDependencies().add(dependency("auth", "3"));
        assertEquals("core/1.0 maps/2.1 auth/3", info.getDescription());
    }

    @Test
    public void logicalOperatorsShortCircuit() {
        Value yes = new BooleanValue(true);
        Value no = new BooleanValue(false);
        List<Value> seen = new ArrayList<>();
        // The evaluator records each operand it is asked for and returns it unchanged, so seen
        // traces which operands each operator touched.
        Evaluator evaluator = value -> {
            seen.add(value);
            return value;
        };
        // Over the five calls below, seen collects no (AND stops), yes and no, yes (OR stops), no
        // and no, and then yes for NOT, which makes seven entries.
        LogicalOperators operators = new LogicalOperators();

        // assertSame checks that the operand itself is returned, not an equal copy.
        assertSame(no, operators.evaluate("AND", evaluator, List.of(no, yes)));
        assertSame(no, operators.evaluate("AND", evaluator, List.of(yes, no)));
        assertSame(yes, operators.evaluate("OR", evaluator, List.of(yes, no)));
        // When no operand is truthy, OR returns the last operand it evaluated.
        assertSame(no, operators.evaluate("OR", evaluator, List.of(no, no)));
        assertFalse(operators.evaluate("NOT", evaluator, List.of(yes)).isTruthy());
        // The second operand is skipped by a falsy AND and a truthy OR.
        assertEquals(List.of(no, yes, no, yes, no, no, yes), seen);

        assertThrows(IllegalArgumentException.class, () -> operators.evaluate("XOR", evaluator, List.of(yes, no)));
        // NOT with two operands is refused, so the number of operands is checked as well as the
        // operator name.
        assertThrows(IllegalArgumentException.class, () -> operators.evaluate("NOT", evaluator, List.of(yes, no)));
    }

    /**
     * An anonymous Dependency with a fixed name and version, so the expected description strings
     * can be written out in full.
     */
    private static Dependency dependency(String name, String version) {
        return new Dependency() {
            @Override
            public String getLibraryName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }
}
