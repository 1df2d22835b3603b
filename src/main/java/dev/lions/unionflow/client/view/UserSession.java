/*
 * Builds the connected user's profile lazily from the injected security identity and keeps it for
 * the session. Every getter goes through the synchronized charger method. charger fills
 * currentUser once from the principal, the roles and the JWT claims. It then hands the current
 * access token to JwtTokenManager whenever that token differs from the one last recorded. Account
 * type and admin checks are derived from the roles.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.auth.LoginResponse;
import dev.lions.unionflow.client.security.JwtTokenManager;

import io.quarkus.oidc.AccessTokenCredential;
import io.quarkus.security.identity.SecurityIdentity;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.jwt.JsonWebToken;

/**
 * Session de l'utilisateur connecté, remplie depuis l'identité OIDC (sujet, rôles, e-mail, entité)
 * au premier accès. Les tokens sont transmis à JwtTokenManager pour les appels à l'API.
 */
@Named("userSession")
@SessionScoped
public class UserSession implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(UserSession.class.getName());

  /**
   * Not serialized with the session. charger treats a null identity like an anonymous one and
   * builds nothing.
   */
  @Inject transient SecurityIdentity identity;

  @Inject JwtTokenManager tokenManager;

  private LoginResponse.UserInfo currentUser;
  /** Dernier access token de l'identité transmis à JwtTokenManager */
  private String tokenTransmis;

  private synchronized LoginResponse.UserInfo charger() {
    // Runs only once per session, and only for a non-anonymous identity. Later calls reuse
    // currentUser.
    if (currentUser == null && identity != null && !identity.isAnonymous()) {
      LoginResponse.UserInfo user = new LoginResponse.UserInfo();
      user.setUsername(identity.getPrincipal().getName());
      user.setRoles(new ArrayList<>(identity.getRoles()));
      user.setTypeCompte(typeCompteDepuisRoles(user.getRoles()));
      // Id, e-mail and names come only from a JWT principal. With any other principal, the user
      // keeps just username, roles and account type.
      if (identity.getPrincipal() instanceof JsonWebToken jwt) {
        if (jwt.getSubject() != null) {
          try {
            user.setId(UUID.fromString(jwt.getSubject()));
          } catch (IllegalArgumentException e) {
            LOGGER.warning("Sujet non UUID: " + jwt.getSubject());
          }
        }
        user.setEmail(jwt.getClaim("email"));
        user.setPrenom(jwt.getClaim("given_name"));
        user.setNom(jwt.getClaim("family_name"));
        if (jwt.getClaim("entite") instanceof JsonObject e) {
          LoginResponse.EntiteInfo entite = new LoginResponse.EntiteInfo();
          // Unlike the other entity fields, id is read with no default. An entite claim with no
          // id, or with a non-UUID one, throws here.
          entite.setId(UUID.fromString(e.getString("id")));
          entite.setNom(e.getString("nom", null));
          entite.setType(e.getString("type", null));
          entite.setPays(e.getString("pays", null));
          entite.setVille(e.getString("ville", null));
          user.setEntite(entite);
        }
      }
      currentUser = user;
      LOGGER.info("Session ouverte pour " + user.getUsername() + " (" + user.getTypeCompte() + ")");
    }
    // JwtTokenManager enregistre les tokens sous l'id de session JSF : ils sont transmis à nouveau
    // tant qu'aucune requête JSF ne l'a fait, et quand la session OIDC a renouvelé les siens
    if (currentUser != null) {
      AccessTokenCredential access = identity.getCredential(AccessTokenCredential.class);
      if (access != null && !access.getToken().equals(tokenTransmis)) {
        tokenTransmis = FacesContext.getCurrentInstance() != null ? access.getToken() : null;
        Long expiresIn = 0L;
        if (identity.getPrincipal() instanceof JsonWebToken jwt && jwt.getExpirationTime() > 0) {
          // Seconds left before the exp claim: exp 10,000 with a clock of 6,400,000 ms gives
          // 3,600. Without a JWT or an exp, 0 is passed, so LoginResponse dates the expiry at the
          // current moment.
          expiresIn = jwt.getExpirationTime() - System.currentTimeMillis() / 1000;
        }
        tokenManager.setTokens(
            new LoginResponse(
                access.getToken(),
                access.getRefreshToken() != null ? access.getRefreshToken().getToken() : null,
                expiresIn,
                currentUser));
      }
    }
    return currentUser;
  }

  /** SUPER_ADMIN, puis ADMIN_ENTITE, puis MEMBRE ; null si aucun de ces rôles */
  static String typeCompteDepuisRoles(List<String> roles) {
    // The list order sets priority: roles holding both ADMIN_ENTITE and MEMBRE give ADMIN_ENTITE.
    for (String type : List.of("SUPER_ADMIN", "ADMIN_ENTITE", "MEMBRE")) {
      if (roles.contains(type)) {
        return type;
      }
    }
    return null;
  }

  public boolean isAuthenticated() {
    return charger() != null;
  }

  public LoginResponse.UserInfo getCurrentUser() {
    return charger();
  }

  public String getUsername() {
    return charger() != null ? currentUser.getUsername() : null;
  }

  public List<String> getRoles() {
    return charger() != null ? currentUser.getRoles() : null;
  }

  public String getTypeCompte() {
    return charger() != null ? currentUser.getTypeCompte() : null;
  }

  /** Rôle principal (le type de compte) */
  public String getRole() {
    return getTypeCompte();
  }

  public boolean isSuperAdmin() {
    return "SUPER_ADMIN".equals(getTypeCompte());
  }

  /** Administrateur d'entité, ou super administrateur (rôle ADMIN) */
  public boolean isAdmin() {
    List<String> roles = getRoles();
    // Reads the raw roles, not the account type. A SUPER_ADMIN counts here only if its roles also
    // include ADMIN_ENTITE or ADMIN.
    return roles != null && (roles.contains("ADMIN_ENTITE") || roles.contains("ADMIN"));
  }

  public boolean isMembre() {
    return "MEMBRE".equals(getTypeCompte());
  }

  public void clearSession() {
    if (tokenManager != null) {
      // The identity is left as it is, so the next getter call rebuilds the user and hands the
      // token over again.
      tokenManager.clearTokens();
    }
    currentUser = null;
    tokenTransmis = null;
  }
}
