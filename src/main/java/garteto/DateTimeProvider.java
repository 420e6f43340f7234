/*
 * Supplies a Joda-Time DateTime through a BaseProvider subtype with one method.
 */
package garteto;

import org.joda.time.DateTime;

public interface DateTimeProvider extends BaseProvider {
    DateTime getDateTime();
}
