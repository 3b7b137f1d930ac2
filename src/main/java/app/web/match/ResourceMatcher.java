/*
 * Tests a path, plus an upterPath argument, against a request context.
 */
package app.web.match;

public interface ResourceMatcher {

    boolean matches(CharSequence path, Object upterPath, RequestContext context);
    
}
