/*
 * Backs a JSF member-list page. On creation it pulls all members, aggregate statistics and up to
 * 1000 associations from REST clients, and it keeps them in view-scoped state across postbacks of
 * the same view. One MembreSearchCriteria object holds every filter: the bridge accessors write
 * into it, rechercher sends part of it to the server and narrows the reply locally, and
 * reinitialiserFiltres restores the full list. Row actions change a member's status on the server
 * and then mirror it on the displayed DTO. Group actions work on selectedMembres to send
 * notifications or contribution reminders, or to write a spreadsheet straight into the HTTP
 * response. Failures are logged and turned into FacesMessages or empty lists instead of reaching
 * the page.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.NotificationService;
import dev.lions.unionflow.server.api.dto.membre.MembreSearchCriteria;
import dev.lions.unionflow.server.api.dto.organisation.OrganisationDTO;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.faces.model.SelectItem;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serial;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la gestion avancée des membres UnionFlow.
 *
 * <p>Ce bean orchestre les opérations métier sur les membres d'organisations :
 * recherche multi-critères, modification, changement de statut, envoi de
 * messages, rappels de cotisations et export des données.
 */
@Named("membreListeBean")
@ViewScoped
public class MembreListeBean implements Serializable {

  @Serial
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(MembreListeBean.class.getName());
  /**
   * REST client proxies injected through MicroProfile carry every server call in this bean, and
   * each call site wraps them in try/catch so a network or HTTP error is logged instead of
   * propagating to JSF.
   */
  @Inject
  @RestClient
  @Getter
  @Setter
  MembreService membreService;
  @Inject
  @RestClient
  @Getter
  @Setter
  AssociationService associationService;
  @Inject
  @RestClient
  @Getter
  @Setter
  NotificationService notificationService;
  @Inject
  @RestClient
  @Getter
  @Setter
  CotisationService cotisationService;
  /**
   * Null until chargerStatistiques succeeds, and set back to null on failure; every statistic
   * getter checks for null and falls back to 0.
   */
  private MembreService.StatistiquesMembreDTO statistiques;
  /**
   * Shared filter state: the bridge accessors below read and write it, rechercher and
   * exporterMembres read it, and reinitialiserFiltres swaps it for a fresh empty instance.
   */
  private MembreSearchCriteria searchCriteria = MembreSearchCriteria.builder().build();
  @Getter
  @Setter
  private String typeFilter = "";
  @Getter
  @Setter
  private String cotisationFilter = "";
  @Getter
  @Setter
  private Boolean desEnfants;
  @Getter
  @Setter
  private String sujetMessage;
  @Getter
  @Setter
  private String contenuMessage;
  /**
   * Channels for the group message; replaced by a new empty list after each successful send.
   */
  @Getter
  @Setter
  private List<String> canauxMessage = new ArrayList<>();
  /**
   * Target of the contact dialog; null while the dialog is closed, and envoyerMessageContact
   * refuses to send while it is null.
   */
  @Getter
  @Setter
  private MembreDTO membreAContacter;
  @Getter
  @Setter
  private String messageContact;
  @Getter
  @Setter
  private String sujetContact;
  /**
   * Drives the contact dialog: contacterMembre sets it true, and a successful send or
   * annulerContact sets it false.
   */
  @Getter
  @Setter
  private boolean dialogContactVisible = false;
  @Getter
  @Setter
  private boolean mettreAJourExistants = false;
  /**
   * Passed to both export calls; defaults to EXCEL.
   */
  @Getter
  @Setter
  private String formatExport = "EXCEL";
  /**
   * Column names forwarded to exporterExcel; starts empty.
   */
  @Getter
  @Setter
  private List<String> colonnesExport = new ArrayList<>();
  @Getter
  @Setter
  private boolean exporterSelection = false;
  /**
   * Unfiltered master list from the last chargerMembres; reinitialiserFiltres copies it back into
   * membresFiltres, and setMembres overwrites it.
   */
  private List<MembreDTO> membres = new ArrayList<>();
  /**
   * Rows ticked in the table; the group actions (reminders, selection export, group message)
   * require it to be non-empty and send only the ids.
   */
  @Getter
  @Setter
  private List<MembreDTO> selectedMembres = new ArrayList<>();
  /**
   * The list actually displayed, since getMembres returns this one; searches replace it while the
   * master list stays intact.
   */
  @Getter
  @Setter
  private List<MembreDTO> membresFiltres = new ArrayList<>();
  /**
   * Built from AssociationDTO by copying only id and name; feeds both the select items and the
   * legacy Entite list.
   */
  @Getter
  @Setter
  private List<OrganisationDTO> organisationsDisponibles = new ArrayList<>();
  /**
   * Navigation outcomes; the methods returning them append query parameters and
   * faces-redirect=true, so the browser follows a redirect and the id ends up in the target URL.
   */
  private static final String OUTCOME_MEMBRE_LISTE = "membreListPage";
  private static final String OUTCOME_MEMBRE_PROFIL = "membreProfilPage";
  private static final String OUTCOME_MEMBRE_MODIFIER = "membreModifierPage";
  private static final String OUTCOME_COTISATIONS = "cotisationCollectPage";
  /**
   * Id of the member to edit; chargerMembreSelectionne does nothing while it is null.
   */
  @Getter
  @Setter
  private UUID membreSelectionneId;
  @Getter
  @Setter
  private MembreDTO membreSelectionne;

