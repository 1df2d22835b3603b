/*
 * Backs a view-scoped JSF admin page for organisation types and keeps a local list in step with a
 * REST client. init loads the list once. preparerNouveauType or setTypeSelectionne fill
 * typeCourant, the form binds to it, and enregistrerType sends it to creation or update depending
 * on whether it has an id. After a successful call the local list is patched with the server's
 * answer rather than reloaded, and the outcome is shown as a faces message. Every failure is
 * logged and turned into an error message, never rethrown.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.TypeOrganisationClientDTO;
import dev.lions.unionflow.client.service.TypeOrganisationClientService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean UI pour la gestion des types d’organisation. Appelle l’API REST via {@link
 * TypeOrganisationClientService}.
 */
@Named("typeOrganisationsAdminBean")
@ViewScoped
public class TypeOrganisationsAdminBean implements Serializable {

  @Serial private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(TypeOrganisationsAdminBean.class.getName());

  @Inject
  @RestClient
  TypeOrganisationClientService typeOrganisationClientService;

  /**
   * Rows shown on the page; when loading fails chargerTypes puts an empty list here, so the table
   * renders empty instead of failing.
   */
  private List<TypeOrganisationClientDTO> types = new ArrayList<>();

  /** Type en cours d’édition (création ou modification). */
  private TypeOrganisationClientDTO typeCourant;

  /**
   * Row picked in the table; setting it also rebuilds typeCourant as a detached copy of that row.
   */
  private TypeOrganisationClientDTO typeSelectionne;

  @PostConstruct
  public void init() {
    chargerTypes();
  }

  /** Charge la liste des types d’organisation depuis l’API. */
  public void chargerTypes() {
    try {
      // Replaces the whole list, so any entries patched locally after create, update or disable
      // are superseded by the server's view.
      types = typeOrganisationClientService.list(false);
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des types d'organisation: " + e.getMessage());
      // Fallback keeps later add and replaceAll calls working on a mutable list after a failed
      // load.
      types = new ArrayList<>();
    }
  }

  /** Prépare un nouveau type (formulaire vide). */
  public void preparerNouveauType() {
    typeCourant = new TypeOrganisationClientDTO();
    // New types start active, and clearing the selection means no table row stays tied to the
    // blank form.
    typeCourant.setActif(true);
    typeSelectionne = null;
  }

  /** Crée un nouveau type via l’API. */
  private void creerType() {
    try {
      TypeOrganisationClientDTO cree = typeOrganisationClientService.create(typeCourant);
      // Appends the server's returned object, which carries the assigned id, not typeCourant, so a
      // later update can match this row by id.
      types.add(cree);
      // With typeCourant cleared, the next getTypeCourant call hands the form a fresh active blank
      // type.
      typeCourant = null;
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Succès",
                  "Type d'organisation créé avec succès"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la création du type d'organisation: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de créer le type d'organisation: " + e.getMessage()));
    }
  }

  /** Enregistre le type courant : création si id absent, sinon mise à jour. */
  public void enregistrerType() {
    if (typeCourant == null) {
      return;
    }
    // The id picks the path: a form from preparerNouveauType has no id and goes to creerType,
    // while a copy made in setTypeSelectionne keeps the row's id and goes to sauvegarderType.
    if (typeCourant.getId() == null) {
      creerType();
    } else {
      sauvegarderType();
    }
  }

  /** Sauvegarde le type sélectionné (mise à jour via API). */
  private void sauvegarderType() {
    if (typeCourant == null || typeCourant.getId() == null) {
      return;
    }
    try {
      TypeOrganisationClientDTO maj =
          typeOrganisationClientService.update(typeCourant.getId(), typeCourant);
      // Swaps in the server's answer for the entry with the same id; if no entry matches, the list
      // is left unchanged. Unlike creation, typeCourant is kept, so the form still shows the saved
      // values.
      types.replaceAll(t -> t.getId().equals(maj.getId()) ? maj : t);
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Succès", "Type d'organisation mis à jour"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la mise à jour du type d'organisation: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de mettre à jour le type d'organisation: " + e.getMessage()));
    }
  }

  /** Désactive un type d’organisation via l’API. */
  public void desactiverType(UUID id) {
    try {
      typeOrganisationClientService.disable(id);
      // The local flag is flipped only after disable returns without an exception, and the row
      // stays in the list marked inactive instead of being removed.
      types.stream()
          .filter(t -> t.getId().equals(id))
          .findFirst()
          .ifPresent(t -> t.setActif(false));
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Succès", "Type d'organisation désactivé"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la désactivation du type d'organisation: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de désactiver le type d'organisation: " + e.getMessage()));
    }
  }

  // Getters et Setters
  public List<TypeOrganisationClientDTO> getTypes() {
    return types;
  }

  public void setTypes(List<TypeOrganisationClientDTO> types) {
    this.types = types;
  }

  public TypeOrganisationClientDTO getTypeSelectionne() {
    return typeSelectionne;
  }

  public void setTypeSelectionne(TypeOrganisationClientDTO typeSelectionne) {
    this.typeSelectionne = typeSelectionne;
    // The form edits a copy of the selected row, so the list entry changes only when a save
    // succeeds and replaces it with the server's answer.
    this.typeCourant = typeSelectionne;
    if (typeSelectionne != null) {
      // Only id, code, libelle and actif are copied into the edit form.
      typeCourant = new TypeOrganisationClientDTO();
      typeCourant.setId(typeSelectionne.getId());
      typeCourant.setCode(typeSelectionne.getCode());
      typeCourant.setLibelle(typeSelectionne.getLibelle());
      typeCourant.setActif(typeSelectionne.getActif());
    }
  }

  public TypeOrganisationClientDTO getTypeCourant() {
    // Lazily supplies a blank, active type so the form never binds to null, matching what
    // preparerNouveauType builds.
    if (typeCourant == null) {
      typeCourant = new TypeOrganisationClientDTO();
      typeCourant.setActif(true);
    }
    return typeCourant;
  }

  public void setTypeCourant(TypeOrganisationClientDTO typeCourant) {
    this.typeCourant = typeCourant;
  }
}
