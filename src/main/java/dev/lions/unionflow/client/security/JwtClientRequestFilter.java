package dev.lions.unionflow.client.security;

import jakarta.annotation.Priority;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Filtre JAX-RS pour ajouter automatiquement le token JWT aux requêtes REST Intercepte toutes les
 * requêtes sortantes et ajoute le header Authorization
 */
@Provider
@ApplicationScoped
@Priority(Priorities.AUTHENTICATION)
public class JwtClientRequestFilter implements ClientRequestFilter {

  private static final Logger LOGGER =
      Logger.getLogger(JwtClientRequestFilter.class.getName());

  @Inject private JwtTokenManager tokenManager;

  @Override
  public void filter(ClientRequestContext requestContext) throws IOException {

    // Vérifier si le TokenManager est disponible
    if (tokenManager == null) {
      LOGGER.fine("JwtTokenManager non disponible, requête sans authentification");
      return;
    }

    // Ajouter le header Authorization si un token est disponible
    try {
      // Errors while building the header are logged and swallowed, so the request goes out without
      // Authorization rather than failing.
      String authHeader = tokenManager.getAuthorizationHeader();

      // Login, register, refresh and public paths never get the token, even when one is held.
      if (authHeader != null && !isAuthEndpoint(requestContext.getUri().getPath())) {
        requestContext.getHeaders().add("Authorization", authHeader);
        LOGGER.fine("JWT token ajouté à la requête: " + requestContext.getUri());
      }

    } catch (Exception e) {
      LOGGER.warning("Erreur lors de l'ajout du token JWT: " + e.getMessage());
    }
  }

  /** Vérifie si l'endpoint est un endpoint d'authentification qui ne nécessite pas de token */
  private boolean isAuthEndpoint(String path) {
    // A null path is not treated as an auth endpoint, so the token is still added.
    if (path == null) {
      return false;
    }

    // Endpoints qui ne nécessitent pas d'authentification
    return path.contains("/auth/login")
        || path.contains("/auth/register")
        || path.contains("/auth/refresh")
        || path.contains("/public/");
  }
}
