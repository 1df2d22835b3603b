/*
 * Holds one Wave payment checkout session as a serializable bean: the Wave session id and URL,
 * amount and currency, return URLs, a status code, the organisation and member concerned, payment
 * details, timestamps and payer contact. All fields are private and are read or written through
 * plain accessors. The four helpers at the end derive values from statut and dateExpiration
 * without changing any state. getStatutLibelle and getStatutSeverity map the same status codes to
 * a French label and to a severity keyword, and isExpiree reads the system clock on every call.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * DTO pour les sessions de paiement Wave - Version UnionFlow Client
 *
 * <p>Représente une session de paiement active via l'API Wave Business
 */
public class WaveCheckoutSessionDTO implements Serializable {

  /**
   * Fixed serialization version id; changing it makes instances serialized under the old value
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private UUID id;
  private String waveSessionId;
  private String waveUrl;
  /**
   * BigDecimal keeps the amount free of binary floating-point rounding; its currency code is held
   * separately in devise.
   */
  private BigDecimal montant;
  private String devise;
  private String successUrl;
  private String errorUrl;
  /**
   * Raw status code; the helpers recognise PENDING, COMPLETED, FAILED, CANCELLED and EXPIRED, and
   * any other value falls through to their default branches.
   */
  private String statut;

  // Informations du business (pour "business fait preuve de paiement")
  private UUID organisationId;
  private String nomOrganisation;
  private UUID membreId;
  private String nomMembre;

  // Détails du paiement
  private String typePaiement;
  private String referenceUnionFlow;
  private String description;
  private String nomBusinessAffiche;

  // Horodatage
  private LocalDateTime dateCreation;
  /**
   * Read only by isExpiree; a null value means the session is never reported as expired.
   */
  private LocalDateTime dateExpiration;
  private LocalDateTime dateCompletion;

  // Informations client pour le paiement
  private String telephonePayeur;
  private String emailPayeur;

  // Getters et Setters
  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getWaveSessionId() {
    return waveSessionId;
  }

  public void setWaveSessionId(String waveSessionId) {
    this.waveSessionId = waveSessionId;
  }

  public String getWaveUrl() {
    return waveUrl;
  }

  public void setWaveUrl(String waveUrl) {
    this.waveUrl = waveUrl;
  }

  public BigDecimal getMontant() {
    return montant;
  }

  public void setMontant(BigDecimal montant) {
    this.montant = montant;
  }

  public String getDevise() {
    return devise;
  }

  public void setDevise(String devise) {
    this.devise = devise;
  }

  public String getSuccessUrl() {
    return successUrl;
  }

  public void setSuccessUrl(String successUrl) {
    this.successUrl = successUrl;
  }

  public String getErrorUrl() {
    return errorUrl;
  }

  public void setErrorUrl(String errorUrl) {
    this.errorUrl = errorUrl;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public UUID getOrganisationId() {
    return organisationId;
  }

  public void setOrganisationId(UUID organisationId) {
    this.organisationId = organisationId;
  }

  public String getNomOrganisation() {
    return nomOrganisation;
  }

  public void setNomOrganisation(String nomOrganisation) {
    this.nomOrganisation = nomOrganisation;
  }

  public UUID getMembreId() {
    return membreId;
  }

  public void setMembreId(UUID membreId) {
    this.membreId = membreId;
  }

  public String getNomMembre() {
    return nomMembre;
  }

  public void setNomMembre(String nomMembre) {
    this.nomMembre = nomMembre;
  }

  public String getTypePaiement() {
    return typePaiement;
  }

  public void setTypePaiement(String typePaiement) {
    this.typePaiement = typePaiement;
  }

  public String getReferenceUnionFlow() {
    return referenceUnionFlow;
  }

  public void setReferenceUnionFlow(String referenceUnionFlow) {
    this.referenceUnionFlow = referenceUnionFlow;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getNomBusinessAffiche() {
    return nomBusinessAffiche;
  }

  public void setNomBusinessAffiche(String nomBusinessAffiche) {
    this.nomBusinessAffiche = nomBusinessAffiche;
  }

  public LocalDateTime getDateCreation() {
    return dateCreation;
  }

  public void setDateCreation(LocalDateTime dateCreation) {
    this.dateCreation = dateCreation;
  }

  public LocalDateTime getDateExpiration() {
    return dateExpiration;
  }

  public void setDateExpiration(LocalDateTime dateExpiration) {
    this.dateExpiration = dateExpiration;
  }

  public LocalDateTime getDateCompletion() {
    return dateCompletion;
  }

  public void setDateCompletion(LocalDateTime dateCompletion) {
    this.dateCompletion = dateCompletion;
  }

  public String getTelephonePayeur() {
    return telephonePayeur;
  }

  public void setTelephonePayeur(String telephonePayeur) {
    this.telephonePayeur = telephonePayeur;
  }

  public String getEmailPayeur() {
    return emailPayeur;
  }

  public void setEmailPayeur(String emailPayeur) {
    this.emailPayeur = emailPayeur;
  }

  /** Méthodes utilitaires */
  public String getStatutLibelle() {
    // Null is handled before the switch because a switch on a null String throws
    // NullPointerException.
    if (statut == null) return "Inconnu";
    return switch (statut) {
      case "PENDING" -> "En attente";
      case "COMPLETED" -> "Complétée";
      case "FAILED" -> "Échouée";
      case "CANCELLED" -> "Annulée";
      case "EXPIRED" -> "Expirée";
      // Unrecognised codes come back unchanged, e.g. "REFUNDED" is displayed as "REFUNDED".
      default -> statut;
    };
  }

  public String getStatutSeverity() {
    // Null gets "info", the same keyword as CANCELLED and any unrecognised code.
    if (statut == null) return "info";
    return switch (statut) {
      case "COMPLETED" -> "success";
      case "PENDING" -> "warning";
      case "FAILED" -> "error";
      // EXPIRED yields "warn" while PENDING yields "warning", so a caller comparing keywords sees
      // two distinct values.
      case "EXPIRED" -> "warn";
      case "CANCELLED" -> "info";
      default -> "info";
    };
  }

  public boolean isExpiree() {
    // Compares against the local clock with no time zone, and isAfter is strict: with expiration
    // 10:00, it returns false at exactly 10:00 and true at 10:00:01.
    return dateExpiration != null && LocalDateTime.now().isAfter(dateExpiration);
  }

  public boolean isCompletee() {
    // Constant-first equals makes a null status return false instead of throwing; only statut is
    // checked, not dateCompletion.
    return "COMPLETED".equals(statut);
  }
}
