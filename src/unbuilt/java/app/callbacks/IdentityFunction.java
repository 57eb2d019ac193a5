/*
 * Stateless, so one instance can be shared by all callers.
 */
package app.callbacks;

import com.yandex.div.internal.parser.JsonParser;

import kotlin.jvm.functions.Function1;

// Returns its argument unchanged.
public final class IdentityFunction implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        // Reading JsonParser.a makes sure JsonParser is initialized before the argument is
        // returned.
        com.yandex.div.internal.parser.a_2 jsonParserDefault = JsonParser.a;
        return obj;
    }
}
