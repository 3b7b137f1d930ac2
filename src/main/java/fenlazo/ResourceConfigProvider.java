/*
 * Supplies Jersey with its web application: each createWebApplication call builds a fresh
 * WebApplicationImpl and keeps no state between calls.
 */
package fenlazo;

import com.sun.jersey.api.container.ContainerException;
import com.sun.jersey.server.impl.application.WebApplicationImpl;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.WebApplicationProvider;

public class ResourceConfigProvider implements WebApplicationProvider
{

	@Override
	public WebApplication createWebApplication() throws ContainerException
    {
	    return new WebApplicationImpl();
    }

}
