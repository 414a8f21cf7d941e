/*
 * Passes the API key and gen value unchanged to RequestParams and adds nothing else.
 */
package unnamed;

public final class ServiceConfig extends RequestParams {
  public ServiceConfig(String apiKey, String gen) {
    super(apiKey, gen);
  }
}
