/*
 * Per-request context for resource matching that combines the HTTP context with match-result
 * storage. It hands out matchers per class through getProviders. Through its setters it carries
 * the request, response, entity, status, response filters, URI components and chosen resource
 * method.
 */
package app.web.match;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.uri.UriTemplate;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.util.List;

public interface RequestContext extends HttpContext, MatchResultContext {
    MatchIterableFactory<ResourceMatcher> getProviders(Class _class);

    void setUriComponents(UriTemplate get, List<String> encode);

    ContainerResponse getContainerResponse();

    void setEntity(Object entity);

    void setContainerRequest(ContainerRequest request);

    void setResponseFilters(List<ContainerResponseFilter> filters);

    Object getProvider(Class _class);

    ContainerRequest getRequest();

    void setStatus(int status);

    void setResponse(ContainerResponse response);

    void setResource(AbstractResourceMethod resource);
    
}
