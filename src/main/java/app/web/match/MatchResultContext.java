/*
 * Traceable context holding a regex MatchResult through a setter and a getter.
 */
package app.web.match;

import com.sun.jersey.api.core.Traceable;

import java.util.regex.MatchResult;

public interface MatchResultContext extends Traceable {

    void setMatchResult(MatchResult result);

    MatchResult getMatchResult();    
    
}
