/*
 * Every ten minutes the Quarkus scheduler calls this service, which asks TokenRefreshService to
 * drop each session token whose expiration time has passed from its in-memory map.
 */
package dev.lions.unionflow.client.security;

import io.quarkus.scheduler.Scheduled;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.util.logging.Logger;

/**
 * Service de nettoyage automatique des tokens expirés
 * Exécuté périodiquement
 */
@ApplicationScoped
public class TokenCleanupService {

    private static final Logger LOGGER = Logger.getLogger(TokenCleanupService.class.getName());

    @Inject
    private TokenRefreshService tokenRefreshService;

    /**
     * Nettoie les tokens expirés toutes les 10 minutes
     */
    @Scheduled(every = "10m")
    public void cleanupExpiredTokens() {
        // Any exception from the cleanup is logged as a warning with its message only, not thrown
        // from the scheduled method; the next run retries.
        try {
            LOGGER.fine("Exécution du nettoyage des tokens expirés");
            tokenRefreshService.cleanupExpiredTokens();
            LOGGER.fine("Nettoyage des tokens terminé");
        } catch (Exception e) {
            LOGGER.warning("Erreur lors du nettoyage des tokens: " + e.getMessage());
        }
    }
}
