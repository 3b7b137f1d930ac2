package fenlazo;

import com.sun.jersey.server.impl.application.g_2;
import com.sun.jersey.spi.container.b0_2;
import com.sun.jersey.spi.container.y_2;

import errors.CreationException;

public class ResourceConfigProvider implements b0_2
{

	@Override
	public y_2 a() throws CreationException
    {
	    // Each call returns a new instance; nothing is cached between calls.
	    return new g_2();
    }

}
