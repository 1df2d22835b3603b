package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.SouscriptionDTO;
import dev.lions.unionflow.client.service.SouscriptionService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean CDI de gestion des souscriptions côté client UnionFlow.
 * Gère l'affichage des informations de souscription, quota et upgrade.
 */
@Named("souscriptionBean")
@SessionScoped
public class SouscriptionBean implements Serializable {

  @Serial private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(SouscriptionBean.class.getName());

  private static final String OUTCOME_SOUSCRIPTION_UPGRADE = "souscriptionUpgradePage";
  private static final String OUTCOME_SOUSCRIPTION_CHANGE_PLAN = "souscriptionChangePlanPage";
  private static final String OUTCOME_SOUSCRIPTION_RENEW = "souscriptionRenewPage";

  /** Client REST pour les souscriptions */
  @Inject @RestClient private SouscriptionService souscriptionService;

  @Inject private UserSession userSession;

  /** ID de l'organisation courante */
  private UUID organisationId;

  /** Liste des souscriptions de l'organisation */
  private List<SouscriptionDTO> souscriptionsOrganisation;

  /** Souscription active actuelle */
  private SouscriptionDTO souscriptionActive;

  /** Souscription sélectionnée pour détails */
  private SouscriptionDTO souscriptionSelectionnee;

  /** Nombre de membres actuels */
  private int membresActuels = 0;

  /** Quota maximum autorisé */
  private int quotaMaximum = 0;

  /** Indique si le quota est atteint */
  private boolean quotaAtteint = false;

  /** Nombre de membres restants avant quota */
  private int membresRestants = 0;

  /** Indique si l'expiration est proche */
  private boolean alerteExpirationProche = false;

  /** Indique si le quota approche du maximum (85% ou plus) */
  private boolean alerteQuotaProche = false;

  /** Jours avant expiration */
  private int joursAvantExpiration = 0;

  /**
   * Initialisation du bean. Charge les souscriptions de l'organisation.
   */
  @PostConstruct
  public void init() {
    // Organisation de l'utilisateur connecté ; sans organisation, rien n'est chargé.
    var entite = userSession.isAuthenticated() ? userSession.getCurrentUser().getEntite() : null;
    organisationId = entite != null ? entite.getId() : null;
    if (organisationId != null) {
      initializeData();
    } else {
      LOGGER.warning("Aucun organisationId fourni, impossible de charger les souscriptions");
      souscriptionsOrganisation = new ArrayList<>();
    }
  }

  // ============================================================================
  // CHARGEMENT DES DONNÉES
  // ============================================================================

  /**
   * Charge toutes les informations de souscription depuis l'API.
   */
  private void initializeData() {
    try {
      souscriptionsOrganisation = souscriptionService.listerToutes(organisationId, 0, 100);
      souscriptionActive = souscriptionService.obtenirActive(organisationId);

      // The fallback runs only when the API reports no active subscription; it takes the first
      // ACTIVE entry in list order, which is limited to the first page of 100 results.
      if (souscriptionActive == null && !souscriptionsOrganisation.isEmpty()) {
        souscriptionActive =
            souscriptionsOrganisation.stream()
                .filter(s -> SouscriptionDTO.StatutSouscription.ACTIVE.equals(s.getStatut()))
                .findFirst()
                .orElse(null);
      }

      updateStatistiques();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des souscriptions: " + e.getMessage());
      souscriptionsOrganisation = new ArrayList<>();
    }
  }

  /** Met à jour les statistiques de souscription. */
  private void updateStatistiques() {
    // With no active subscription every counter and flag keeps its previous value, so after a
    // reload it can still show figures from an earlier subscription.
    if (souscriptionActive != null) {
      membresActuels = souscriptionActive.getMembresActuels();
      quotaMaximum = souscriptionActive.getQuotaMaxMembres();
      membresRestants = souscriptionActive.getMembresRestants();
      quotaAtteint = souscriptionActive.isQuotaAtteint();
      // The cast drops any fractional or out-of-int-range part of the remaining days.
      joursAvantExpiration = (int) souscriptionActive.getJoursRestants();
      alerteExpirationProche = souscriptionActive.isExpirationProche();
      // The 85 percent threshold matches the "warning" band in getCouleurJaugeQuota; a
      // subscription at exactly 85 percent raises the alert.
      alerteQuotaProche = souscriptionActive.getPourcentageUtilisation() >= 85;
    }
  }

