/*
 * Produces an iterator of R results for a path and its match context.
 */
package app.web.match;

import java.util.Iterator;

public interface MatchIterableFactory<R> {
    
    Iterator<R> iterate(CharSequence path, MatchResultContext context);
    
}
