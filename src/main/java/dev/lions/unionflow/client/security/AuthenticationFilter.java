/*
 * Servlet filter on the secure, admin, super-admin and member page trees that decides access from
 * the injected UserSession. Unauthenticated requests continue down the chain unchanged.
 * Authenticated requests have their URI matched against path segments in a fixed order:
 * super-admin, then admin, then member, then secure. A failed check sends a redirect to the
 * access-denied page and stops the chain.
 */
package dev.lions.unionflow.client.security;

import dev.lions.unionflow.client.view.UserSession;

import jakarta.inject.Inject;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Filtre d'authentification pour UnionFlow Client Surveille les accès aux pages sécurisées et gère
 * les redirections d'authentification
 */
@WebFilter(
    urlPatterns = {
      "/pages/secure/*",
      "/pages/admin/*",
      "/pages/super-admin/*",
      "/pages/membre/*"
    })
public class AuthenticationFilter implements Filter {

  private static final Logger LOGGER =
      Logger.getLogger(AuthenticationFilter.class.getName());

  // Can be null; isAuthenticated and hasRequiredPermissions both check for null before calling it.
  @Inject private UserSession userSession;

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    HttpServletRequest httpRequest = (HttpServletRequest) request;
    HttpServletResponse httpResponse = (HttpServletResponse) response;

    String requestURI = httpRequest.getRequestURI();

    // Avec Quarkus OIDC, la session de sécurité est gérée par 'userSession'
    // On vérifie si l'utilisateur est authentifié via le bean de session
    if (!isAuthenticated()) {
      LOGGER.fine("Requête non authentifiée sur " + requestURI + ", délégation à Quarkus OIDC.");
      // Unauthenticated requests pass even for admin pages, because permission checks below run
      // only once a session reports authenticated.
      chain.doFilter(request, response);
      return;
    }

    // Vérifier les permissions si authentifié
    if (!hasRequiredPermissions(requestURI)) {
      LOGGER.warning(
          "Permissions insuffisantes pour: "
              + requestURI
              + " (Utilisateur: "
              + (userSession != null ? userSession.getUsername() : "null")
              + ", Type: "
              + (userSession != null ? userSession.getTypeCompte() : "null")
              + ", Rôles: "
              + (userSession != null && userSession.getRoles() != null
                  ? userSession.getRoles()
                  : "null")
              + ")");

      // Rediriger vers la page d'accès refusé
      httpResponse.sendRedirect(
          httpRequest.getContextPath() + "/pages/secure/access-denied.xhtml");
      // Returning here keeps the chain from running after the redirect has been sent.
      return;
    }

    // Continuer la chaîne de filtres
    chain.doFilter(request, response);
  }

  /** Vérifie si l'utilisateur est authentifié */
  private boolean isAuthenticated() {
    // Déléguer la vérification à UserSession
    if (userSession != null && userSession.isAuthenticated()) {
      return true;
    }
    // Reached when userSession is null or when it reports not authenticated.
    return false;
  }

  /** Vérifie si l'utilisateur a les permissions requises pour l'URL demandée */
  private boolean hasRequiredPermissions(String requestURI) {
    // IMPORTANT: S'assurer que userSession n'est pas null avant d'appeler ses méthodes
    if (userSession == null) {
      LOGGER.warning(
          "UserSession est null lors de la vérification des permissions pour: " + requestURI);
      // A missing session denies access, which leads to the access-denied redirect.
      return false;
    }

    // contains rather than startsWith lets the context path precede the segment, e.g.
    // "/app/pages/super-admin/x.xhtml" is granted only when isSuperAdmin is true.
    if (requestURI.contains("/pages/super-admin/")) {
      boolean isSuperAdmin = userSession.isSuperAdmin();
      LOGGER.fine(
          "Vérification SUPER_ADMIN pour "
              + requestURI
              + ": "
              + isSuperAdmin
              + " (Type: "
              + userSession.getTypeCompte()
              + ", Rôles: "
              + userSession.getRoles()
              + ")");
      return isSuperAdmin;
    }
    if (requestURI.contains("/pages/admin/")) {
      boolean isAdmin = userSession.isAdmin();
      LOGGER.fine(
          "Vérification ADMIN pour "
              + requestURI
              + ": "
              + isAdmin
              + " (Type: "
              + userSession.getTypeCompte()
              + ", Rôles: "
              + userSession.getRoles()
              + ")");
      return isAdmin;
    }
    // Member pages require isMembre; an admin who is not also a member is refused here.
    if (requestURI.contains("/pages/membre/")) {
      boolean isMembre = userSession.isMembre();
      LOGGER.fine(
          "Vérification MEMBRE pour "
              + requestURI
              + ": "
              + isMembre
              + " (Type: "
              + userSession.getTypeCompte()
              + ", Rôles: "
              + userSession.getRoles()
              + ")");
      return isMembre;
    }
    // General secure pages need nothing beyond authentication.
    if (requestURI.contains("/pages/secure/")) {
      LOGGER.fine("Accès autorisé à la page sécurisée générale: " + requestURI);
      return true;
    }

    LOGGER.warning("URI non reconnue dans hasRequiredPermissions: " + requestURI);
    return false;
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    LOGGER.info("Filtre d'authentification initialisé");
  }

  @Override
  public void destroy() {
    LOGGER.info("Filtre d'authentification détruit");
  }
}
