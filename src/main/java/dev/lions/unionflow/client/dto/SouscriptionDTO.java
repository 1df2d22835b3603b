/*
 * Represents one organisation's subscription to a plan: which organisation and plan, its status
 * and billing period, start, end and payment dates, member quota and current usage, amount,
 * invoice and payment references, renewal and notification settings, and audit metadata. Two
 * nested enums give each status a label and a pair of CSS class names, and give each billing type
 * a label. The helper methods derive view state from the stored fields. Expiry and remaining days
 * come from dateFin compared with today's date from the system clock. Quota checks and the usage
 * percentage come from membresActuels and quotaMaxMembres, and the expiry-warning check combines
 * remaining days with joursAvantNotificationExpiration. Because they read LocalDate.now(), the
 * same object can give different answers on different days.
 */
package dev.lions.unionflow.client.dto;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

/**
 * DTO pour une souscription organisation-formulaire
 */
public class SouscriptionDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  // ===== IDENTIFIANT =====
  private UUID id;

  // ===== ASSOCIATIONS =====
  @NotNull private UUID organisationId;
  /**
   * The display name is kept alongside the id; nothing here keeps the two consistent.
   */
  private String organisationNom;

  @NotNull private UUID formulaireId;
  private String formulaireNom;

  // ===== ÉTAT DE LA SOUSCRIPTION =====
  @NotNull private StatutSouscription statut;

  /**
   * Either MENSUEL or ANNUEL; none of the helper methods below read it.
   */
  @NotNull private TypeFacturation typeFacturation;

  // ===== DATES =====
  @NotNull private LocalDate dateDebut;
  /**
   * isExpiree, getJoursRestants and isExpirationProche all depend on this date; when it is null,
   * the subscription counts as not expired with 0 days remaining.
   */
  @NotNull private LocalDate dateFin;
  /**
   * The payment dates are only stored; no helper method uses them.
   */
  private LocalDate dateDernierPaiement;
  private LocalDate dateProchainPaiement;

  // ===== QUOTAS ET UTILISATION =====
  @NotNull private Integer quotaMaxMembres;
  /**
   * Starts at 0 so the quota helpers work on a new instance; if it is set to null, those helpers
   * return false or 0.
   */
  private Integer membresActuels = 0;

  // ===== PRICING ET FACTURATION =====
  @NotNull private BigDecimal montantSouscription;
  /**
   * Appended to the formatted amount, including the fallback "0 XOF" when no amount is set.
   */
  private String deviseCode = "XOF";

  private String numeroFacture;
  private String referencePaiement;

  // ===== OPTIONS ET PARAMÈTRES =====
  private boolean renouvellementAutomatique = false;
  private String methodePaiementDefaut;
  private boolean notificationExpiration = true;
  private boolean notificationQuotaAtteint = true;
  /**
   * Warning window in days for isExpirationProche; with the default of 30, a subscription ending
   * in 1 to 30 days counts as close to expiry.
   */
  private int joursAvantNotificationExpiration = 30;

  // ===== MÉTADONNÉES =====
  private LocalDateTime dateCreation;
  private LocalDateTime dateMiseAJour;
  private String creePar;
  private String modifiePar;

  // ===== ÉNUMÉRATIONS =====

  public enum StatutSouscription {
    /**
     * Each constant carries a display label, a text colour class and a background colour class,
     * which the status helpers at the end of the class read.
     */
    ACTIVE("Actif", "text-green-600", "bg-green-100"),
    SUSPENDUE("Suspendue", "text-orange-600", "bg-orange-100"),
    EXPIREE("Expirée", "text-red-600", "bg-red-100"),
    EN_ATTENTE_PAIEMENT("En attente de paiement", "text-blue-600", "bg-blue-100"),
    ANNULEE("Annulée", "text-gray-600", "bg-gray-100");

    private final String libelle;
    private final String couleurTexte;
    private final String couleurFond;

    StatutSouscription(String libelle, String couleurTexte, String couleurFond) {
      this.libelle = libelle;
      this.couleurTexte = couleurTexte;
      this.couleurFond = couleurFond;
    }

    public String getLibelle() {
      return libelle;
    }

    public String getCouleurTexte() {
      return couleurTexte;
    }

    public String getCouleurFond() {
      return couleurFond;
    }
  }

  /**
   * Billing period, with only a display label.
   */
  public enum TypeFacturation {
    MENSUEL("Mensuel"),
    ANNUEL("Annuel");

    private final String libelle;

    TypeFacturation(String libelle) {
      this.libelle = libelle;
    }

    public String getLibelle() {
      return libelle;
    }
  }

  // ===== CONSTRUCTEURS =====

  public SouscriptionDTO() {}

  // ===== GETTERS ET SETTERS =====

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public UUID getOrganisationId() {
    return organisationId;
  }

  public void setOrganisationId(UUID organisationId) {
    this.organisationId = organisationId;
  }

  public String getOrganisationNom() {
    return organisationNom;
  }

  public void setOrganisationNom(String organisationNom) {
    this.organisationNom = organisationNom;
  }

  public UUID getFormulaireId() {
    return formulaireId;
  }

  public void setFormulaireId(UUID formulaireId) {
    this.formulaireId = formulaireId;
  }

  public String getFormulaireNom() {
    return formulaireNom;
  }

  public void setFormulaireNom(String formulaireNom) {
    this.formulaireNom = formulaireNom;
  }

  public StatutSouscription getStatut() {
    return statut;
  }

  public void setStatut(StatutSouscription statut) {
    this.statut = statut;
  }

  public TypeFacturation getTypeFacturation() {
    return typeFacturation;
  }

  public void setTypeFacturation(TypeFacturation typeFacturation) {
    this.typeFacturation = typeFacturation;
  }

  public LocalDate getDateDebut() {
    return dateDebut;
  }

  public void setDateDebut(LocalDate dateDebut) {
    this.dateDebut = dateDebut;
  }

  public LocalDate getDateFin() {
    return dateFin;
  }

  public void setDateFin(LocalDate dateFin) {
    this.dateFin = dateFin;
  }

  public LocalDate getDateDernierPaiement() {
    return dateDernierPaiement;
  }

  public void setDateDernierPaiement(LocalDate dateDernierPaiement) {
    this.dateDernierPaiement = dateDernierPaiement;
  }

  public LocalDate getDateProchainPaiement() {
    return dateProchainPaiement;
  }

  public void setDateProchainPaiement(LocalDate dateProchainPaiement) {
    this.dateProchainPaiement = dateProchainPaiement;
  }

  public Integer getQuotaMaxMembres() {
    return quotaMaxMembres;
  }

  public void setQuotaMaxMembres(Integer quotaMaxMembres) {
    this.quotaMaxMembres = quotaMaxMembres;
  }

  public Integer getMembresActuels() {
    return membresActuels;
  }

  public void setMembresActuels(Integer membresActuels) {
    this.membresActuels = membresActuels;
  }

  public BigDecimal getMontantSouscription() {
    return montantSouscription;
  }

  public void setMontantSouscription(BigDecimal montantSouscription) {
    this.montantSouscription = montantSouscription;
  }

  public String getDeviseCode() {
    return deviseCode;
  }

  public void setDeviseCode(String deviseCode) {
    this.deviseCode = deviseCode;
  }

  public String getNumeroFacture() {
    return numeroFacture;
  }

  public void setNumeroFacture(String numeroFacture) {
    this.numeroFacture = numeroFacture;
  }

  public String getReferencePaiement() {
    return referencePaiement;
  }

  public void setReferencePaiement(String referencePaiement) {
    this.referencePaiement = referencePaiement;
  }

  public boolean isRenouvellementAutomatique() {
    return renouvellementAutomatique;
  }

  public void setRenouvellementAutomatique(boolean renouvellementAutomatique) {
    this.renouvellementAutomatique = renouvellementAutomatique;
  }

  public String getMethodePaiementDefaut() {
    return methodePaiementDefaut;
  }

  public void setMethodePaiementDefaut(String methodePaiementDefaut) {
    this.methodePaiementDefaut = methodePaiementDefaut;
  }

  public boolean isNotificationExpiration() {
    return notificationExpiration;
  }

  public void setNotificationExpiration(boolean notificationExpiration) {
    this.notificationExpiration = notificationExpiration;
  }

  public boolean isNotificationQuotaAtteint() {
    return notificationQuotaAtteint;
  }

  public void setNotificationQuotaAtteint(boolean notificationQuotaAtteint) {
    this.notificationQuotaAtteint = notificationQuotaAtteint;
  }

  public int getJoursAvantNotificationExpiration() {
    return joursAvantNotificationExpiration;
  }

  public void setJoursAvantNotificationExpiration(int joursAvantNotificationExpiration) {
    this.joursAvantNotificationExpiration = joursAvantNotificationExpiration;
  }

  public LocalDateTime getDateCreation() {
    return dateCreation;
  }

  public void setDateCreation(LocalDateTime dateCreation) {
    this.dateCreation = dateCreation;
  }

  public LocalDateTime getDateMiseAJour() {
    return dateMiseAJour;
  }

  public void setDateMiseAJour(LocalDateTime dateMiseAJour) {
    this.dateMiseAJour = dateMiseAJour;
  }

  public String getCreePar() {
    return creePar;
  }

  public void setCreePar(String creePar) {
    this.creePar = creePar;
  }

  public String getModifiePar() {
    return modifiePar;
  }

  public void setModifiePar(String modifiePar) {
    this.modifiePar = modifiePar;
  }

  // ===== MÉTHODES UTILITAIRES =====

  /** Vérifie si la souscription est active. */
  public boolean isActive() {
    // Both conditions are needed: a status still marked ACTIVE reports false once the end date has
    // passed.
    return statut == StatutSouscription.ACTIVE && !isExpiree();
  }

  /** Vérifie si la souscription est expirée. */
  public boolean isExpiree() {
    // isAfter is strict, so the subscription is still unexpired on the end date itself and expires
    // the next day; today's date comes from the system default time zone.
    return dateFin != null && LocalDate.now().isAfter(dateFin);
  }

  /** Vérifie si le quota de membres est atteint. */
  public boolean isQuotaAtteint() {
    // True when usage equals or exceeds the quota, e.g. 50 of 50 gives true; a null in either
    // count gives false.
    return membresActuels != null
        && quotaMaxMembres != null
        && membresActuels >= quotaMaxMembres;
  }

  /** Calcule le nombre de membres restants. */
  public int getMembresRestants() {
    if (membresActuels == null || quotaMaxMembres == null) return 0;
    // Clamped at zero: quota 50 with 47 members gives 3, and with 52 members gives 0 instead of
    // -2.
    return Math.max(0, quotaMaxMembres - membresActuels);
  }

  /** Calcule le pourcentage d'utilisation du quota. */
  public int getPourcentageUtilisation() {
    // A zero quota would divide by zero and a negative one gives no sensible ratio, so both cases
    // report 0.
    if (membresActuels == null || quotaMaxMembres == null || quotaMaxMembres <= 0) return 0;
    // Integer division truncates: 2 of 3 gives 200 / 3 = 66; usage above the quota yields more
    // than 100, e.g. 60 of 50 gives 120.
    return (membresActuels * 100) / quotaMaxMembres;
  }

  /** Retourne le montant formaté. */
  public String getMontantFormat() {
    if (montantSouscription != null) {
      // %,.0f gives whole units with the default locale's grouping, e.g. 25000 in XOF gives
      // "25,000 XOF" under an English locale.
      return String.format("%,.0f %s", montantSouscription, deviseCode);
    }
    // A null amount falls back to a literal zero in the current currency instead of printing
    // "null".
    return "0 " + deviseCode;
  }

  /** Retourne la couleur CSS pour le statut. */
  public String getStatutCouleurClass() {
    // Without a status, this returns the grey text class, the same one ANNULEE uses.
    return statut != null ? statut.getCouleurTexte() : "text-gray-600";
  }

  /** Retourne la couleur de fond CSS pour le statut. */
  public String getStatutFondClass() {
    // Same fallback as the text class: the grey background that ANNULEE uses.
    return statut != null ? statut.getCouleurFond() : "bg-gray-100";
  }

  /** Retourne le libellé du statut. */
  public String getStatutLibelle() {
    // A null status shows as "Inconnu" instead of failing on the enum call.
    return statut != null ? statut.getLibelle() : "Inconnu";
  }

  /** Calcule le nombre de jours restants avant expiration. */
  public long getJoursRestants() {
    if (dateFin != null) {
      // Counts days from today to the end date: positive before it, 0 on the end date itself,
      // negative after expiry, e.g. -3 three days past.
      return ChronoUnit.DAYS.between(LocalDate.now(), dateFin);
    }
    // No end date also yields 0, the same value as on the last day.
    return 0;
  }

  /** Vérifie si la souscription expire bientôt. */
  public boolean isExpirationProche() {
    long joursRestants = getJoursRestants();
    // The lower bound excludes the end date itself and any past date; e.g. with a window of 30, 30
    // days left gives true, 31 gives false and 0 gives false.
    return joursRestants <= joursAvantNotificationExpiration && joursRestants > 0;
  }
}
