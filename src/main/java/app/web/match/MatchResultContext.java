package app.web.match;

import com.sun.jersey.api.core.q_2;

import java.util.regex.MatchResult;

public interface MatchResultContext extends q_2 {

    void setMatchResult(MatchResult result);

    MatchResult getMatchResult();    
    
}
