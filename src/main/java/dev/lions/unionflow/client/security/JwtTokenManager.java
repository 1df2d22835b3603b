package dev.lions.unionflow.client.security;

import dev.lions.unionflow.client.dto.auth.LoginResponse;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.logging.Logger;

/**
 * Gestionnaire de tokens JWT côté client Stocke et gère les tokens JWT dans la session utilisateur
 */
@Named("jwtTokenManager")
@SessionScoped
public class JwtTokenManager implements Serializable {

  private static final Logger LOGGER =
      Logger.getLogger(JwtTokenManager.class.getName());

  @Inject private TokenRefreshService tokenRefreshService;

  private String accessToken;
  private String refreshToken;
  private LocalDateTime expirationDate;
  /**
   * tokenType defaults to "Bearer" but is overwritten by every setTokens call, including with
   * null.
   */
  private String tokenType = "Bearer";

  /**
   * Stocke les tokens JWT dans la session et les enregistre dans le service de refresh si une
   * session HTTP existe
   *
   * @param loginResponse La réponse de login contenant les tokens
   */
  public void setTokens(LoginResponse loginResponse) {
    this.accessToken = loginResponse.getAccessToken();
    this.refreshToken = loginResponse.getRefreshToken();
    this.expirationDate = loginResponse.getExpirationDate();
    this.tokenType = loginResponse.getTokenType();

    // Enregistrer les tokens dans le service de refresh
    String sessionId = getSessionId();
    if (sessionId != null) {
      tokenRefreshService.registerToken(
          sessionId, accessToken, refreshToken, loginResponse.getExpiresIn());
    }

    LOGGER.info(
        "Tokens JWT mis à jour. Expiration: " + expirationDate);
  }

  /**
   * Récupère l'access token JWT
   *
   * @return L'access token ou null si non disponible
   */
  public String getAccessToken() {
    return accessToken;
  }

  /**
   * Récupère le refresh token JWT
   *
   * @return Le refresh token ou null si non disponible
   */
  public String getRefreshToken() {
    return refreshToken;
  }

  /**
   * Construit le header Authorization complet
   *
   * @return Le header Authorization ou null si pas de token
   */
  public String getAuthorizationHeader() {
    if (accessToken != null) {
      // Produces e.g. "Bearer abc123" from type "Bearer" and token "abc123".
      return tokenType + " " + accessToken;
    }
    return null;
  }

  /**
   * Vérifie si les tokens sont encore valides Compare l'heure actuelle avec la date d'expiration
   *
   * @return true si les tokens sont valides
   */
  public boolean isTokenValid() {
    if (accessToken == null || expirationDate == null) {
      return false;
    }

    // Ajouter une marge de sécurité de 30 secondes
    LocalDateTime expirationWithBuffer = expirationDate.minusSeconds(30);
    return LocalDateTime.now().isBefore(expirationWithBuffer);
  }

  /**
   * Vérifie si un refresh est nécessaire Déclenche le refresh si moins de 5 minutes avant
   * l'expiration
   *
   * @return true si un refresh est nécessaire
   */
  public boolean needsRefresh() {
    if (accessToken == null || expirationDate == null) {
      return false;
    }

    // Refresh is due five minutes ahead: expiry 12:00 gives threshold 11:55, so at 11:56 this
    // returns true.
    LocalDateTime refreshThreshold = expirationDate.minusMinutes(5);
    return LocalDateTime.now().isAfter(refreshThreshold);
  }

  /**
   * Calcule le temps restant avant expiration
   *
   * @return duration en secondes, 0 si expiré
   */
  public long getTimeUntilExpiration() {
    if (expirationDate == null) {
      return 0;
    }

    LocalDateTime now = LocalDateTime.now();
    if (now.isAfter(expirationDate)) {
      return 0;
    }

    // Whole seconds only, fraction dropped; e.g. 90.7 s remaining returns 90.
    return Duration.between(now, expirationDate).getSeconds();
  }

  /**
   * Supprime tous les tokens (déconnexion) Efface aussi l'enregistrement côté service de refresh
   */
  public void clearTokens() {
    this.accessToken = null;
    this.refreshToken = null;
    // tokenType is left unchanged on clear and reused by the next login unless overwritten.
    this.expirationDate = null;

    // Supprimer l'enregistrement du service de refresh
    String sessionId = getSessionId();
    if (sessionId != null) {
      tokenRefreshService.removeToken(sessionId);
    }

    LOGGER.info("Tokens JWT supprimés");
  }

  /**
   * Obtient l'ID de session JSF pour l'enregistrement des tokens Récupère l'ID de la session HTTP
   * JSF actuelle
   */
  private String getSessionId() {
    try {
      FacesContext facesContext = FacesContext.getCurrentInstance();
      if (facesContext == null || facesContext.getExternalContext() == null) {
        return null;
      }

      // false keeps the lookup from creating a new session just to read its id.
      return facesContext.getExternalContext().getSessionId(false);
    } catch (Exception e) {
      LOGGER.fine("Impossible de récupérer l'ID de session: " + e.getMessage());
      return null;
    }
  }

  /**
   * Vérifie si l'utilisateur a des tokens valides
   *
   * @return true si l'utilisateur est authentifié avec des tokens valides
   */
  public boolean hasValidTokens() {
    // Requires a refresh token too, so a session holding only an access token reports no valid
    // tokens.
    return accessToken != null && refreshToken != null && isTokenValid();
  }

  // Getters pour les informations
  public LocalDateTime getExpirationDate() {
    return expirationDate;
  }

  public String getTokenType() {
    return tokenType;
  }
}
