/*
 * Puts a value into a request only when it is non-null.
 */
package app.request;

public abstract class RequestUtil
{
	public static void putIfNotNull(ApiRequest<?> request, String key, Object value)
	{
		if (value != null) {
			request.put(key, value);
		}
	}
}
