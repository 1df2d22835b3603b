/*
 * Holds one contribution owed by a member to an association, with the amount due, the amount paid
 * so far, due date, status and payment details, and derives payment progress, lateness and display
 * text from them. The money helpers build on one another: isEnRetard relies on
 * isPayeeIntegralement, getJoursRetard on isEnRetard, and getMontantRestantFormatte on
 * getMontantRestant. Status, type and payment-method codes are mapped by string switches to French
 * labels, severity names and icon classes, each with a fallback for null or unknown codes.
 * Lateness depends on the current system date, so the same instance can give different answers
 * from one day to the next.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class CotisationDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private java.util.UUID id;
  private String numeroReference;
  private java.util.UUID membreId;
  private String numeroMembre;
  private String nomMembre;
  private java.util.UUID associationId;
  private String nomAssociation;
  private String typeCotisation;
  private String libelle;
  private String description;
  private BigDecimal montantDu;
  private BigDecimal montantPaye;
  private String codeDevise;
  private String statut;
  private LocalDate dateEcheance;
  private LocalDateTime datePaiement;
  private String methodePaiement;
  private String referencePaiement;
  private String observations;
  private LocalDateTime dateCreation;
  private String waveSessionId;

  public CotisationDTO() {}

  public java.util.UUID getId() {
    return id;
  }

  public void setId(java.util.UUID id) {
    this.id = id;
  }

  public String getNumeroReference() {
    return numeroReference;
  }

  public void setNumeroReference(String numeroReference) {
    this.numeroReference = numeroReference;
  }

  public java.util.UUID getMembreId() {
    return membreId;
  }

  public void setMembreId(java.util.UUID membreId) {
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

  public java.util.UUID getAssociationId() {
    return associationId;
  }

  public void setAssociationId(java.util.UUID associationId) {
    this.associationId = associationId;
  }

  public String getNomAssociation() {
    return nomAssociation;
  }

  public void setNomAssociation(String nomAssociation) {
    this.nomAssociation = nomAssociation;
  }

  public String getTypeCotisation() {
    return typeCotisation;
  }

  public void setTypeCotisation(String typeCotisation) {
    this.typeCotisation = typeCotisation;
  }

  public String getLibelle() {
    return libelle;
  }

  public void setLibelle(String libelle) {
    this.libelle = libelle;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public BigDecimal getMontantDu() {
    return montantDu;
  }

  public void setMontantDu(BigDecimal montantDu) {
    this.montantDu = montantDu;
  }

  public BigDecimal getMontantPaye() {
    // Unlike the field, this getter turns null into zero; isPayeeIntegralement, getMontantRestant
    // and getPourcentagePaiement read the field directly and handle null themselves.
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

  public LocalDate getDateEcheance() {
    return dateEcheance;
  }

  public void setDateEcheance(LocalDate dateEcheance) {
    this.dateEcheance = dateEcheance;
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

  public String getObservations() {
    return observations;
  }

  public void setObservations(String observations) {
    this.observations = observations;
  }

  public LocalDateTime getDateCreation() {
    return dateCreation;
  }

  public void setDateCreation(LocalDateTime dateCreation) {
    this.dateCreation = dateCreation;
  }

  public String getWaveSessionId() {
    return waveSessionId;
  }

  public void setWaveSessionId(String waveSessionId) {
    this.waveSessionId = waveSessionId;
  }

  public boolean isPayeeIntegralement() {
    // Overpayment also counts as full payment; if either amount is missing the answer is false,
    // even when the amount due is zero.
    return montantPaye != null && montantDu != null && montantPaye.compareTo(montantDu) >= 0;
  }

  public boolean isEnRetard() {
    // Late only from the day after dateEcheance, judged by LocalDate.now() in the system default
    // time zone, and only while not fully paid; the statut field is not consulted.
    return dateEcheance != null
            && LocalDate.now().isAfter(dateEcheance)
            && !isPayeeIntegralement();
  }

  public BigDecimal getMontantRestant() {
    // No amount due means nothing remains; no payment means the whole amount due remains.
    if (montantDu == null) return BigDecimal.ZERO;
    if (montantPaye == null) return montantDu;

    BigDecimal restant = montantDu.subtract(montantPaye);
    // Clamped at zero: due 1000 and paid 1200 gives -200, returned as 0.
    return restant.compareTo(BigDecimal.ZERO) > 0 ? restant : BigDecimal.ZERO;
  }

  public int getPourcentagePaiement() {
    // A zero or missing amount due returns 0 before dividing, which keeps the division below from
    // dividing by zero.
    if (montantDu == null || montantDu.compareTo(BigDecimal.ZERO) == 0) return 0;

    if (montantPaye == null) return 0;

    // Rounded half-up to a whole percent and not capped: paid 333 of 1000 gives 33300/1000 = 33.3,
    // so 33; paid 1500 of 1000 gives 150.
    return montantPaye
            .multiply(BigDecimal.valueOf(100))
            .divide(montantDu, 0, RoundingMode.HALF_UP)
            .intValue();
  }

  public long getJoursRetard() {
    // Zero unless isEnRetard; on the first late day the count is 1, and ten days past the due date
    // it is 10.
    if (dateEcheance == null || !isEnRetard()) return 0;

    return ChronoUnit.DAYS.between(dateEcheance, LocalDate.now());
  }

  public String getTypeCotisationLibelle() {
    if (typeCotisation == null) return "Non défini";

    // Unknown codes fall through to the raw code, so a type without its own case is still shown as
    // it is.
    return switch (typeCotisation) {
      case "MENSUELLE" -> "Mensuelle";
      case "TRIMESTRIELLE" -> "Trimestrielle";
      case "SEMESTRIELLE" -> "Semestrielle";
      case "ANNUELLE" -> "Annuelle";
      case "EXCEPTIONNELLE" -> "Exceptionnelle";
      case "ADHESION" -> "Adhésion";
      default -> typeCotisation;
    };
  }

  public String getStatutLibelle() {
    if (statut == null) return "Non défini";

    // Same fallback rule as the type labels: null gives Non défini, and unknown status codes print
    // as they are.
    return switch (statut) {
      case "EN_ATTENTE" -> "En attente";
      case "PAYEE" -> "Payée";
      case "PARTIELLEMENT_PAYEE" -> "Partiellement payée";
      case "EN_RETARD" -> "En retard";
      case "REMBOURSEE" -> "Remboursée";
      case "ANNULEE" -> "Annulée";
      default -> statut;
    };
  }

  public String getMethodePaiementLibelle() {
    if (methodePaiement == null) return "Non défini";

    return switch (methodePaiement) {
      case "ESPECES" -> "Espèces";
      case "CHEQUE" -> "Chèque";
      case "VIREMENT" -> "Virement bancaire";
      case "CARTE_BANCAIRE" -> "Carte bancaire";
      case "ORANGE_MONEY" -> "Orange Money";
      case "WAVE_MONEY" -> "Wave Money";
      case "FREE_MONEY" -> "Free Money";
      default -> methodePaiement;
    };
  }

  /**
   * Returns severity names for a status tag; any status without its own case, including unknown
   * ones, gets secondary.
   */
  public String getStatutSeverity() {
    if (statut == null) return "secondary";

    return switch (statut) {
      case "PAYEE" -> "success";
      case "EN_ATTENTE" -> "warning";
      case "PARTIELLEMENT_PAYEE" -> "info";
      case "EN_RETARD" -> "danger";
      case "REMBOURSEE", "ANNULEE" -> "secondary";
      default -> "secondary";
    };
  }

  public String getStatutIcon() {
    if (statut == null) return "pi-circle";

    // Only four statuses have their own icon class; refunded, cancelled and unknown statuses share
    // the default circle.
    return switch (statut) {
      case "PAYEE" -> "pi-check";
      case "EN_ATTENTE" -> "pi-clock";
      case "PARTIELLEMENT_PAYEE" -> "pi-minus";
      case "EN_RETARD" -> "pi-exclamation-triangle";
      default -> "pi-circle";
    };
  }

  public String getDateEcheanceFormatee() {
    if (dateEcheance == null) return "";
    // The due date has no time part, so only day, month and year are printed; a missing date gives
    // an empty string.
    return dateEcheance.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
  }

  public String getDatePaiementFormatee() {
    if (datePaiement == null) return "";
    return datePaiement.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
  }

  public String getMontantDuFormatte() {
    if (montantDu == null) return "0 FCFA";
    // %,.0f rounds half-up to whole units and inserts the default locale's grouping separator, so
    // 1234567.5 prints as 1,234,568 FCFA under an English locale.
    return String.format("%,.0f FCFA", montantDu.doubleValue());
  }

  public String getMontantPayeFormatte() {
    if (montantPaye == null) return "0 FCFA";
    return String.format("%,.0f FCFA", montantPaye.doubleValue());
  }

  public String getMontantRestantFormatte() {
    // Uses getMontantRestant, so a missing amount due and an overpayment both print as 0 FCFA.
    return String.format("%,.0f FCFA", getMontantRestant().doubleValue());
  }
}
