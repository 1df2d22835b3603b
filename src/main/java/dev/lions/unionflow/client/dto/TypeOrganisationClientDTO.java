/*
 * Carries one catalogue entry (an id, a code, a label and an active flag) as a serializable bean
 * of plain getters and setters.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.util.UUID;

/**
 * DTO d'un type d'organisation du catalogue (code, libellé, actif)
 */
public class TypeOrganisationClientDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private UUID id;
  private String code;
  private String libelle;
  /**
   * Boxed Boolean, so it may be null as well as true or false.
   */
  private Boolean actif;

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getLibelle() {
    return libelle;
  }

  public void setLibelle(String libelle) {
    this.libelle = libelle;
  }

  public Boolean getActif() {
    return actif;
  }

  public void setActif(Boolean actif) {
    this.actif = actif;
  }
}
