/*
 * Holds one membership request with its member, organisation, payment and audit fields, plus
 * read-only getters derived from them for display. The payment figures come from fraisAdhesion and
 * montantPaye. The status, payment-method and date getters turn raw values into labels, severity
 * classes, icon names and dd/MM/yyyy text. Setters do no validation, so every derived getter has
 * to handle null fields itself. Because none of them changes state, they can be called in any
 * order.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

/** DTO pour les adhésions */
public class AdhesionDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private UUID id;

  private String numeroReference;

  private UUID membreId;

  private String numeroMembre;

  private String nomMembre;

  private String emailMembre;

  private UUID organisationId;

  private String nomOrganisation;

  private LocalDate dateDemande;

  private BigDecimal fraisAdhesion;

  private BigDecimal montantPaye;

  private String codeDevise;

  /**
   * Raw status code. The getters below recognise EN_ATTENTE, APPROUVEE, EN_PAIEMENT, PAYEE,
   * REJETEE and ANNULEE, and handle any other value through their default branches.
   */
  private String statut;

  private LocalDate dateApprobation;

  private LocalDateTime datePaiement;

  /**
   * Raw payment-method code. getMethodePaiementLibelle maps the codes it knows to labels and
   * returns any other code as stored.
   */
  private String methodePaiement;

  private String referencePaiement;

  private String motifRejet;

  private String observations;

  private String approuvePar;

  private LocalDate dateValidation;

  private LocalDateTime dateCreation;

  private LocalDateTime dateModification;

  private Boolean actif;

  // Getters and Setters
  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getNumeroReference() {
    return numeroReference;
  }

  public void setNumeroReference(String numeroReference) {
    this.numeroReference = numeroReference;
  }

  public UUID getMembreId() {
    return membreId;
  }

  public void setMembreId(UUID membreId) {
    this.membreId = membreId;
  }

  public String getNumeroMembre() {
    return numeroMembre;
  }

  public void setNumeroMembre(String numeroMembre) {
    this.numeroMembre = numeroMembre;
  }

  public String getNomMembre() {
    return nomMembre;
  }

  public void setNomMembre(String nomMembre) {
    this.nomMembre = nomMembre;
  }

  public String getEmailMembre() {
    return emailMembre;
  }

  public void setEmailMembre(String emailMembre) {
    this.emailMembre = emailMembre;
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

  public LocalDate getDateDemande() {
    return dateDemande;
  }

  public void setDateDemande(LocalDate dateDemande) {
    this.dateDemande = dateDemande;
  }

  public BigDecimal getFraisAdhesion() {
    return fraisAdhesion;
  }

  public void setFraisAdhesion(BigDecimal fraisAdhesion) {
    this.fraisAdhesion = fraisAdhesion;
  }

  public BigDecimal getMontantPaye() {
    // A null amount is reported as zero here. isPayeeIntegralement, getMontantRestant and
    // getPourcentagePaiement read the field directly and handle null separately.
    return montantPaye != null ? montantPaye : BigDecimal.ZERO;
  }

  public void setMontantPaye(BigDecimal montantPaye) {
    this.montantPaye = montantPaye;
  }

  public String getCodeDevise() {
    return codeDevise;
  }

  public void setCodeDevise(String codeDevise) {
    this.codeDevise = codeDevise;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public LocalDate getDateApprobation() {
    return dateApprobation;
  }

  public void setDateApprobation(LocalDate dateApprobation) {
    this.dateApprobation = dateApprobation;
  }

  public LocalDateTime getDatePaiement() {
    return datePaiement;
  }

  public void setDatePaiement(LocalDateTime datePaiement) {
    this.datePaiement = datePaiement;
  }

  public String getMethodePaiement() {
    return methodePaiement;
  }

  public void setMethodePaiement(String methodePaiement) {
    this.methodePaiement = methodePaiement;
  }

  public String getReferencePaiement() {
    return referencePaiement;
  }

  public void setReferencePaiement(String referencePaiement) {
    this.referencePaiement = referencePaiement;
  }

  public String getMotifRejet() {
    return motifRejet;
  }

  public void setMotifRejet(String motifRejet) {
    this.motifRejet = motifRejet;
  }

  public String getObservations() {
    return observations;
  }

  public void setObservations(String observations) {
    this.observations = observations;
  }

  public String getApprouvePar() {
    return approuvePar;
  }

  public void setApprouvePar(String approuvePar) {
    this.approuvePar = approuvePar;
  }

  public LocalDate getDateValidation() {
    return dateValidation;
  }

  public void setDateValidation(LocalDate dateValidation) {
    this.dateValidation = dateValidation;
  }

  public LocalDateTime getDateCreation() {
    return dateCreation;
  }

  public void setDateCreation(LocalDateTime dateCreation) {
    this.dateCreation = dateCreation;
  }

  public LocalDateTime getDateModification() {
    return dateModification;
  }

  public void setDateModification(LocalDateTime dateModification) {
    this.dateModification = dateModification;
  }

  public Boolean getActif() {
    return actif;
  }

  public void setActif(Boolean actif) {
    this.actif = actif;
  }

  /** Vérifie si l'adhésion est payée intégralement */
  public boolean isPayeeIntegralement() {
    // Both amounts must be set, so a null on either side counts as not fully paid. Overpayment
    // counts as paid: 12000 paid on 10000 of fees gives compareTo 1, so the result is true.
    if (montantPaye != null && fraisAdhesion != null) {
      return montantPaye.compareTo(fraisAdhesion) >= 0;
    }
    return false;
  }

  /** Vérifie si l'adhésion est en attente de paiement */
  public boolean isEnAttentePaiement() {
    // Only the APPROUVEE status qualifies. A request in EN_PAIEMENT or PAYEE returns false even
    // when money is still owed.
    return "APPROUVEE".equals(statut) && !isPayeeIntegralement();
  }

  /** Retourne le montant restant à payer */
  public BigDecimal getMontantRestant() {
    // With no fees nothing is owed, and with no payment the whole fee is owed.
    if (fraisAdhesion == null) return BigDecimal.ZERO;
    if (montantPaye == null) return fraisAdhesion;
    BigDecimal restant = fraisAdhesion.subtract(montantPaye);
    // The result is clamped at zero. Fees of 10000 with 12500 paid give -2500, which is returned
    // as 0.
    return restant.compareTo(BigDecimal.ZERO) > 0 ? restant : BigDecimal.ZERO;
  }

  /** Retourne le pourcentage payé */
  public int getPourcentagePaiement() {
    // Missing or zero fees return 0, which avoids a division by zero on the last line.
    if (fraisAdhesion == null || fraisAdhesion.compareTo(BigDecimal.ZERO) == 0) return 0;
    if (montantPaye == null) return 0;
    // The amount is multiplied by 100 before dividing, then rounded half up to a whole percent.
    // For 5000 paid out of 15000 fees, 500000/15000 is 33.33, which gives 33. Overpayment is not
    // capped, so 20000 out of 15000 gives 133.
    return montantPaye.multiply(BigDecimal.valueOf(100)).divide(fraisAdhesion, 0, RoundingMode.HALF_UP).intValue();
  }

  /** Retourne le nombre de jours depuis la demande */
  public long getJoursDepuisDemande() {
    if (dateDemande == null) return 0;
    // Counts whole days up to today in the system default time zone. A request date in the future
    // gives a negative count.
    return ChronoUnit.DAYS.between(dateDemande, LocalDate.now());
  }

  /** Retourne le libellé du statut avec traduction */
  public String getStatutLibelle() {
    if (statut == null) return "Non défini";
    // The null check comes first because switching on a null String throws NullPointerException.
    switch (statut) {
      case "EN_ATTENTE":
        return "En attente";
      case "APPROUVEE":
        return "Approuvée";
      case "EN_PAIEMENT":
        return "En paiement";
      case "PAYEE":
        return "Payée";
      case "REJETEE":
        return "Rejetée";
      case "ANNULEE":
        return "Annulée";
      default:
        // Unknown codes are shown unchanged instead of being replaced by a generic label.
        return statut;
    }
  }

  /** Retourne la classe CSS de couleur du statut */
  public String getStatutSeverity() {
    if (statut == null) return "secondary";
    // APPROUVEE and PAYEE both map to success, and EN_ATTENTE and EN_PAIEMENT both map to warning.
    // ANNULEE and any unrecognised code fall back to secondary, the same value as null.
    switch (statut) {
      case "EN_ATTENTE":
        return "warning";
      case "APPROUVEE":
        return "success";
      case "EN_PAIEMENT":
        return "warning";
      case "PAYEE":
        return "success";
      case "REJETEE":
        return "danger";
      case "ANNULEE":
        return "secondary";
      default:
        return "secondary";
    }
  }

  /** Retourne l'icône du statut */
  public String getStatutIcon() {
    if (statut == null) return "pi-circle";
    // Each result is an icon class name with a pi- prefix. APPROUVEE and PAYEE share the same
    // check icon, and null or unknown codes get the neutral circle.
    switch (statut) {
      case "EN_ATTENTE":
        return "pi-clock";
      case "APPROUVEE":
        return "pi-check";
      case "EN_PAIEMENT":
        return "pi-credit-card";
      case "PAYEE":
        return "pi-check";
      case "REJETEE":
        return "pi-times";
      case "ANNULEE":
        return "pi-ban";
      default:
        return "pi-circle";
    }
  }

  /** Retourne le libellé de la méthode de paiement avec traduction */
  public String getMethodePaiementLibelle() {
    if (methodePaiement == null) return "Non défini";
    // Uses the same null-first guard as the status switches. Unrecognised methods are returned
    // exactly as stored.
    switch (methodePaiement) {
      case "ESPECES":
        return "Espèces";
      case "VIREMENT":
        return "Virement bancaire";
      case "CHEQUE":
        return "Chèque";
      case "CARTE_BANCAIRE":
        return "Carte bancaire";
      case "WAVE_MONEY":
        return "Wave Money";
      case "ORANGE_MONEY":
        return "Orange Money";
      case "FREE_MONEY":
        return "Free Money";
      default:
        return methodePaiement;
    }
  }

  /** Retourne la date de demande formatée */
  public String getDateDemandeFormatee() {
    if (dateDemande == null) return "";
    // A new formatter is built on each call. The dd/MM/yyyy pattern gives a two-digit day and
    // month and a four-digit year, separated by slashes.
    return dateDemande.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
  }

  /** Retourne la date d'approbation formatée */
  public String getDateApprobationFormatee() {
    if (dateApprobation == null) return "";
    return dateApprobation.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
  }

  /** Retourne la date de paiement formatée */
  public String getDatePaiementFormatee() {
    if (datePaiement == null) return "";
    // The payment timestamp adds hours on a 24-hour clock and minutes, and drops the seconds.
    return datePaiement.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
  }

  /** Retourne les frais d'adhésion formatés avec la devise */
  public String getFraisAdhesionFormatte() {
    if (fraisAdhesion == null) return "0 FCFA";
    // The amount is converted to double and then formatted with no decimals, so it is rounded to a
    // whole unit. Thousands are grouped with the separator of the default locale, for example
    // 1500000 becomes 1,500,000 in an English locale.
    return String.format("%,.0f FCFA", fraisAdhesion.doubleValue());
  }

  /** Retourne le montant payé formaté avec la devise */
  public String getMontantPayeFormatte() {
    if (montantPaye == null) return "0 FCFA";
    // A null payment is shown as zero, which matches what getMontantPaye returns.
    return String.format("%,.0f FCFA", montantPaye.doubleValue());
  }

  /** Retourne le montant restant formaté avec la devise */
  public String getMontantRestantFormatte() {
    // No null check is needed because getMontantRestant already returns zero, the full fee or a
    // non-negative difference.
    return String.format("%,.0f FCFA", getMontantRestant().doubleValue());
  }
}
