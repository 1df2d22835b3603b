/*
 * Holds one association's data as a mutable, serializable bean. Every field is private and has a
 * plain getter and setter. Nothing is checked or derived, so any field may be null until something
 * sets it.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.UUID;

/**
 * DTO pour une association (organisation, entité)
 */
public class AssociationDTO implements Serializable {

  /**
   * Fixed serialization version. Changing it makes instances serialized under the old value fail
   * to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * No constructor or default generates this identifier, so it stays null until setId is called.
   */
  private UUID id;
  private String nom;
  private String typeAssociation;
  private String statut;
  private String description;
  private String ville;
  private String region;
  /**
   * A date with no time or zone, and a serializable type, as the class's Serializable contract
   * needs.
   */
  private LocalDate dateFondation;
  /**
   * Boxed Integer rather than int, so an unset count stays null instead of reading as zero.
   */
  private Integer nombreMembres;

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

  public String getTypeAssociation() {
    return typeAssociation;
  }

  public void setTypeAssociation(String typeAssociation) {
    this.typeAssociation = typeAssociation;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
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

  public LocalDate getDateFondation() {
    return dateFondation;
  }

  public void setDateFondation(LocalDate dateFondation) {
    this.dateFondation = dateFondation;
  }

  public Integer getNombreMembres() {
    return nombreMembres;
  }

  public void setNombreMembres(Integer nombreMembres) {
    this.nombreMembres = nombreMembres;
  }
}
