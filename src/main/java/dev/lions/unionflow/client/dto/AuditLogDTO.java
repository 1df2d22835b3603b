/*
 * Carries one audit-log entry as a mutable, serializable bean. Each field has a plain getter and
 * setter with no validation, conversion or derived value. The class only moves data between
 * whatever fills it and whatever reads it.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.UUID;

/** DTO pour une entrée du journal d'audit */
public class AuditLogDTO implements Serializable {

  /**
   * Serialization version stamp. Keep it unchanged unless older serialized forms should stop
   * deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Typed as UUID, while entiteId below is a plain String, so the two identifiers are not
   * interchangeable without conversion.
   */
  private UUID id;
  private String typeAction;
  /**
   * Severity and action type are free strings, not enums. Any value is accepted, and comparisons
   * must match the exact text.
   */
  private String severite;
  private String utilisateur;
  private String role;
  private String module;
  private String description;
  private String details;
  private String ipAddress;
  private String userAgent;
  private String sessionId;
  /**
   * Both the before and after snapshots are stored as opaque strings. The class never parses or
   * compares them.
   */
  private String donneesAvant;
  private String donneesApres;
  private String entiteId;
  private String entiteType;
  /**
   * LocalDateTime carries no zone or offset, so the instant it stands for depends on how producer
   * and reader interpret local time.
   */
  private LocalDateTime dateHeure;

  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public String getTypeAction() {
    return typeAction;
  }

  public void setTypeAction(String typeAction) {
    this.typeAction = typeAction;
  }

  public String getSeverite() {
    return severite;
  }

  public void setSeverite(String severite) {
    this.severite = severite;
  }

  public String getUtilisateur() {
    return utilisateur;
  }

  public void setUtilisateur(String utilisateur) {
    this.utilisateur = utilisateur;
  }

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getDonneesAvant() {
    return donneesAvant;
  }

  public void setDonneesAvant(String donneesAvant) {
    this.donneesAvant = donneesAvant;
  }

  public String getDonneesApres() {
    return donneesApres;
  }

  public void setDonneesApres(String donneesApres) {
    this.donneesApres = donneesApres;
  }

  public String getEntiteId() {
    return entiteId;
  }

  public void setEntiteId(String entiteId) {
    this.entiteId = entiteId;
  }

  public String getEntiteType() {
    return entiteType;
  }

  public void setEntiteType(String entiteType) {
    this.entiteType = entiteType;
  }

  public LocalDateTime getDateHeure() {
    return dateHeure;
  }

  public void setDateHeure(LocalDateTime dateHeure) {
    this.dateHeure = dateHeure;
  }
}