  @PostConstruct
  public void init() {
    // Each loader catches its own exceptions, so a failed member load still lets statistics and
    // organisations load. The outer catch covers anything that escapes and leaves the statistics
    // null, so the getters report zeros.
    try {
      chargerMembres();
      chargerStatistiques();
      chargerOrganisations();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'initialisation: " + e.getMessage());
      statistiques = null;
    }
  }

  private void chargerMembres() {
    try {
      membres = membreService.listerTous();
      // A copy, so later changes to the displayed list never alter the master list.
      membresFiltres = new ArrayList<>(membres);
      LOGGER.info("Chargement de " + membres.size() + " membres depuis le serveur");
    } catch (Exception e) {
      LOGGER.severe("Impossible de charger les membres depuis le serveur: " + e.getMessage());
      // On failure both lists become empty rather than null, so the table and reinitialiserFiltres
      // keep working.
      membres = new ArrayList<>();
      membresFiltres = new ArrayList<>();
    }
  }

  private void chargerStatistiques() {
    try {
      statistiques = membreService.obtenirStatistiques();
      // Logs 0 when the reply or its total is null, avoiding a NullPointerException on longValue.
      LOGGER.info("Statistiques chargées: " + (statistiques != null && statistiques.getTotalMembres() != null
          ? statistiques
          .getTotalMembres()
          .longValue() : 0) + " membres");
    } catch (Exception e) {
      LOGGER.severe("Impossible de charger les statistiques: " + e.getMessage());
      statistiques = null;
    }
  }

  private void chargerOrganisations() {
    // Reset before the call so that a failure leaves an empty list rather than entries from an
    // earlier load.
    organisationsDisponibles = new ArrayList<>();
    try {
      // Utiliser AssociationService pour récupérer les associations
      List<AssociationDTO> associations = associationService.listerToutes(0, 1000);
      // Page 0 with a size of 1000 is requested; each association becomes an OrganisationDTO
      // carrying only its id and name.
      for (AssociationDTO assoc : associations) {
        OrganisationDTO org = new OrganisationDTO();
        org.setId(assoc.getId());
        org.setNom(assoc.getNom());
        organisationsDisponibles.add(org);
      }
      LOGGER.info("Chargement de " + organisationsDisponibles.size() + " organisations disponibles");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des organisations: " + e.getMessage());
    }
  }

