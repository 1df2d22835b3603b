package dev.lions.unionflow.client.service;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import org.eclipse.microprofile.rest.client.ext.ResponseExceptionMapper;

/**
 * Traduit les réponses 401 de l'API en {@link UnauthorizedException} pour tous les clients REST
 * (enregistré globalement par @Provider).
 */
@Provider
public class RestClientExceptionMapper implements ResponseExceptionMapper<RuntimeException> {

  @Override
  public boolean handles(int status, MultivaluedMap<String, Object> headers) {
    // Only 401 is taken over. Every other status is left to the REST client's other mappers.
    return status == Response.Status.UNAUTHORIZED.getStatusCode();
  }

  @Override
  public RuntimeException toThrowable(Response response) {
    // The message is fixed. The response body and headers are not read.
    return new UnauthorizedException("Accès non autorisé (401)");
  }

  /** Levée quand l'API répond 401 */
  public static class UnauthorizedException extends RuntimeException {

    /**
     * Unchecked, so a 401 reaches callers without declared throws.
     */
    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
      super(message);
    }
  }
}
