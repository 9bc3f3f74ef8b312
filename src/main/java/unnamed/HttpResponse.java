package unnamed;

/**
 * What a RequestClient call returns: a handle on the request that was made.
 */
public interface HttpResponse
{
}