  public void rechercher() {
    // The free-text query takes precedence over the name field, only the first organisation id is
    // sent, and the server is asked for page 0 with up to 100 results. Example: query "dup" with
    // nom "Martin" sends "dup" as the name.
    try {
      // Sanitizes the criteria in place before any field is read, so the server call and the local
      // filter see the same values.
      searchCriteria.sanitize();
      String nomRecherche = searchCriteria.getQuery() != null ? searchCriteria.getQuery() : searchCriteria.getNom();
      List<MembreDTO> resultats = membreService.rechercher(nomRecherche, searchCriteria.getPrenom(),
          searchCriteria.getEmail(), searchCriteria.getTelephone(), searchCriteria.getStatut(),
          searchCriteria.getOrganisationIds() != null && ! searchCriteria.getOrganisationIds().isEmpty() ? searchCriteria.getOrganisationIds().get(0) : null, 0, 100);
      // The server reply is narrowed again by correspond, so criteria fields the REST call does
      // not carry only take effect if correspond checks them.
      membresFiltres = resultats.stream().filter(searchCriteria::correspond).collect(Collectors.toList());
      LOGGER.info("Recherche effectuée: " + membresFiltres.size() + " résultats");
    } catch (Exception e) {
      // A failed search shows an empty table rather than the previous results.
      LOGGER.severe("Erreur lors de la recherche: " + e.getMessage());
      membresFiltres = new ArrayList<>();
    }
  }

  public void reinitialiserFiltres() {
    // Replaces the criteria object rather than clearing its fields, then rebuilds the view from
    // the cached master list without a server call.
    searchCriteria = MembreSearchCriteria.builder().build();
    typeFilter = "";
    cotisationFilter = "";
    desEnfants = null;
    membresFiltres = new ArrayList<>(membres);
  }

  public void actualiser() {
    // Reloads all three data sets and relies on each loader's own error handling. The displayed
    // list goes back to all members while searchCriteria keeps its values.
    chargerMembres();
    chargerStatistiques();
    chargerOrganisations();
  }

  public String modifierMembre(MembreDTO membre) {
    // Example: a member whose id is X yields membreModifierPage?id=X&faces-redirect=true.
    return OUTCOME_MEMBRE_MODIFIER + "?id=" + membre.getId() + "&faces-redirect=true";
  }

