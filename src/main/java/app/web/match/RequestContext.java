package app.web.match;

import com.sun.jersey.api.core.f_2;
import com.sun.jersey.api.model.h_2;
import com.sun.jersey.api.uri.d_2;
import com.sun.jersey.spi.container.g_2;
import com.sun.jersey.spi.container.i_2;
import com.sun.jersey.spi.container.j_2;

import java.util.List;

public interface RequestContext extends f_2, MatchResultContext {
    MatchIterableFactory<ResourceMatcher> getProviders(Class _class);

    void setUriComponents(d_2 get, List<String> encode);

    i_2 getContainerResponse();

    void setEntity(Object entity);

    void setContainerRequest(g_2 request);

    void setResponseFilters(List<j_2> filters);

    Object getProvider(Class _class);

    g_2 getRequest();

    void setStatus(int status);

    void setResponse(i_2 response);

    void setResource(h_2 resource);
    
}
