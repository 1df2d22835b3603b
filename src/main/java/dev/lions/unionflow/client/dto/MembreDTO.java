/*
 * Holds one member's data as a mutable, serializable bean. Besides plain getters and setters, it
 * derives a display name by joining prenom and nom and skipping whichever is null.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * DTO pour un membre
 */
public class MembreDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private UUID id;
  private String numeroMembre;
  private String nom;
  private String prenom;
  private String email;
  private String telephone;
  private String profession;
  private String ville;
  /**
   * MembreSearchCriteria.correspond derives the age in whole years from this date. A null value
   * makes any age bound fail.
   */
  private LocalDate dateNaissance;
  private String statut;
  /**
   * Date and time without a zone. MembreSearchCriteria.correspond compares only its date part with
   * the adhesion bounds.
   */
  private LocalDateTime dateInscription;
  /**
   * Links the member to an association by id only; no association object is held.
   */
  private UUID associationId;

  /**
   * Builds prenom plus a space, then nom, using an empty string for each null part. Examples:
   * prenom "A" and nom "B" give "A B". nom alone gives just "B". prenom alone keeps a trailing
   * space, "A ". Both null give "", never null.
   */
  public String getNomComplet() {
    return (prenom != null ? prenom + " " : "") + (nom != null ? nom : "");
  }

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getNumeroMembre() {
    return numeroMembre;
  }

  public void setNumeroMembre(String numeroMembre) {
    this.numeroMembre = numeroMembre;
  }

  public String getNom() {
    return nom;
  }

  public void setNom(String nom) {
    this.nom = nom;
  }

  public String getPrenom() {
    return prenom;
  }

  public void setPrenom(String prenom) {
    this.prenom = prenom;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public String getProfession() {
    return profession;
  }

  public void setProfession(String profession) {
    this.profession = profession;
  }

  public String getVille() {
    return ville;
  }

  public void setVille(String ville) {
    this.ville = ville;
  }

  public LocalDate getDateNaissance() {
    return dateNaissance;
  }

  public void setDateNaissance(LocalDate dateNaissance) {
    this.dateNaissance = dateNaissance;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public LocalDateTime getDateInscription() {
    return dateInscription;
  }

  public void setDateInscription(LocalDateTime dateInscription) {
    this.dateInscription = dateInscription;
  }

  public UUID getAssociationId() {
    return associationId;
  }

  public void setAssociationId(UUID associationId) {
    this.associationId = associationId;
  }
}