  public void chargerMembreSelectionne() {
    // Loads the DTO that modifierMembreSelectionne later sends back; with a null id it leaves
    // membreSelectionne unchanged, and a failed load adds an error message.
    if (membreSelectionneId != null) {
      try {
        membreSelectionne = membreService.obtenirParId(membreSelectionneId);
        LOGGER.info("Membre chargé pour modification: " + membreSelectionne.getNomComplet());
      } catch (Exception e) {
        LOGGER.severe("Erreur lors du chargement du membre: " + e.getMessage());
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                "Impossible de charger le membre: " + e.getMessage()));
      }
    }
  }

  public String modifierMembreSelectionne() {
    try {
      // Sends the whole edited DTO under its own id; if membreSelectionne was never loaded, getId
      // fails and the catch reports the error.
      membreService.modifier(membreSelectionne.getId(), membreSelectionne);
      LOGGER.info("Membre modifié: " + membreSelectionne.getNomComplet());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Le membre a été modifié avec succès"));
      // Keeps the success message in the flash so it survives the redirect to the list page.
      FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
      return OUTCOME_MEMBRE_LISTE + "?faces-redirect=true";
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la modification: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible de modifier le membre: " + e.getMessage()));
      // A null outcome keeps the user on the edit page with the error message and the entered
      // values.
      return null;
    }
  }

  public List<SelectItem> getOrganisationsSelectItems() {
    // The first item has an empty value, which setEntiteFilter turns into a null organisation
    // filter; the others carry UUID strings that setEntiteFilter parses back.
    List<SelectItem> items = new ArrayList<>();
    items.add(new SelectItem("", "Toutes entités"));
    for (OrganisationDTO org : organisationsDisponibles) {
      items.add(new SelectItem(org.getId().toString(), org.getNom()));
    }
    return items;
  }

  public String gererCotisations(MembreDTO membre) {
    return OUTCOME_COTISATIONS + "?membreId=" + membre.getId() + "&faces-redirect=true";
  }

  public void appliquerFiltresAvances() {
    searchCriteria.sanitize();
    // The log line runs after the search, so it describes the sanitized criteria that were
    // actually used.
    rechercher();
    LOGGER.info("Application des filtres avancés: " + searchCriteria.getDescription());
  }

  /**
   * Suggestions pour l'autocomplete des villes.
   *
   * @param query requête de recherche (peut être vide)
   * @return liste de villes correspondantes
   */
  public List<String> completerVilles(String query) {
    try {
      // Any failure yields an empty suggestion list so the autocomplete widget stays usable.
      return membreService.obtenirVilles(query);
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la récupération des villes: " + e.getMessage());
      return new ArrayList<>();
    }
  }

  /**
   * Suggestions pour l'autocomplete des professions.
   *
   * @param query requête de recherche (peut être vide)
   * @return liste de professions correspondantes
   */
  public List<String> completerProfessions(String query) {
    try {
      // Same fallback as completerVilles: errors produce no suggestions rather than an exception.
      return membreService.obtenirProfessions(query);
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la récupération des professions: " + e.getMessage());
      return new ArrayList<>();
    }
  }

  public void suspendreMembre(MembreDTO membre) {
    try {
      // The local DTO status changes only after the server call returns, so the row shows the new
      // state without a reload and stays unchanged when the call fails.
      membreService.suspendre(membre.getId());
      membre.setStatut("SUSPENDU");
      LOGGER.info("Membre suspendu: " + membre.getNomComplet());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Le membre a été suspendu avec succès"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la suspension: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible de suspendre le membre: " + e.getMessage()));
    }
  }

  public void reactiverMembre(MembreDTO membre) {
    try {
      // Calls the same activer endpoint as activerMembre, but also reports the outcome to the
      // user.
      membreService.activer(membre.getId());
      membre.setStatut("ACTIF");
      LOGGER.info("Membre réactivé: " + membre.getNomComplet());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Le membre a été réactivé avec succès"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la réactivation: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible de réactiver le membre: " + e.getMessage()));
    }
  }

  public void contacterMembre(MembreDTO membre) {
    // Clears the previous subject and message before showing the dialog, so text from an earlier
    // contact is not reused.
    membreAContacter = membre;
    sujetContact = "";
    messageContact = "";
    dialogContactVisible = true;
    LOGGER.info("Ouverture du dialogue de contact pour: " + membre.getNomComplet());
  }

  public void envoyerMessageContact() {
    // Rejects a missing target or a blank message; a blank subject is allowed and replaced by a
    // default below.
    if (membreAContacter == null || messageContact == null || messageContact.trim().isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Veuillez saisir un message"));
      return;
    }

    try {
      // Utiliser le sujet saisi par l'utilisateur
      String sujet = sujetContact != null && !sujetContact.trim().isEmpty() ? sujetContact : "Message depuis UnionFlow";
      // Builds a one-member group request on the fixed IN_APP and EMAIL channels; canauxMessage
      // from the group dialog is not consulted here.
      List<UUID> membreIds = List.of(membreAContacter.getId());
      List<String> canaux = List.of("IN_APP", "EMAIL");
      NotificationService.NotificationGroupeeRequest request = new NotificationService.NotificationGroupeeRequest(
          membreIds, sujet, messageContact, canaux);
      notificationService.envoyerNotificationsGroupees(request);
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
              "Message envoyé à " + membreAContacter.getNomComplet()));
      // Dialog state is cleared only on success, so after an error the dialog can stay open with
      // the typed text for a retry.
      dialogContactVisible = false;
      membreAContacter = null;
      sujetContact = "";
      messageContact = "";
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi du message: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible d'envoyer le message: " + e.getMessage()));
    }
  }

  public void annulerContact() {
    // Resets the same four fields as a successful send, without contacting the server.
    dialogContactVisible = false;
    membreAContacter = null;
    sujetContact = "";
    messageContact = "";
  }

  public void rappelCotisationsGroupe() {
    // An empty selection makes no server call and shows a warning instead.
    if (selectedMembres == null || selectedMembres.isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Veuillez sélectionner au moins un membre"));
      return;
    }

    try {
      LOGGER.info("Envoi de rappels de cotisations à " + selectedMembres.size() + " membres");
      List<UUID> membreIds = selectedMembres.stream().map(MembreDTO::getId).collect(Collectors.toList());

      // Utiliser l'endpoint groupé
      Map<String, Integer> result = cotisationService.envoyerRappelsGroupes(membreIds);
      // Uses the server's rappelsEnvoyes count when present; otherwise it assumes one reminder per
      // id. Example: 3 selected members and a reply without that key report 3.
      int rappelsEnvoyes = result != null && result.containsKey("rappelsEnvoyes")
          ? result.get("rappelsEnvoyes") : membreIds.size();

      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
              "Rappels de cotisations envoyés à " + rappelsEnvoyes + " membres"));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi des rappels: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible d'envoyer les rappels: " + e.getMessage()));
    }
  }

  public void exporterSelection() {
    // Same empty-selection guard as the other group actions; only the ids and formatExport are
    // sent to the server.
    if (selectedMembres == null || selectedMembres.isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Veuillez sélectionner au moins un membre"));
      return;
    }

    try {
      LOGGER.info("Export de la sélection: " + selectedMembres.size() + " membres");
      List<UUID> membreIds = selectedMembres.stream().map(MembreDTO::getId).collect(Collectors.toList());

      // Utiliser l'endpoint backend pour exporter la sélection
      byte[] excelData = membreService.exporterSelection(membreIds, formatExport);

      // Téléchargement via servlet response
      FacesContext facesContext = FacesContext.getCurrentInstance();
      ExternalContext externalContext = facesContext.getExternalContext();
      HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();

      // reset discards headers and buffered output already written, so only the file reaches the
      // browser; it has to come before the headers below.
      response.reset();
      response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
      // The name ends with the current date in ISO year-month-day form followed by .xlsx.
      String filename = "membres_selection_" + LocalDate.now() + ".xlsx";
      response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
      response.setContentLength(excelData.length);

      response.getOutputStream().write(excelData);
      response.getOutputStream().flush();

      // Tells JSF the response is finished so it skips rendering the page, which would otherwise
      // write markup after the file.
      facesContext.responseComplete();
      LOGGER.info("Export Excel généré et téléchargé: " + excelData.length + " bytes");
    } catch (IOException e) {
      LOGGER.severe("Erreur lors du téléchargement de l'export: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible de télécharger l'export: " + e.getMessage()));
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'export: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible d'exporter la sélection: " + e.getMessage()));
    }
  }

  public void envoyerMessageGroupe() {
    // Validation runs in the order selection, subject, content; the first failure shows one
    // warning and stops.
    if (selectedMembres == null || selectedMembres.isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Veuillez sélectionner au moins un membre"));
      return;
    }

    if (sujetMessage == null || sujetMessage.trim().isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Le sujet du message est obligatoire"));
      return;
    }

    if (contenuMessage == null || contenuMessage.trim().isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention", "Le contenu du message est obligatoire"));
      return;
    }

    try {
      LOGGER.info("Envoi de message groupé à " + selectedMembres.size() + " membres");
      List<UUID> membreIds = selectedMembres.stream().map(MembreDTO::getId).collect(Collectors.toList());

      // Utiliser l'endpoint groupé
      NotificationService.NotificationGroupeeRequest request = new NotificationService.NotificationGroupeeRequest(
          membreIds, sujetMessage, contenuMessage, canauxMessage != null ? canauxMessage : new ArrayList<>());

      // A null channel list is replaced by an empty one in the request. The reply's
      // notificationsCreees count is preferred; otherwise one notification per id is assumed.
      Map<String, Integer> result = notificationService.envoyerNotificationsGroupees(request);
      int notificationsCreees = result != null && result.containsKey("notificationsCreees")
          ? result.get("notificationsCreees") : membreIds.size();

      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
              "Message envoyé à " + notificationsCreees + " membres"));

      // Réinitialiser les champs
      sujetMessage = null;
      // Clears the composed message after success but keeps selectedMembres, so another message
      // can go to the same group.
      contenuMessage = null;
      canauxMessage = new ArrayList<>();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi du message: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible d'envoyer le message: " + e.getMessage()));
    }
  }

  public void importerMembres() {
    LOGGER.info("Import des membres");
  }

  public void telechargerModele() {
    LOGGER.info("Téléchargement du modèle");
  }

  public String voirProfil(MembreDTO membre) {
    return OUTCOME_MEMBRE_PROFIL + "?id=" + membre.getId() + "&faces-redirect=true";
  }

  public void activerMembre(MembreDTO membre) {
    // Unlike reactiverMembre, failures here are only logged and no FacesMessage is shown; the DTO
    // status changes only on success.
    try {
      membreService.activer(membre.getId());
      membre.setStatut("ACTIF");
      LOGGER.info("Membre activé: " + membre.getNomComplet());
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'activation: " + e.getMessage());
    }
  }

  public void desactiverMembre(MembreDTO membre) {
    // Sets INACTIF, distinct from the SUSPENDU status set by suspendreMembre, and like
    // activerMembre it reports errors only to the log.
    try {
      membreService.desactiver(membre.getId());
      membre.setStatut("INACTIF");
      LOGGER.info("Membre désactivé: " + membre.getNomComplet());
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la désactivation: " + e.getMessage());
    }
  }

  public void exporterMembres() {
    try {
      // Only formatExport, the status filter and the chosen columns vary between calls; the
      // remaining arguments are fixed values.
      byte[] donnees = membreService.exporterExcel(formatExport, null, searchCriteria.getStatut(), null, null, null,
          colonnesExport, true, true, false, null);
      FacesContext facesContext = FacesContext.getCurrentInstance();
      HttpServletResponse response = (HttpServletResponse) facesContext.getExternalContext().getResponse();
      // As in exporterSelection, the response is reset, filled with the file and marked complete
      // so JSF renders nothing after it.
      response.reset();
      response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
      response.setHeader("Content-Disposition", "attachment; filename=\"membres_" + LocalDate.now() + ".xlsx\"");
      response.getOutputStream().write(donnees);
      facesContext.responseComplete();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'export: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Impossible d'exporter les membres: " + e.getMessage()));
    }
  }

  // Calculs depuis les statistiques du backend
  public int getTotalMembres() {
    // Null-safe read of the backend total, narrowed from its numeric wrapper to int; missing
    // statistics give 0.
    return statistiques != null && statistiques.getTotalMembres() != null ? statistiques
        .getTotalMembres()
        .intValue() : 0;
  }

  public int getMembresActifs() {
    return statistiques != null && statistiques.getMembresActifs() != null ? statistiques
        .getMembresActifs()
        .intValue() : 0;
  }

  /**
   * Derived from getMembresActifs rather than from the statistics; the cast truncates, so 47
   * active members give 39.95, shown as 39.
   */
  public int getCotisationsAJour() {
    // Estimation calculée côté client
    return (int) (getMembresActifs() * 0.85);
  }

  public int getNouveauxMembres() {
    // Reads the backend's 30-day new-member count with the same null-to-0 fallback.
    return statistiques != null && statistiques.getNouveauxMembres30Jours() != null ? statistiques
        .getNouveauxMembres30Jours()
        .intValue() : 0;
  }

  public int getMembresInactifs() {
    return statistiques != null && statistiques.getMembresInactifs() != null ? statistiques
        .getMembresInactifs()
        .intValue() : 0;
  }

  // Getters/Setters délégués à searchCriteria pour compatibilité JSF
  public String getSearchFilter() {
    // The bridge accessors map between JSF's empty strings and the criteria's nulls: a missing
    // query reads as "", and the setter stores "" as null, so emptying a field removes that
    // filter.
    return searchCriteria.getQuery() != null ? searchCriteria.getQuery() : "";
  }

  public void setSearchFilter(String searchFilter) {
    searchCriteria.setQuery(searchFilter != null && !searchFilter.isEmpty() ? searchFilter : null);
  }

  public String getStatutFilter() {
    return searchCriteria.getStatut() != null ? searchCriteria.getStatut() : "";
  }

  public void setStatutFilter(String statutFilter) {
    // Example: choosing the empty option sends "", which is stored as null, so rechercher passes a
    // null statut.
    searchCriteria.setStatut(statutFilter != null && !statutFilter.isEmpty() ? statutFilter : null);
  }

  public String getEntiteFilter() {
    // Shows only the first organisation id, matching rechercher, which sends only the first.
    if (searchCriteria.getOrganisationIds() != null && !searchCriteria.getOrganisationIds().isEmpty()) {
      return searchCriteria.getOrganisationIds().get(0).toString();
    }
    return "";
  }

  public void setEntiteFilter(String entiteFilter) {
    // A non-UUID string such as "abc" is logged and ignored, leaving the previous organisation
    // filter in place; an empty value clears it.
    if (entiteFilter != null && !entiteFilter.isEmpty()) {
      try {
        UUID orgId = UUID.fromString(entiteFilter);
        // List.of gives an immutable one-element list, replacing any earlier selection.
        searchCriteria.setOrganisationIds(List.of(orgId));
      } catch (IllegalArgumentException e) {
        LOGGER.warning("ID d'organisation invalide: " + entiteFilter);
      }
    } else {
      searchCriteria.setOrganisationIds(null);
    }
  }

  public Integer getAgeMin() {
    // Age bounds pass straight through to the criteria, null included.
    return searchCriteria.getAgeMin();
  }

  public void setAgeMin(Integer ageMin) {
    searchCriteria.setAgeMin(ageMin);
  }

  public Integer getAgeMax() {
    return searchCriteria.getAgeMax();
  }

  public void setAgeMax(Integer ageMax) {
    searchCriteria.setAgeMax(ageMax);
  }

  public String getGenreFilter() {
    // MembreSearchCriteria n'a pas de champ genre pour l'instant
    // Retourner une chaîne vide pour compatibilité JSF
    return "";
  }

  public void setGenreFilter(String genreFilter) {
    // MembreSearchCriteria n'a pas de champ genre pour l'instant
    // Ne rien faire pour compatibilité JSF
  }

  public String getVilleFilter() {
    return searchCriteria.getVille() != null ? searchCriteria.getVille() : "";
  }

  public void setVilleFilter(String villeFilter) {
    searchCriteria.setVille(villeFilter != null && !villeFilter.isEmpty() ? villeFilter : null);
  }

  public LocalDate getDateAdhesionDebut() {
    // The form's start and end dates map to the criteria's minimum and maximum adhesion dates.
    return searchCriteria.getDateAdhesionMin();
  }

  public void setDateAdhesionDebut(LocalDate dateAdhesionDebut) {
    searchCriteria.setDateAdhesionMin(dateAdhesionDebut);
  }

  public LocalDate getDateAdhesionFin() {
    return searchCriteria.getDateAdhesionMax();
  }

  public void setDateAdhesionFin(LocalDate dateAdhesionFin) {
    searchCriteria.setDateAdhesionMax(dateAdhesionFin);
  }

  public String getProfessionFilter() {
    return searchCriteria.getProfession() != null ? searchCriteria.getProfession() : "";
  }

  public void setProfessionFilter(String professionFilter) {
    searchCriteria.setProfession(
        professionFilter != null && !professionFilter.isEmpty() ? professionFilter : null);
  }

  public MembreSearchCriteria getSearchCriteria() {
    // Exposes the live criteria object, so components bound to its fields change the same state as
    // the bridge setters.
    return searchCriteria;
  }

  public void setSearchCriteria(MembreSearchCriteria searchCriteria) {
    // Replacing the object drops every current filter value at once.
    this.searchCriteria = searchCriteria;
  }

  // Getter/Setter pour compatibilité JSF (ui:repeat, dataTable)
  public List<MembreDTO> getMembres() {
    // Returns the filtered list, so tables bound to membres show search results; setMembres
    // instead replaces the master list.
    return membresFiltres;
  }

  public void setMembres(List<MembreDTO> membres) {
    this.membres = membres;
  }

  // Méthode pour obtenir les organisations avec format Entite (compatibilité JSF)
  @Deprecated
  public List<Entite> getEntitesDisponibles() {
    // Builds a new Entite list on each call from organisationsDisponibles, so it follows the
    // latest chargerOrganisations.
    List<Entite> entites = new ArrayList<>();
    for (OrganisationDTO org : organisationsDisponibles) {
      Entite entite = new Entite();
      entite.setId(org.getId());
      entite.setNom(org.getNom());
      entites.add(entite);
    }
    return entites;
  }

  /**
   * Serializable id and name pair, so it can sit in the view-scoped bean's state.
   */
  @Deprecated
  public static class Entite implements Serializable {

    private UUID id;
    private String nom;

    // Getters/Setters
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
  }

}
