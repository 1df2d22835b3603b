package dev.lions.unionflow.client.security;

import dev.lions.unionflow.client.dto.auth.LoginResponse;
import dev.lions.unionflow.client.service.AuthenticationService;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Service de rafraîchissement des tokens par session
 */
@ApplicationScoped
public class TokenRefreshService {

    private static final Logger LOGGER = Logger.getLogger(TokenRefreshService.class.getName());

    @Inject
    private AuthenticationService authService;

    @Inject
    private JwtTokenManager tokenManager;

    /** Map pour stocker les tokens actifs par session */
    private final Map<String, TokenInfo> activeTokens = new ConcurrentHashMap<>();

    /**
     * Classe pour stocker les informations de token
     */
    private static class TokenInfo {
        String accessToken;
        String refreshToken;
        long expirationTime;
        String sessionId;

        TokenInfo(String accessToken, String refreshToken, long expirationTime, String sessionId) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expirationTime = expirationTime;
            this.sessionId = sessionId;
        }

        /** Vérifie si le token doit être rafraîchi (5 minutes avant expiration) */
        boolean needsRefresh() {
            long timeUntilExpiration = expirationTime - System.currentTimeMillis();
            // 300000 ms = 5 min; a token expiring in 4 min is refreshed, one already expired also
            // qualifies since the difference is negative.
            return timeUntilExpiration < 300000L; // 5 minutes en millisecondes
        }

        /** Vérifie si le token a expiré */
        boolean isExpired() {
            return System.currentTimeMillis() > expirationTime;
        }
    }

    /**
     * Enregistre un token pour le rafraîchissement automatique
     * 
     * @param sessionId       identifiant de session
     * @param accessToken     token d'accès
     * @param refreshToken    token de rafraîchissement
     * @param expiresIn       durée de validité en secondes
     */
    public void registerToken(String sessionId, String accessToken, String refreshToken, long expiresIn) {
        if (sessionId != null && accessToken != null) {
            // expiresIn is in seconds, stored as an absolute epoch millis; e.g. 3600 gives now +
            // 3600000. Null session or access token is ignored silently.
            long expirationTime = System.currentTimeMillis() + (expiresIn * 1000L);
            activeTokens.put(sessionId, new TokenInfo(accessToken, refreshToken, expirationTime, sessionId));
            LOGGER.info("Token enregistré pour la session: " + sessionId);
        }
    }

    /**
     * Supprime un token de la gestion automatique
     * 
     * @param sessionId identifiant de session
     */
    public void removeToken(String sessionId) {
        if (sessionId != null) {
            activeTokens.remove(sessionId);
            LOGGER.info("Token supprimé pour la session: " + sessionId);
        }
    }

    /**
     * Vérifie le token d'une session et le rafraîchit si nécessaire
     * 
     * @param sessionId identifiant de session
     */
    public void checkAndRefreshTokens(String sessionId) {
        try {
            TokenInfo tokenInfo = activeTokens.get(sessionId);
            // Refresh is only attempted inside the five-minute window and only when a refresh
            // token was stored; otherwise the call does nothing.
            if (tokenInfo != null && tokenInfo.needsRefresh() && tokenInfo.refreshToken != null) {
                LOGGER.info("Rafraîchissement du token JWT nécessaire pour session: " + sessionId);

                // If the server returns no new refresh token, the re-registered entry has none and
                // later refreshes are skipped.
                LoginResponse refreshedResponse = authService.refreshToken(tokenInfo.refreshToken);

                if (refreshedResponse != null) {
                    // Mettre à jour le token avec les nouvelles informations
                    registerToken(
                            sessionId,
                            refreshedResponse.getAccessToken(),
                            refreshedResponse.getRefreshToken(),
                            refreshedResponse.getExpiresIn()
                    );
                    LOGGER.info("Token JWT rafraîchi avec succès pour session: " + sessionId);
                } else {
                    LOGGER.warning("Échec du rafraîchissement du token JWT pour session: " + sessionId);
                    // A failed or throwing refresh drops the session's entry, after which
                    // isTokenExpired reports true and getAccessToken returns null.
                    handleTokenRefreshFailure(sessionId);
                }
            }
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du rafraîchissement du token: " + e.getMessage());
            handleTokenRefreshFailure(sessionId);
        }
    }

    /**
     * Force le rafraîchissement d'un token spécifique
     * 
     * @param sessionId identifiant de session
     * @return true si le rafraîchissement a réussi
     */
    public boolean tryRefreshTokenNow(String sessionId) {
        try {
            TokenInfo tokenInfo = activeTokens.get(sessionId);
            // Unlike the automatic check, this refreshes regardless of remaining time and does not
            // remove the entry on failure.
            if (tokenInfo == null || tokenInfo.refreshToken == null) {
                return false;
            }

            LoginResponse refreshedResponse = authService.refreshToken(tokenInfo.refreshToken);
            if (refreshedResponse != null) {
                // JwtTokenManager le réenregistre ici et le donne aux appels à l'API
                tokenManager.setTokens(refreshedResponse);
                LOGGER.info("Token rafraîchi manuellement avec succès pour session: " + sessionId);
                return true;
            }
        } catch (Exception e) {
            LOGGER.warning("Échec du rafraîchissement manuel du token: " + e.getMessage());
        }
        return false;
    }

    /**
     * Gère l'échec du rafraîchissement du token
     * 
     * @param sessionId identifiant de session
     */
    private void handleTokenRefreshFailure(String sessionId) {
        // Supprimer le token de la gestion automatique
        removeToken(sessionId);

        LOGGER.info("Session expirée - token supprimé pour: " + sessionId);
    }

    /**
     * Vérifie si le token d'une session est absent ou expiré
     * 
     * @param sessionId identifiant de session
     * @return true si le token n'existe pas ou est expiré
     */
    public boolean isTokenExpired(String sessionId) {
        TokenInfo tokenInfo = activeTokens.get(sessionId);
        return tokenInfo == null || tokenInfo.isExpired();
    }

    /**
     * Obtient le temps restant avant expiration du token
     * 
     * @param sessionId identifiant de session
     * @return temps en secondes avant expiration
     */
    public long getTimeUntilExpiration(String sessionId) {
        TokenInfo tokenInfo = activeTokens.get(sessionId);
        if (tokenInfo != null) {
            long timeLeft = tokenInfo.expirationTime - System.currentTimeMillis();
            // Integer division truncates to whole seconds, and past expiry clamps to 0, same as an
            // unknown session.
            return Math.max(0L, timeLeft / 1000L);
        }
        return 0L;
    }

    /**
     * Obtient le token d'accès pour une session
     * 
     * @param sessionId identifiant de session
     * @return token d'accès ou null si non trouvé
     */
    public String getAccessToken(String sessionId) {
        TokenInfo tokenInfo = activeTokens.get(sessionId);
        return tokenInfo != null ? tokenInfo.accessToken : null;
    }

    /**
     * Nettoie les tokens expirés de la mémoire
     * Appelée périodiquement
     */
    public void cleanupExpiredTokens() {
        // removeIf on the concurrent map's entry set removes matching entries in place while other
        // threads keep reading and writing.
        activeTokens.entrySet().removeIf(entry -> {
            boolean expired = entry.getValue().isExpired();
            if (expired) {
                LOGGER.info("Suppression du token expiré pour session: " + entry.getKey());
            }
            return expired;
        });
    }
}