  // ============================================================================
  // VALIDATION DE QUOTA
  // ============================================================================

  /** Vérifie si un nouveau membre peut être ajouté. */
  public boolean peutAccepterNouveauMembre() {
    // This reads the DTO directly rather than the cached quotaAtteint, so it reflects the current
    // state of souscriptionActive even if updateStatistiques has not run since it was set.
    return souscriptionActive != null && souscriptionActive.isActive() && !souscriptionActive.isQuotaAtteint();
  }

  /** Retourne le message de statut de quota formaté. */
  public String getMessageQuota() {
    if (souscriptionActive == null) {
      return "Aucune souscription active";
    }

    // The order matters: a full quota also satisfies the 85 percent test, so checking quotaAtteint
    // first keeps the stronger message.
    if (quotaAtteint) {
      return "Quota maximum atteint (" + quotaMaximum + " membres)";
    }

    if (alerteQuotaProche) {
      return "Attention: quota bientôt atteint (" + membresActuels + "/" + quotaMaximum + ")";
    }

    return membresRestants + " membre(s) restant(s) sur " + quotaMaximum;
  }

  /** Retourne la couleur de la jauge de quota. */
  public String getCouleurJaugeQuota() {
    // Bands, for example: 100 or more is danger, 85 to 99 warning, 70 to 84 info, below 70 or with
    // no subscription success.
    int pourcentage = souscriptionActive != null ? souscriptionActive.getPourcentageUtilisation() : 0;

    if (pourcentage >= 100) return "danger";
    if (pourcentage >= 85) return "warning";
    if (pourcentage >= 70) return "info";
    return "success";
  }

  // ============================================================================
  // ACTIONS UTILISATEUR
  // ============================================================================

  /** Redirige vers le formulaire d'upgrade de plan. */
  public String upgraderFormulaire() {
    // The faces-redirect suffix makes the navigation issue an HTTP redirect, so the browser URL
    // shows the target page.
    return OUTCOME_SOUSCRIPTION_UPGRADE + "?faces-redirect=true";
  }

  /** Redirige vers le formulaire de changement de plan. */
  public String changerFormulaire() {
    return OUTCOME_SOUSCRIPTION_CHANGE_PLAN + "?faces-redirect=true";
  }

  /** Redirige vers le formulaire de renouvellement. */
  public String renouvelerSouscription() {
    return OUTCOME_SOUSCRIPTION_RENEW + "?faces-redirect=true";
  }

  /** Active/désactive les notifications d'alerte quota. */
  public void activerNotificationQuota(boolean activer) {
    if (souscriptionActive != null) {
      // The change stays local and is not sent to the API.
      souscriptionActive.setNotificationQuotaAtteint(activer);
    }
  }

  /** Active/désactive les notifications d'expiration. */
  public void activerNotificationExpiration(boolean activer) {
    if (souscriptionActive != null) {
      souscriptionActive.setNotificationExpiration(activer);
    }
  }

  /** Retourne les alertes de quota et expiration. */
  public List<AlerteQuota> getAlertesQuota() {
    // Alerts are rebuilt on every call from the cached flags, in a fixed order: expiration, near
    // quota, then full quota. The list is empty when no flag is set.
    List<AlerteQuota> alertes = new ArrayList<>();

    if (alerteExpirationProche) {
      AlerteQuota alerte = new AlerteQuota();
      alerte.setType("EXPIRATION");
      alerte.setSeverite("warning");
      alerte.setIcone("pi-clock");
      alerte.setTitre("Souscription expire bientôt");
      alerte.setMessage("Votre souscription expire dans " + joursAvantExpiration + " jour(s)");
      alerte.setAction("Renouveler maintenant");
      alerte.setActionUrl("/pages/secure/souscription/renew");
      alertes.add(alerte);
    }

    // The quota warning is suppressed once the quota is full so the page shows only the
    // QUOTA_ATTEINT alert, not both.
    if (alerteQuotaProche && !quotaAtteint) {
      AlerteQuota alerte = new AlerteQuota();
      alerte.setType("QUOTA_PROCHE");
      alerte.setSeverite("info");
      alerte.setIcone("pi-users");
      alerte.setTitre("Quota bientôt atteint");
      alerte.setMessage(
          "Vous approchez de votre limite (" + membresActuels + "/" + quotaMaximum + ")");
      alerte.setAction("Upgrader le plan");
      alerte.setActionUrl("/pages/secure/souscription/upgrade");
      alertes.add(alerte);
    }

    if (quotaAtteint) {
      AlerteQuota alerte = new AlerteQuota();
      alerte.setType("QUOTA_ATTEINT");
      alerte.setSeverite("danger");
      alerte.setIcone("pi-exclamation-triangle");
      alerte.setTitre("Quota maximum atteint");
      alerte.setMessage("Vous ne pouvez plus accepter de nouveaux membres");
      alerte.setAction("Upgrader maintenant");
      alerte.setActionUrl("/pages/secure/souscription/upgrade");
      alertes.add(alerte);
    }

    return alertes;
  }

