/*
 * Holds one event's data as a mutable, serializable bean with one computed query, isComplet, which
 * compares the registration count with the capacity. Every other member is a plain getter or
 * setter with no checks. Counts and flags are boxed types, so an unset value stays null, and
 * isComplet treats a null on either side as not full. Money amounts use BigDecimal next to a
 * separate currency code that the class never checks against them.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.UUID;

/** DTO pour un événement associatif */
public class EvenementDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private UUID id;
  private String titre;
  private String description;
  private String typeEvenement;
  private String statut;
  private String priorite;
  private String lieu;
  private String adresse;
  private String ville;
  private String region;
  private String organisateur;
  private String emailOrganisateur;
  private String telephoneOrganisateur;
  /**
   * Null here means no capacity is recorded. isComplet then always answers false, whatever the
   * registration count.
   */
  private Integer capaciteMax;
  /**
   * Compared against capaciteMax by isComplet. Nothing in this class keeps it below that capacity
   * or above zero.
   */
  private Integer participantsInscrits;
  /**
   * Not used by isComplet: only the registered count decides whether the event is full.
   */
  private Integer participantsPresents;
  /**
   * BigDecimal keeps decimal amounts exact. budget and coutReel are independent and never compared
   * here.
   */
  private BigDecimal budget;
  private BigDecimal coutReel;
  private String codeDevise;
  /**
   * Dates and times are kept in four separate fields with no zone. No check ties dateFin after
   * dateDebut or heureFin after heureDebut.
   */
  private LocalDate dateDebut;
  private LocalDate dateFin;
  private LocalTime heureDebut;
  private LocalTime heureFin;
  /**
   * Both the association id and its name are stored, and nothing here keeps the two consistent.
   */
  private UUID associationId;
  private String nomAssociation;
  /**
   * Boxed Boolean: besides true and false it can be null, so callers that unbox it directly must
   * handle the null case.
   */
  private Boolean inscriptionObligatoire;
  private Boolean evenementPublic;
  /**
   * Creation timestamp without a zone, set only through its setter.
   */
  private LocalDateTime dateCreation;

  /** Complet quand les inscrits atteignent la capacité maximale */
  public boolean isComplet() {
    // Each null check must come before the comparison, because unboxing a null Integer throws
    // NullPointerException. Example: capaciteMax 50 with participantsInscrits 50 gives true and 49
    // gives false. 60 also gives true, because the test is greater than or equal.
    return capaciteMax != null && participantsInscrits != null && participantsInscrits >= capaciteMax;
  }

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getTitre() {
    return titre;
  }

  public void setTitre(String titre) {
    this.titre = titre;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getTypeEvenement() {
    return typeEvenement;
  }

  public void setTypeEvenement(String typeEvenement) {
    this.typeEvenement = typeEvenement;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public String getPriorite() {
    return priorite;
  }

  public void setPriorite(String priorite) {
    this.priorite = priorite;
  }

  public String getLieu() {
    return lieu;
  }

  public void setLieu(String lieu) {
    this.lieu = lieu;
  }

  public String getAdresse() {
    return adresse;
  }

  public void setAdresse(String adresse) {
    this.adresse = adresse;
  }

  public String getVille() {
    return ville;
  }

  public void setVille(String ville) {
    this.ville = ville;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getOrganisateur() {
    return organisateur;
  }

  public void setOrganisateur(String organisateur) {
    this.organisateur = organisateur;
  }

  public String getEmailOrganisateur() {
    return emailOrganisateur;
  }

  public void setEmailOrganisateur(String emailOrganisateur) {
    this.emailOrganisateur = emailOrganisateur;
  }

  public String getTelephoneOrganisateur() {
    return telephoneOrganisateur;
  }

  public void setTelephoneOrganisateur(String telephoneOrganisateur) {
    this.telephoneOrganisateur = telephoneOrganisateur;
  }

  public Integer getCapaciteMax() {
    return capaciteMax;
  }

  public void setCapaciteMax(Integer capaciteMax) {
    this.capaciteMax = capaciteMax;
  }

  public Integer getParticipantsInscrits() {
    return participantsInscrits;
  }

  public void setParticipantsInscrits(Integer participantsInscrits) {
    this.participantsInscrits = participantsInscrits;
  }

  public Integer getParticipantsPresents() {
    return participantsPresents;
  }

  public void setParticipantsPresents(Integer participantsPresents) {
    this.participantsPresents = participantsPresents;
  }

  public BigDecimal getBudget() {
    return budget;
  }

  public void setBudget(BigDecimal budget) {
    this.budget = budget;
  }

  public BigDecimal getCoutReel() {
    return coutReel;
  }

  public void setCoutReel(BigDecimal coutReel) {
    this.coutReel = coutReel;
  }

  public String getCodeDevise() {
    return codeDevise;
  }

  public void setCodeDevise(String codeDevise) {
    this.codeDevise = codeDevise;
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

  public LocalTime getHeureDebut() {
    return heureDebut;
  }

  public void setHeureDebut(LocalTime heureDebut) {
    this.heureDebut = heureDebut;
  }

  public LocalTime getHeureFin() {
    return heureFin;
  }

  public void setHeureFin(LocalTime heureFin) {
    this.heureFin = heureFin;
  }

  public UUID getAssociationId() {
    return associationId;
  }

  public void setAssociationId(UUID associationId) {
    this.associationId = associationId;
  }

  public String getNomAssociation() {
    return nomAssociation;
  }

  public void setNomAssociation(String nomAssociation) {
    this.nomAssociation = nomAssociation;
  }

  public Boolean getInscriptionObligatoire() {
    return inscriptionObligatoire;
  }

  public void setInscriptionObligatoire(Boolean inscriptionObligatoire) {
    this.inscriptionObligatoire = inscriptionObligatoire;
  }

  public Boolean getEvenementPublic() {
    return evenementPublic;
  }

  public void setEvenementPublic(Boolean evenementPublic) {
    this.evenementPublic = evenementPublic;
  }

  public LocalDateTime getDateCreation() {
    return dateCreation;
  }

  public void setDateCreation(LocalDateTime dateCreation) {
    this.dateCreation = dateCreation;
  }
}
