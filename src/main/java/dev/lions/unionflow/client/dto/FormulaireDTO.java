/*
 * Carries one subscription plan between the client screens and the server: its name, member quota,
 * monthly and yearly prices with a currency code, on/off flags for included features, display
 * settings and audit metadata. Beyond plain accessors, it builds display strings by formatting
 * each price with the currency code. It also computes how much the annual price saves over twelve
 * monthly payments, both as an amount and as a rounded percentage. The percentage method calls the
 * saving method, so both read the same two price fields. None of these derived values is stored,
 * so each call reflects the current prices. The @NotNull and @Positive marks take effect only when
 * a Bean Validation validator checks the object; the setters accept any value.
 */
package dev.lions.unionflow.client.dto;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * DTO pour un formulaire d'abonnement
 */
public class FormulaireDTO implements Serializable {

  /**
   * Fixed so that serialized instances stay readable after recompiling, as long as field changes
   * remain compatible.
   */
  private static final long serialVersionUID = 1L;

  // ===== IDENTIFIANT =====
  private UUID id;

  // ===== INFORMATIONS DE BASE =====
  @NotNull private String nom;
  private String description;

  // ===== LIMITES =====
  @NotNull
  @Positive
  private Integer quotaMaxMembres;

  // ===== TARIFICATION =====
  @NotNull private BigDecimal prixMensuel;
  /**
   * Both prices are required for validation, but the saving methods below still check for null and
   * return zero when either price is missing.
   */
  @NotNull private BigDecimal prixAnnuel;
  /**
   * Defaults to XOF and is appended after every formatted amount in this class; if set to null,
   * the formatted strings end in "null".
   */
  private String deviseCode = "XOF";

  // ===== ÉTAT =====
  private boolean actif = true;
  /**
   * Both state flags are plain booleans, so a new plan is active and not recommended until a
   * setter changes them.
   */
  private boolean recommande = false;

  // ===== PERSONNALISATION =====
  private String couleurTheme;
  /**
   * Free-form strings; nothing in this class checks their format.
   */
  private String iconeFormulaire;

  // ===== FONCTIONNALITÉS INCLUSES =====
  private boolean gestionMembres = true;
  /**
   * Only member management and contribution management are enabled by default; every other feature
   * flag starts false.
   */
  private boolean gestionCotisations = true;
  private boolean gestionEvenements = false;
  private boolean gestionAides = false;
  private boolean rapportsAvances = false;
  private boolean supportPrioritaire = false;
  private boolean sauvegardeAutomatique = false;
  private boolean personnalisationAvancee = false;
  private boolean integrationPaiement = false;
  private boolean notificationsEmail = false;
  private boolean notificationsSMS = false;
  private boolean gestionDocuments = false;

  // ===== MÉTADONNÉES =====
  private LocalDateTime dateCreation;
  /**
   * The audit fields are not filled by this class; they hold whatever the caller or deserializer
   * sets and are null on a new instance.
   */
  private LocalDateTime dateMiseAJour;
  private String creePar;
  private String modifiePar;

  // ===== CONSTRUCTEURS =====

  public FormulaireDTO() {}

  // ===== GETTERS ET SETTERS =====

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getNom() {
    return nom;
  }