  /** Retourne la sévérité actuelle du quota. */
  public String getSeveriteQuota() {
    // Unlike the gauge colour, this uses the cached flags, so with no active subscription it
    // returns "info".
    if (quotaAtteint) return "danger";
    if (alerteQuotaProche) return "warning";
    return "info";
  }

  /** Retourne l'icône appropriée pour le statut. */
  public String getIconeStatut() {
    if (souscriptionActive == null) return "pi-times-circle text-red-500";
    // The checks run in priority order; a DTO that is neither active, expired nor suspended falls
    // through to the neutral blue icon.
    if (souscriptionActive.isActive()) return "pi-check-circle text-green-500";
    if (souscriptionActive.isExpiree()) return "pi-clock text-red-500";
    if (souscriptionActive.getStatut() == SouscriptionDTO.StatutSouscription.SUSPENDUE) return "pi-pause text-orange-500";
    return "pi-info-circle text-blue-500";
  }

  // ============================================================================
  // GETTERS ET SETTERS
  // ============================================================================

  public List<SouscriptionDTO> getSouscriptionsOrganisation() {
    return souscriptionsOrganisation;
  }

  public void setSouscriptionsOrganisation(List<SouscriptionDTO> souscriptionsOrganisation) {
    this.souscriptionsOrganisation = souscriptionsOrganisation;
  }

  public SouscriptionDTO getSouscriptionActive() {
    return souscriptionActive;
  }

  public void setSouscriptionActive(SouscriptionDTO souscriptionActive) {
    this.souscriptionActive = souscriptionActive;
  }

  public SouscriptionDTO getSouscriptionSelectionnee() {
    return souscriptionSelectionnee;
  }

  public void setSouscriptionSelectionnee(SouscriptionDTO souscriptionSelectionnee) {
    this.souscriptionSelectionnee = souscriptionSelectionnee;
  }

  public int getMembresActuels() {
    return membresActuels;
  }

  public void setMembresActuels(int membresActuels) {
    this.membresActuels = membresActuels;
  }

  public int getQuotaMaximum() {
    return quotaMaximum;
  }

  public void setQuotaMaximum(int quotaMaximum) {
    this.quotaMaximum = quotaMaximum;
  }

  public boolean isQuotaAtteint() {
    return quotaAtteint;
  }

  public void setQuotaAtteint(boolean quotaAtteint) {
    this.quotaAtteint = quotaAtteint;
  }

  public int getMembresRestants() {
    return membresRestants;
  }

  public void setMembresRestants(int membresRestants) {
    this.membresRestants = membresRestants;
  }

  public boolean isAlerteExpirationProche() {
    return alerteExpirationProche;
  }

  public void setAlerteExpirationProche(boolean alerteExpirationProche) {
    this.alerteExpirationProche = alerteExpirationProche;
  }

  public boolean isAlerteQuotaProche() {
    return alerteQuotaProche;
  }

  public void setAlerteQuotaProche(boolean alerteQuotaProche) {
    this.alerteQuotaProche = alerteQuotaProche;
  }

  public int getJoursAvantExpiration() {
    return joursAvantExpiration;
  }

  public void setJoursAvantExpiration(int joursAvantExpiration) {
    this.joursAvantExpiration = joursAvantExpiration;
  }

  /** Classe interne pour les alertes de quota. */
  public static class AlerteQuota implements Serializable {
    private String type;
    private String severite;
    private String icone;
    private String titre;
    private String message;
    private String action;
    private String actionUrl;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSeverite() { return severite; }
    public void setSeverite(String severite) { this.severite = severite; }

    public String getIcone() { return icone; }
    public void setIcone(String icone) { this.icone = icone; }

    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }

    public String getActionUrl() { return actionUrl; }
    public void setActionUrl(String actionUrl) { this.actionUrl = actionUrl; }
  }
}
