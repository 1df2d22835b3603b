package dev.lions.unionflow.client.security;

import dev.lions.unionflow.client.view.UserSession;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.List;

/**
 * Bean utilitaire pour vérifier les permissions et le contrôle d'accès basé sur les rôles
 */
@Named("permissionChecker")
@RequestScoped
public class PermissionChecker implements Serializable {

    private static final long serialVersionUID = 1L;

    @Inject
    private UserSession userSession;

    /**
     * Vérifie si l'utilisateur a un rôle spécifique
     */
    public boolean hasRole(String role) {
        // Missing or unauthenticated session denies every role, so all canX/showX checks built on
        // this return false for guests.
        if (userSession == null || !userSession.isAuthenticated()) {
            return false;
        }

        // Matched against every role of the user (the super administrator holds SUPER_ADMIN and
        // ADMIN); a session without roles yields false.
        List<String> userRoles = userSession.getRoles();
        return userRoles != null && userRoles.contains(role);
    }

    /**
     * Vérifie si l'utilisateur a au moins un des rôles spécifiés
     */
    public boolean hasAnyRole(String... roles) {
        if (userSession == null || !userSession.isAuthenticated()) {
            return false;
        }

        List<String> userRoles = userSession.getRoles();

        // Exact, case-sensitive match against each role of the user; no hierarchy, so a user with
        // SUPER_ADMIN alone does not pass checks listing only ADMIN.
        for (String role : roles) {
            if (userRoles != null && userRoles.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vérifie si l'utilisateur peut gérer les membres
     */
    public boolean canManageMembers() {
        // Member management and member validation currently grant the same roles; change both if
        // one should diverge.
        return hasAnyRole("ADMIN", "GESTIONNAIRE_MEMBRE");
    }

    /**
     * Vérifie si l'utilisateur peut valider les membres
     */
    public boolean canValidateMembers() {
        return hasAnyRole("ADMIN", "GESTIONNAIRE_MEMBRE");
    }

    /**
     * Vérifie si l'utilisateur peut gérer les finances
     */
    public boolean canManageFinances() {
        return hasAnyRole("ADMIN", "TRESORIER", "GESTIONNAIRE_FINANCE");
    }

    /**
     * Vérifie si l'utilisateur peut gérer les événements
     */
    public boolean canManageEvents() {
        return hasAnyRole("ADMIN", "GESTIONNAIRE_EVENEMENT");
    }

    /**
     * Vérifie si l'utilisateur peut gérer les aides
     */
    public boolean canManageAides() {
        return hasAnyRole("ADMIN", "GESTIONNAIRE_AIDE");
    }

    /**
     * Vérifie si l'utilisateur peut accéder aux rapports
     */
    public boolean canViewReports() {
        // Reports include TRESORIER but not GESTIONNAIRE_FINANCE, unlike the finance checks above.
        return hasAnyRole("ADMIN", "GESTIONNAIRE_MEMBRE", "TRESORIER");
    }

    /**
     * Vérifie si l'utilisateur peut gérer l'abonnement
     */
    public boolean canManageSubscription() {
        return hasRole("ADMIN");
    }

    /**
     * Vérifie si l'utilisateur peut accéder aux paramètres d'organisation
     */
    public boolean canManageOrganization() {
        return hasRole("ADMIN");
    }

    /**
     * Vérifie si l'utilisateur peut accéder aux fonctionnalités de super administration
     */
    public boolean canAccessSuperAdmin() {
        return hasRole("SUPER_ADMIN");
    }

    // ===== CONTRÔLE D'ACCÈS AUX FONCTIONNALITÉS =====

    /**
     * Vérifie si une fonctionnalité est activée pour l'utilisateur courant
     */
    public boolean isFeatureEnabled(String feature) {
        // Keys are lower-cased before matching, so callers may pass any case; a null feature
        // throws NullPointerException. Unknown keys, including "notifications_email", fall to
        // default and return false.
        switch (feature.toLowerCase()) {
            case "gestion_membres":
                return true; // Toujours activé
            case "gestion_cotisations":
                return true; // Toujours activé
            case "support_prioritaire":
                return hasAnyRole("ADMIN", "SUPER_ADMIN");
            case "integration_paiement":
                return hasAnyRole("ADMIN", "TRESORIER");
            case "rapports_avances":
                return hasAnyRole("ADMIN", "SUPER_ADMIN");
            case "gestion_evenements":
                // Negated check: an unauthenticated user is not "MEMBER", so this returns true for
                // guests; the role test in callers is what denies them.
                return !hasRole("MEMBER"); // Tous sauf les simples membres
            case "gestion_aides":
                return hasAnyRole("ADMIN", "GESTIONNAIRE_AIDE");
            case "gestion_documents":
                return hasAnyRole("ADMIN", "GESTIONNAIRE_MEMBRE");
            case "notifications_sms":
                return hasAnyRole("ADMIN", "SUPER_ADMIN");
            case "personnalisation_avancee":
                return hasRole("SUPER_ADMIN");
            default:
                return false;
        }
    }

    // ===== CONTRÔLE D'ACCÈS AUX SECTIONS DE L'INTERFACE =====

    /**
     * Vérifie si l'utilisateur peut voir le bouton "Nouveau Membre"
     */
    public boolean showCreateMemberButton() {
        return canManageMembers() && isFeatureEnabled("gestion_membres");
    }

    /**
     * Vérifie si l'utilisateur peut voir le bouton "Valider"
     */
    public boolean showValidateMemberButton() {
        return canValidateMembers() && isFeatureEnabled("gestion_membres");
    }

    /**
     * Vérifie si l'utilisateur peut voir les sections financières
     */
    public boolean showFinancialSection() {
        return canManageFinances() && isFeatureEnabled("gestion_cotisations");
    }

    /**
     * Vérifie si l'utilisateur peut voir les sections d'événements
     */
    public boolean showEventsSection() {
        return canManageEvents() && isFeatureEnabled("gestion_evenements");
    }

    /**
     * Vérifie si l'utilisateur peut voir les sections d'aides
     */
    public boolean showAidesSection() {
        return canManageAides() && isFeatureEnabled("gestion_aides");
    }

    /**
     * Vérifie si l'utilisateur peut voir les rapports
     */
    public boolean showReportsSection() {
        // Requires ADMIN or SUPER_ADMIN from the feature and ADMIN, GESTIONNAIRE_MEMBRE or
        // TRESORIER from the role, so ADMIN passes, and SUPER_ADMIN only with one of the others.
        return canViewReports() && isFeatureEnabled("rapports_avances");
    }

    /**
     * Vérifie si l'utilisateur peut voir les paramètres d'abonnement
     */
    public boolean showSubscriptionManagement() {
        return canManageSubscription();
    }

    /**
     * Vérifie si l'utilisateur peut voir les paramètres avancés
     */
    public boolean showAdvancedSettings() {
        // The role test wants ADMIN and the feature wants SUPER_ADMIN, so only a user holding both
        // roles (the super administrator) sees the advanced settings.
        return canManageOrganization() && isFeatureEnabled("personnalisation_avancee");
    }

    /**
     * Vérifie si l'utilisateur peut voir les fonctionnalités de super administration
     */
    public boolean showSuperAdminFeatures() {
        return canAccessSuperAdmin();
    }

    // ===== CONTRÔLE D'ACCÈS AUX ACTIONS SPÉCIFIQUES =====

    /**
     * Vérifie si l'utilisateur peut créer un événement
     */
    public boolean canCreateEvent() {
        return canManageEvents() && isFeatureEnabled("gestion_evenements");
    }

    /**
     * Vérifie si l'utilisateur peut traiter une demande d'aide
     */
    public boolean canProcessAideRequest() {
        return canManageAides() && isFeatureEnabled("gestion_aides");
    }

    /**
     * Vérifie si l'utilisateur peut exporter des données
     */
    public boolean canExportData() {
        return canViewReports() && isFeatureEnabled("rapports_avances");
    }

    /**
     * Vérifie si l'utilisateur peut envoyer des notifications
     */
    public boolean canSendNotifications() {
        // "notifications_email" has no case and is always false, so only the SMS feature counts;
        // with canManageMembers that leaves ADMIN, or SUPER_ADMIN with GESTIONNAIRE_MEMBRE.
        return canManageMembers() && (isFeatureEnabled("notifications_email") || isFeatureEnabled("notifications_sms"));
    }

    /**
     * Vérifie si l'utilisateur peut gérer les documents
     */
    public boolean canManageDocuments() {
        return canManageMembers() && isFeatureEnabled("gestion_documents");
    }

    // ===== MÉTHODES UTILITAIRES =====

    /**
     * Vérifie si l'utilisateur peut ajouter un nouveau membre
     */
    public boolean canAddNewMember() {
        if (!canManageMembers()) {
            return false;
        }
        return true;
    }

    /**
     * Obtient la classe CSS basée sur les permissions de l'utilisateur
     */
    public String getRoleBasedStyleClass() {
        // Unlike hasRole, no null check on userSession here, and a null role from an authenticated
        // session makes the switch throw NullPointerException.
        if (!userSession.isAuthenticated()) {
            return "guest-mode";
        }

        String role = userSession.getRole();
        switch (role) {
            case "SUPER_ADMIN":
                return "super-admin-mode";
            case "ADMIN":
                return "admin-mode";
            case "TRESORIER":
                return "tresorier-mode";
            case "GESTIONNAIRE_MEMBRE":
                return "gestionnaire-mode";
            case "MEMBER":
            // Any role not listed, including the other GESTIONNAIRE_* roles, gets the member
            // style.
            default:
                return "member-mode";
        }
    }

    /**
     * Message d'information sur les restrictions d'accès pour une action donnée
     */
    public String getPermissionMessage(String action) {
        return "Vous n'avez pas les permissions nécessaires pour " + action;
    }

    /**
     * Vérifie si l'utilisateur est connecté
     */
    public boolean isAuthenticated() {
        // Same guard as hasRole, exposed for views that need only the login state.
        return userSession != null && userSession.isAuthenticated();
    }

    /**
     * Vérifie si l'utilisateur est un Super Admin
     */
    public boolean isSuperAdmin() {
        return hasRole("SUPER_ADMIN");
    }

    /**
     * Vérifie si l'utilisateur est un Admin
     */
    public boolean isAdmin() {
        return hasRole("ADMIN");
    }

    /**
     * Vérifie si l'utilisateur est un Membre
     */
    public boolean isMember() {
        return hasRole("MEMBER");
    }

    /**
     * Vérifie si l'utilisateur est un Gestionnaire
     */
    public boolean isGestionnaire() {
        // Any of the four manager roles counts; ADMIN is not included.
        return hasAnyRole("GESTIONNAIRE_MEMBRE", "GESTIONNAIRE_EVENEMENT",
                         "GESTIONNAIRE_AIDE", "GESTIONNAIRE_FINANCE");
    }

    /**
     * Vérifie si l'utilisateur est un Trésorier
     */
    public boolean isTresorier() {
        return hasRole("TRESORIER");
    }
}
