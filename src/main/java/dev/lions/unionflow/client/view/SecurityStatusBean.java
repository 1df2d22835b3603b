package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.security.JwtTokenManager;
import dev.lions.unionflow.client.security.TokenRefreshService;

import jakarta.enterprise.context.RequestScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;

/**
 * Bean pour afficher le statut de sécurité
 * Affiche l'état de la session et l'expiration du token
 */
@Named("securityStatusBean")
@RequestScoped
public class SecurityStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Inject
    private JwtTokenManager tokenManager;

    @Inject
    private TokenRefreshService tokenRefreshService;

    @Inject
    private UserSession userSession;

    /**
     * Icône de sécurité selon l'état de la session
     */
    public String getSecurityStatusIcon() {
        // Checking for missing or invalid tokens first keeps the expiry thresholds from being read
        // for a session that has ended.
        if (!userSession.isAuthenticated() || !tokenManager.hasValidTokens()) {
            return "pi-shield text-red-500";
        }

        long timeLeft = tokenManager.getTimeUntilExpiration();

        // The thresholds are in seconds: under 300 is critical and under 900 is a warning. These
        // three getters and the two boolean checks must keep the same limits.
        if (timeLeft < 300) { // Moins de 5 minutes
            return "pi-exclamation-triangle text-orange-500";
        } else if (timeLeft < 900) { // Moins de 15 minutes
            return "pi-clock text-yellow-500";
        } else {
            return "pi-shield text-green-500";
        }
    }

    /**
     * Message de statut de sécurité
     */
    public String getSecurityStatusMessage() {
        if (!userSession.isAuthenticated() || !tokenManager.hasValidTokens()) {
            return "Session expirée";
        }

        long timeLeft = tokenManager.getTimeUntilExpiration();
        // Integer division rounds down, so 299 seconds shows as "4 min" and anything under 60
        // seconds shows "0 min".
        long minutes = timeLeft / 60;

        if (timeLeft < 300) { // Moins de 5 minutes
            return "Session expire dans " + minutes + " min";
        } else if (timeLeft < 900) { // Moins de 15 minutes
            return "Session active (" + minutes + " min restantes)";
        } else {
            return "Session sécurisée";
        }
    }

    /**
     * Sévérité pour le badge
     */
    public String getSecurityStatusSeverity() {
        if (!userSession.isAuthenticated() || !tokenManager.hasValidTokens()) {
            return "danger";
        }

        long timeLeft = tokenManager.getTimeUntilExpiration();

        if (timeLeft < 300) { // Moins de 5 minutes
            return "warning";
        } else if (timeLeft < 900) { // Moins de 15 minutes
            return "info";
        } else {
            return "success";
        }
    }

    /**
     * Force le rafraîchissement du token
     */
    public void refreshTokenManually() {
        try {
            String sessionId = getSessionId();
            if (sessionId != null) {
                // Without a session ID no refresh is attempted. Any failure is swallowed, so the
                // user gets no feedback either way.
                tokenRefreshService.tryRefreshTokenNow(sessionId);
            }
        } catch (Exception e) {
            // Ignorer les erreurs
        }
    }

    /**
     * Récupère l'ID de session
     */
    private String getSessionId() {
        try {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            if (facesContext == null || facesContext.getExternalContext() == null) {
                return null;
            }
            // Passing false means no new session is created, so null is returned when there is
            // none.
            return facesContext.getExternalContext().getSessionId(false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Vérifie si le token expire bientôt
     */
    public boolean isTokenExpiringSoon() {
        // Unlike the status getters, this does not check authentication first, so the result
        // depends only on what the token manager reports.
        return tokenManager.getTimeUntilExpiration() < 900; // Moins de 15 minutes
    }

    /**
     * Vérifie si le token est critique
     */
    public boolean isTokenCritical() {
        return tokenManager.getTimeUntilExpiration() < 300; // Moins de 5 minutes
    }

    /**
     * Obtient le nombre de minutes avant expiration
     */
    public int getTokenExpirationMinutes() {
        return (int) (tokenManager.getTimeUntilExpiration() / 60);
    }
}
