package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.TypeOrganisationClientDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.RestClientExceptionMapper;
import dev.lions.unionflow.client.service.TypeOrganisationClientService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.model.SelectItem;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean de gestion des organisations (associations)
 *
 * <p>Ce bean gère toutes les opérations CRUD sur les associations/organisations ainsi que les
 * statistiques et recherches.
 *
 * <p>Utilise RestClient pour intégrer avec le backend via les services REST.
 */
@Named("organisationsBean")
@ViewScoped
public class OrganisationsBean implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(OrganisationsBean.class.getName());

  @Inject @RestClient AssociationService associationService;

  @Inject @RestClient TypeOrganisationClientService typeOrganisationClientService;

  private List<AssociationDTO> organisations = new ArrayList<>();
  private List<AssociationDTO> organisationsFiltrees;

  private AssociationDTO organisationSelectionnee;
  private AssociationDTO nouvelleOrganisation;

  // Statistiques
  private long totalOrganisations;
  private long organisationsActives;
  private long organisationsInactives;

  // Filtres
  private String rechercheGlobale;
  private String filtreStatut;
  private String filtreType;

  /** Catalogue des types d'organisation (codes dynamiques). */
  private List<TypeOrganisationClientDTO> typesCatalogue = new ArrayList<>();

  private String filtreRegion;

  @PostConstruct
  public void init() {
    // Organisations must load before statistics, because every fallback in chargerStatistiques
    // counts from this list; reversing the order would make those fallbacks report zero.
    chargerOrganisations();
    chargerStatistiques();
    chargerTypesOrganisation();
  }

  /**
   * Charge la liste de toutes les organisations depuis le backend
   */
  public void chargerOrganisations() {
    try {
      // Only the first page of up to 1000 entries is fetched, so the list and the local fallback
      // statistics cover at most 1000 organisations.
      organisations = associationService.listerToutes(0, 1000);
      // Both fields point to the same list object, so later add, set and remove calls on
      // organisations also show in the filtered view until appliquerFiltres replaces it with a
      // separate list.
      organisationsFiltrees = organisations;
      LOGGER.info("Chargement de " + organisations.size() + " organisations");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des organisations: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de charger les organisations: " + e.getMessage()));
      // On failure both lists are reset to empty, non-null lists so the view and the fallback
      // statistics can still iterate them.
      organisations = new ArrayList<>();
      organisationsFiltrees = new ArrayList<>();
    }
  }

  /**
   * Charge le catalogue des types d'organisation actifs.
   */
  public void chargerTypesOrganisation() {
    try {
      // Only active types are requested. A failure leaves an empty catalogue, which makes the
      // select lists contain only their placeholder and leaves the default type in new forms null.
      typesCatalogue = typeOrganisationClientService.list(true);
    } catch (Exception e) {
      LOGGER.severe("Impossible de charger le catalogue des types d'organisation: " + e.getMessage());
      typesCatalogue = new ArrayList<>();
    }
  }

  /** Charge les statistiques des organisations */
  public void chargerStatistiques() {
    try {
      AssociationService.StatistiquesAssociationDTO stats = associationService.obtenirStatistiques();
      if (stats != null) {
        // Utiliser les vraies statistiques du backend
        this.totalOrganisations =
            stats.getTotalAssociations() != null ? stats.getTotalAssociations().longValue() : 0;
        this.organisationsActives =
            stats.getAssociationsActives() != null ? stats.getAssociationsActives().longValue() : 0;
        this.organisationsInactives =
            stats.getAssociationsInactives() != null
                ? stats.getAssociationsInactives().longValue()
                : 0;
      } else {
        // Fallback: calculer depuis la liste chargée si l'endpoint stats retourne vide
        this.totalOrganisations = organisations.size();
        this.organisationsActives =
            organisations.stream()
                .filter(o -> o.getStatut() != null && "ACTIVE".equals(o.getStatut()))
                .count();
        // Inactive is everything not exactly "ACTIVE", so SUSPENDUE and DISSOUTE count as inactive
        // here. For example, 10 loaded with 7 ACTIVE gives 7 active and 3 inactive.
        this.organisationsInactives = totalOrganisations - organisationsActives;
      }
    } catch (RestClientExceptionMapper.UnauthorizedException e) {
      LOGGER.warning("Statistiques non autorisées (401): " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Information",
                  "Statistiques indisponibles (non autorisé) — affichage des données sans stats."));
      this.totalOrganisations = organisations.size();
      this.organisationsActives =
          organisations.stream()
              .filter(o -> o.getStatut() != null && "ACTIVE".equals(o.getStatut()))
              .count();
      this.organisationsInactives = totalOrganisations - organisationsActives;
    } catch (Exception e) {
      LOGGER.warning("Impossible de charger les statistiques: " + e.getMessage());
      // Calculer les statistiques depuis la liste locale en cas d'erreur
      this.totalOrganisations = organisations.size();
      this.organisationsActives =
          organisations.stream()
              .filter(o -> o.getStatut() != null && "ACTIVE".equals(o.getStatut()))
              .count();
      this.organisationsInactives = totalOrganisations - organisationsActives;
    }
  }

  /** Prépare une nouvelle organisation pour le formulaire. Type par défaut = premier du catalogue (code dynamique). */
  public void preparerNouvelleOrganisation() {
    nouvelleOrganisation = new AssociationDTO();
    nouvelleOrganisation.setStatut("ACTIVE");
    // The catalogue is reloaded here when it is empty, since a failure during init would otherwise
    // leave the form with no type to pick.
    if (typesCatalogue == null || typesCatalogue.isEmpty()) {
      chargerTypesOrganisation();
    }
    String typeDefaut = null;
    if (typesCatalogue != null) {
      // A type with a null actif flag counts as active. The first such code in catalogue order
      // becomes the default, or null if none qualifies.
      typeDefaut = typesCatalogue.stream()
          .filter(t -> t.getActif() == null || Boolean.TRUE.equals(t.getActif()))
          .map(TypeOrganisationClientDTO::getCode)
          .findFirst()
          .orElse(null);
    }
    nouvelleOrganisation.setTypeAssociation(typeDefaut);
    // The founding date defaults to the current server date.
    nouvelleOrganisation.setDateFondation(LocalDate.now());
  }

  /** Crée une nouvelle organisation dans le backend. */
  public void creerOrganisation() {
    try {
      // Appel au backend via RestClient (creer)
      AssociationDTO creee = associationService.creer(nouvelleOrganisation);
      // The created organisation goes first in the list and is shown without a reload. Statistics
      // are then refreshed and may fall back to this updated list.
      organisations.add(0, creee);
      organisationsFiltrees = organisations;

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Succès",
                  "Organisation '" + creee.getNom() + "' créée avec succès"));

      // The form object is cleared only on success, so the user's input stays available for a
      // retry after an error.
      nouvelleOrganisation = null;
      chargerStatistiques();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la création: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de créer l'organisation: " + e.getMessage()));
    }
  }

  /** Modifie une organisation existante dans le backend. */
  public void modifierOrganisation() {
    try {
      // Appel au backend via RestClient (modifier)
      AssociationDTO modifiee =
          associationService.modifier(organisationSelectionnee.getId(), organisationSelectionnee);

      // Mettre à jour la liste
      int index = organisations.indexOf(organisationSelectionnee);
      if (index >= 0) {
        organisations.set(index, modifiee);
        organisationsFiltrees = organisations;
      }

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Succès", "Organisation modifiée avec succès"));

      // Selection is cleared only on success, so a failed edit keeps the form populated.
      organisationSelectionnee = null;
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la modification: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de modifier l'organisation: " + e.getMessage()));
    }
  }

  /**
   * Supprime une organisation depuis le backend
   *
   * @param organisation L'organisation à supprimer
   */
  public void supprimerOrganisation(AssociationDTO organisation) {
    try {
      // Appel au backend via RestClient
      associationService.supprimer(organisation.getId());

      // Mettre à jour la liste
      organisations.remove(organisation);
      organisationsFiltrees = organisations;

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Succès", "Organisation supprimée avec succès"));

      chargerStatistiques();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la suppression: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de supprimer l'organisation: " + e.getMessage()));
    }
  }

  /**
   * Active une organisation via le backend
   *
   * @param organisation L'organisation à activer
   */
  public void activerOrganisation(AssociationDTO organisation) {
    try {
      // Appel au backend via RestClient
      associationService.activer(organisation.getId());

      // Mettre à jour le statut localement
      organisation.setStatut("ACTIVE");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Organisation activée"));

      chargerStatistiques();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'activation: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'activer l'organisation"));
    }
  }

  /**
   * Désactive une organisation via le backend
   *
   * @param organisation L'organisation à désactiver
   */
  public void desactiverOrganisation(AssociationDTO organisation) {
    try {
      // Appel au backend via RestClient
      associationService.suspendre(organisation.getId());

      // Mettre à jour le statut localement
      organisation.setStatut("SUSPENDUE");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Organisation désactivée"));

      chargerStatistiques();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la désactivation: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de désactiver l'organisation"));
    }
  }

  /**
   * Recherche des organisations par terme via le backend
   *
   * @param query Terme de recherche
   * @return Liste des organisations correspondant à la recherche
   */
  public List<AssociationDTO> rechercherOrganisations(String query) {
    // A blank query returns the full loaded list without calling the backend. This is the same
    // list instance, not a copy.
    if (query == null || query.trim().isEmpty()) {
      return organisations;
    }

    try {
      // Appel au backend via RestClient
      List<AssociationDTO> resultats =
          associationService.rechercher(query, null, null, null, null, 0, 100);
      LOGGER.info(
          "Recherche d'organisations pour '"
              + query
              + "': "
              + (resultats != null ? resultats.size() : 0)
              + " résultat(s)");
      // A null backend result becomes an immutable empty list, so callers never receive null from
      // this method.
      return resultats != null ? resultats : List.of();
    } catch (Exception e) {
      LOGGER.severe(
          "Erreur lors de la recherche d'organisations pour '" + query + "': " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de rechercher les organisations: " + e.getMessage()));
      return List.of();
    }
  }

  /**
   * Bascule le statut d'une organisation (Active/Inactive)
   *
   * @param organisation L'organisation dont on veut basculer le statut
   */
  public void basculerStatutOrganisation(AssociationDTO organisation) {
    // An organisation with a null status is left untouched, with no backend call.
    if (organisation == null || organisation.getStatut() == null) {
      return;
    }

    String statutActuel = organisation.getStatut();
    // Any status other than "ACTIVE", including SUSPENDUE and DISSOUTE, is treated as inactive and
    // gets activated.
    if ("ACTIVE".equals(statutActuel)) {
      desactiverOrganisation(organisation);
    } else {
      activerOrganisation(organisation);
    }
  }

  /** Applique les filtres sur la liste des organisations */
  public void appliquerFiltres() {
    organisationsFiltrees =
        organisations.stream()
            .filter(
                o -> {
                  boolean match = true;

                  // The search text is not trimmed, only lowercased, so surrounding spaces must be
                  // present in the name, city or description to match.
                  if (rechercheGlobale != null && !rechercheGlobale.trim().isEmpty()) {
                    String recherche = rechercheGlobale.toLowerCase();
                    match =
                        o.getNom().toLowerCase().contains(recherche)
                            || (o.getVille() != null
                                && o.getVille().toLowerCase().contains(recherche))
                            || (o.getDescription() != null
                                && o.getDescription().toLowerCase().contains(recherche));
                  }

                  // Status, type and region filters use exact, case-sensitive equality. An empty
                  // string, as sent by the "Tous" select item, disables that filter.
                  if (match && filtreStatut != null && !filtreStatut.isEmpty()) {
                    match = filtreStatut.equals(o.getStatut());
                  }

                  if (match && filtreType != null && !filtreType.isEmpty()) {
                    match = filtreType.equals(o.getTypeAssociation());
                  }

                  if (match && filtreRegion != null && !filtreRegion.isEmpty()) {
                    match = filtreRegion.equals(o.getRegion());
                  }

                  return match;
                })
            .toList();
  }

  /** Réinitialise tous les filtres */
  public void reinitialiserFiltres() {
    rechercheGlobale = null;
    filtreStatut = null;
    filtreType = null;
    filtreRegion = null;
    // Resetting points the filtered view back to the live list instance instead of recomputing it.
    organisationsFiltrees = organisations;
  }

  /** Recharge toutes les données */
  public void recharger() {
    // This runs in the same order as init, with list before statistics, but does not reload the
    // type catalogue.
    chargerOrganisations();
    chargerStatistiques();
  }

  // Getters et Setters

  public List<AssociationDTO> getOrganisations() {
    return organisations;
  }

  public void setOrganisations(List<AssociationDTO> organisations) {
    this.organisations = organisations;
  }

  public List<AssociationDTO> getOrganisationsFiltrees() {
    return organisationsFiltrees;
  }

  public void setOrganisationsFiltrees(List<AssociationDTO> organisationsFiltrees) {
    this.organisationsFiltrees = organisationsFiltrees;
  }

  public AssociationDTO getOrganisationSelectionnee() {
    return organisationSelectionnee;
  }

  public void setOrganisationSelectionnee(AssociationDTO organisationSelectionnee) {
    this.organisationSelectionnee = organisationSelectionnee;
  }

  public AssociationDTO getNouvelleOrganisation() {
    return nouvelleOrganisation;
  }

  public void setNouvelleOrganisation(AssociationDTO nouvelleOrganisation) {
    this.nouvelleOrganisation = nouvelleOrganisation;
  }

  public long getTotalOrganisations() {
    return totalOrganisations;
  }

  public long getOrganisationsActives() {
    return organisationsActives;
  }

  public long getOrganisationsInactives() {
    return organisationsInactives;
  }

  public String getRechercheGlobale() {
    return rechercheGlobale;
  }

  public void setRechercheGlobale(String rechercheGlobale) {
    this.rechercheGlobale = rechercheGlobale;
  }

  public String getFiltreStatut() {
    return filtreStatut;
  }

  public void setFiltreStatut(String filtreStatut) {
    this.filtreStatut = filtreStatut;
  }

  public String getFiltreType() {
    return filtreType;
  }

  public void setFiltreType(String filtreType) {
    this.filtreType = filtreType;
  }

  public String getFiltreRegion() {
    return filtreRegion;
  }

  public void setFiltreRegion(String filtreRegion) {
    this.filtreRegion = filtreRegion;
  }

  /**
   * Vérifie si l'organisation est active
   *
   * @param organisation L'organisation à vérifier
   * @return true si l'organisation est active, false sinon
   */
  public boolean estActive(AssociationDTO organisation) {
    // A null organisation or a null status both count as not active.
    if (organisation != null && organisation.getStatut() != null) {
      return "ACTIVE".equals(organisation.getStatut());
    }
    return false;
  }

  /**
   * Retourne le statut ACTIVE
   *
   * @return Le statut ACTIVE
   */
  public String getStatutActive() {
    return "ACTIVE";
  }

  /**
   * Retourne le statut INACTIVE
   *
   * @return Le statut INACTIVE
   */
  public String getStatutInactive() {
    return "INACTIVE";
  }

  /**
   * Retourne le statut SUSPENDUE
   *
   * @return Le statut SUSPENDUE
   */
  public String getStatutSuspendue() {
    return "SUSPENDUE";
  }

  /**
   * Retourne le statut DISSOUTE
   *
   * @return Le statut DISSOUTE
   */
  public String getStatutDissoute() {
    return "DISSOUTE";
  }

  /**
   * Retourne la liste des statuts disponibles pour utilisation directe dans les composants PrimeFaces
   *
   * @return Liste des statuts d'organisation
   */
  public List<SelectItem> getStatutsSelectItems() {
    List<SelectItem> items = new ArrayList<>();
    // The empty value lets appliquerFiltres treat this entry as "no status filter".
    items.add(new SelectItem("", "Tous les statuts"));
    items.add(new SelectItem("ACTIVE", "Active"));
    items.add(new SelectItem("INACTIVE", "Inactive"));
    items.add(new SelectItem("SUSPENDUE", "Suspendue"));
    items.add(new SelectItem("DISSOUTE", "Dissoute"));
    return items;
  }

  /**
   * Retourne la liste des types d'organisation (depuis le catalogue) pour PrimeFaces.
   * La valeur stockée est le code du type.
   *
   * @return Liste des types d'organisation (code, libellé)
   */
  public List<SelectItem> getTypesSelectItems() {
    List<SelectItem> items = new ArrayList<>();
    // The empty value lets appliquerFiltres treat this entry as "no type filter".
    items.add(new SelectItem("", "Tous les types"));
    if (typesCatalogue != null) {
      for (TypeOrganisationClientDTO type : typesCatalogue) {
        // Only types explicitly marked inactive are skipped, and a null actif flag is kept,
        // matching the default-type rule in preparerNouvelleOrganisation.
        if (Boolean.FALSE.equals(type.getActif())) {
          continue;
        }
        items.add(new SelectItem(type.getCode(), type.getLibelle()));
      }
    }
    return items;
  }

  /**
   * Retourne la liste des types d'organisation pour le formulaire de création (avec "Sélectionner...").
   */
  public List<SelectItem> getTypesSelectItemsForForm() {
    List<SelectItem> items = new ArrayList<>();
    // The empty placeholder value has no matching type code, so choosing it leaves the form
    // without a type.
    items.add(new SelectItem("", "Sélectionner..."));
    if (typesCatalogue != null) {
      for (TypeOrganisationClientDTO type : typesCatalogue) {
        if (Boolean.FALSE.equals(type.getActif())) {
          continue;
        }
        items.add(new SelectItem(type.getCode(), type.getLibelle()));
      }
    }
    return items;
  }
}
