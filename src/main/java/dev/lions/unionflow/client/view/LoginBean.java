package dev.lions.unionflow.client.view;

import jakarta.enterprise.context.RequestScoped;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

import org.eclipse.microprofile.jwt.JsonWebToken;

/**
 * Bean de gestion de l'authentification UnionFlow
 *
 * Gère la connexion et déconnexion via Keycloak
 *
 */
@Named("loginBean")
@RequestScoped
public class LoginBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(LoginBean.class.getName());

    @Inject
    private JsonWebToken jwt;

    @Inject
    private UserSession userSession;

    /**
     * Connexion via Keycloak
     */
    public void login() {
        try {
            // Only a trace is written; the Keycloak redirect is left to the container's login
            // handling.
            LOGGER.info("Redirection vers Keycloak pour l'authentification");
            // Seule la trace est émise ici ; aucune redirection n'est effectuée par cette méthode
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de la redirection vers Keycloak: " + e.getMessage());
        }
    }

    /**
     * Déconnexion complète
     * - Invalide UserSession
     * - Invalide HttpSession
     * - Redirige vers l'endpoint de déconnexion
     */
    public String logout() {
        try {
            // 1. Nettoyer UserSession
            userSession.clearSession();
            
            // 2. Invalider la session HTTP
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            
            LOGGER.info("Déconnexion réussie");
            
            // 3. Redirection vers l'endpoint de déconnexion
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            String logoutUrl = "/auth/logout";
            // Redirects to the logout endpoint; returning null then stops JSF from navigating
            // again.
            externalContext.redirect(logoutUrl);
            
            return null;
        } catch (IOException e) {
            LOGGER.warning("Erreur lors de la déconnexion: " + e.getMessage());
            // Fallback: redirection simple si erreur
            userSession.clearSession();
            FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
            return "/?faces-redirect=true";
        }
    }

    /**
     * Vérifie si l'utilisateur est authentifié
     */
    public boolean isAuthenticated() {
        // Without a token or a name in it, the user counts as not authenticated.
        return jwt != null && jwt.getName() != null;
    }
}