  public void setNom(String nom) {
    this.nom = nom;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Integer getQuotaMaxMembres() {
    return quotaMaxMembres;
  }

  public void setQuotaMaxMembres(Integer quotaMaxMembres) {
    this.quotaMaxMembres = quotaMaxMembres;
  }

  public BigDecimal getPrixMensuel() {
    return prixMensuel;
  }

  public void setPrixMensuel(BigDecimal prixMensuel) {
    this.prixMensuel = prixMensuel;
  }

  public BigDecimal getPrixAnnuel() {
    return prixAnnuel;
  }

  public void setPrixAnnuel(BigDecimal prixAnnuel) {
    this.prixAnnuel = prixAnnuel;
  }

  public String getDeviseCode() {
    return deviseCode;
  }

  public void setDeviseCode(String deviseCode) {
    this.deviseCode = deviseCode;
  }

  public boolean isActif() {
    return actif;
  }

  public void setActif(boolean actif) {
    this.actif = actif;
  }

  public boolean isRecommande() {
    return recommande;
  }

  public void setRecommande(boolean recommande) {
    this.recommande = recommande;
  }

  public String getCouleurTheme() {
    return couleurTheme;
  }

  public void setCouleurTheme(String couleurTheme) {
    this.couleurTheme = couleurTheme;
  }

  public String getIconeFormulaire() {
    return iconeFormulaire;
  }

  public void setIconeFormulaire(String iconeFormulaire) {
    this.iconeFormulaire = iconeFormulaire;
  }

  public boolean isGestionMembres() {
    return gestionMembres;
  }

  public void setGestionMembres(boolean gestionMembres) {
    this.gestionMembres = gestionMembres;
  }

  public boolean isGestionCotisations() {
    return gestionCotisations;
  }

  public void setGestionCotisations(boolean gestionCotisations) {
    this.gestionCotisations = gestionCotisations;
  }

  public boolean isGestionEvenements() {
    return gestionEvenements;
  }

  public void setGestionEvenements(boolean gestionEvenements) {
    this.gestionEvenements = gestionEvenements;
  }

  public boolean isGestionAides() {
    return gestionAides;
  }

  public void setGestionAides(boolean gestionAides) {
    this.gestionAides = gestionAides;
  }

  public boolean isRapportsAvances() {
    return rapportsAvances;
  }

  public void setRapportsAvances(boolean rapportsAvances) {
    this.rapportsAvances = rapportsAvances;
  }

  public boolean isSupportPrioritaire() {
    return supportPrioritaire;
  }

  public void setSupportPrioritaire(boolean supportPrioritaire) {
    this.supportPrioritaire = supportPrioritaire;
  }

  public boolean isSauvegardeAutomatique() {
    return sauvegardeAutomatique;
  }

  public void setSauvegardeAutomatique(boolean sauvegardeAutomatique) {
    this.sauvegardeAutomatique = sauvegardeAutomatique;
  }

  public boolean isPersonnalisationAvancee() {
    return personnalisationAvancee;
  }

  public void setPersonnalisationAvancee(boolean personnalisationAvancee) {
    this.personnalisationAvancee = personnalisationAvancee;
  }

  public boolean isIntegrationPaiement() {
    return integrationPaiement;
  }

  public void setIntegrationPaiement(boolean integrationPaiement) {
    this.integrationPaiement = integrationPaiement;
  }

  public boolean isNotificationsEmail() {
    return notificationsEmail;
  }

  public void setNotificationsEmail(boolean notificationsEmail) {
    this.notificationsEmail = notificationsEmail;
  }

  public boolean isNotificationsSMS() {
    return notificationsSMS;
  }

  public void setNotificationsSMS(boolean notificationsSMS) {
    this.notificationsSMS = notificationsSMS;
  }

  public boolean isGestionDocuments() {
    return gestionDocuments;
  }

  public void setGestionDocuments(boolean gestionDocuments) {
    this.gestionDocuments = gestionDocuments;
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

  /** Retourne le prix mensuel formaté. */
  public String getPrixMensuelFormat() {
    // %,.0f rounds the amount to whole units, half up, and inserts the default locale's grouping
    // separator, e.g. 15000 with XOF gives "15,000 XOF" under an English locale; a null price
    // prints as "null".
    return String.format("%,.0f %s", prixMensuel, deviseCode);
  }

  /** Retourne le prix annuel formaté. */
  public String getPrixAnnuelFormat() {
    // Same pattern as the monthly price, e.g. 180000.4 becomes "180,000 XOF" under an English
    // locale.
    return String.format("%,.0f %s", prixAnnuel, deviseCode);
  }

  /** Calcule l'économie annuelle par rapport au prix mensuel. */
  public BigDecimal getEconomieAnnuelle() {
    // Without both prices there is nothing to compare, so the saving is zero rather than an
    // exception.
    if (prixMensuel == null || prixAnnuel == null) {
      return BigDecimal.ZERO;
    }
    // Twelve monthly payments: the cost the annual price is compared against.
    BigDecimal coutMensuelAnnuel = prixMensuel.multiply(BigDecimal.valueOf(12));
    // Positive when the annual plan is cheaper, negative when it costs more; e.g. monthly 5000 and
    // annual 50000 give 60000 - 50000 = 10000.
    return coutMensuelAnnuel.subtract(prixAnnuel);
  }

  /** Retourne l'économie annuelle formatée. */
  public String getEconomieAnnuelleFormat() {
    // The saving can be zero when a price is missing, or negative, in which case the formatted
    // string starts with a minus sign.
    BigDecimal economie = getEconomieAnnuelle();
    return String.format("%,.0f %s", economie, deviseCode);
  }

  /** Calcule le pourcentage d'économie par rapport au paiement mensuel. */
  public int getPourcentageEconomie() {
    // Checked here too so that the twelve-month product below never multiplies a null.
    if (prixMensuel == null || prixAnnuel == null) {
      return 0;
    }

    // Recomputed here because getEconomieAnnuelle returns only the difference, not the
    // twelve-month cost it used.
    BigDecimal coutMensuelAnnuel = prixMensuel.multiply(BigDecimal.valueOf(12));
    BigDecimal economie = getEconomieAnnuelle();

    // Guards the division: a zero or negative twelve-month cost returns 0 instead of throwing
    // ArithmeticException.
    if (coutMensuelAnnuel.compareTo(BigDecimal.ZERO) > 0) {
      // Multiplying by 100 before dividing keeps precision; scale 0 with HALF_UP rounds to a whole
      // percent, e.g. 10000 × 100 / 60000 = 16.67, returned as 17; a negative saving gives a
      // negative percentage.
      return economie
          .multiply(BigDecimal.valueOf(100))
          .divide(coutMensuelAnnuel, 0, RoundingMode.HALF_UP)
          .intValue();
    }

    return 0;
  }
}
