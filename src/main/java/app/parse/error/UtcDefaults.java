package app.parse.error;

import java.util.TimeZone;

public abstract class UtcDefaults<T> {

    // looks up the UTC time zone when the class is initialised
    static {
        // The result is not kept; the lookup only runs once, when the class is initialised.
        TimeZone.getTimeZone("UTC");
    }
}
