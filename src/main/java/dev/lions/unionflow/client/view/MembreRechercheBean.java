/*
 * Backs a session-scoped JSF page for searching members through REST clients. At creation it
 * counts all members, converts them into Membre view objects, loads associations as Entite choices
 * and then runs a first search. effectuerRecherche sends the text criteria and at most one status
 * to the remote search. It turns each returned DTO into a Membre with convertToMembre, keeps those
 * that appliquerFiltres accepts, and refreshes the Statistiques counters. The criteria in Filtres,
 * the current results and selection, saved searches and the group-message form all live in this
 * bean for the length of the user's session and are read and reset by the action methods.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la page de recherche avancée des membres UnionFlow Utilise les données réelles via
 * MembreService
 */
@Named("membreRechercheBean")
@SessionScoped
public class MembreRechercheBean implements Serializable {

  /**
   * Session-scoped CDI beans are passivation capable, so this bean and every nested class it holds
   * implement Serializable.
   */
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(MembreRechercheBean.class.getName());

  /**
   * voirProfil appends the member id and faces-redirect=true to this outcome, so the browser is
   * redirected to the profile page.
   */
  private static final String OUTCOME_MEMBRE_PROFIL = "membreProfilPage";

  /**
   * Calls through this REST client proxy can throw on network or server errors, and every call to
   * it in this bean sits inside a try block that logs and falls back to an empty or zero value.
   */
  @Inject @RestClient private MembreService membreService;

  @Inject @RestClient private AssociationService associationService;

  // Critères de recherche
  private Filtres filtres;
  /**
   * totalMembres is set once during init; the other three counters are overwritten at the end of
   * every effectuerRecherche.
   */
  private Statistiques statistiques;
  /**
   * Replaced by a new list on each search rather than modified in place, in both the success and
   * the failure branch.
   */
  private List<Membre> resultats;
  /**
   * Holds the rows the user has ticked; effectuerRecherche empties it so the selection never
   * refers to rows of an earlier result set.
   */
  private List<Membre> selectedMembres;

  // Données de référence
  private List<Membre> tousLesMembres;
  /**
   * Choices for the entity picker; stays empty when the association call fails.
   */
  private List<Entite> entitesDisponibles;
  /**
   * Saved searches exist only in memory for this session; nothing here writes them to the server.
   */
  private List<RechercheSauvegardee> recherchesSauvegardees;

  // Nouvelle recherche sauvegardée
  private RechercheSauvegardee nouvelleRechercheSauvegardee;
  /**
   * Form object for a group message; envoyerMessageGroupe swaps it for a fresh one after each
   * send.
   */
  private MessageGroupe messageGroupe;

  /**
   * Runs once, after injection, so both REST clients are available here.
   */
  @PostConstruct
  public void init() {
    // The order matters: effectuerRecherche, called last, reads filtres, writes into statistiques
    // and clears selectedMembres, so all three must already exist.
    initializeFiltres();
    initializeStatistiques();
    initializeDonnees();
    initializeEntites();
    initializeRecherchesSauvegardees();
    initializeMessageGroupe();

    // Effectuer une recherche initiale
    effectuerRecherche();
  }

  /**
   * Builds a new Filtres with new empty lists, which drops every criterion at once;
   * reinitialiserFiltres relies on this to reset the form.
   */
  private void initializeFiltres() {
    filtres = new Filtres();
    filtres.setStatuts(new ArrayList<>());
    filtres.setTypesMembre(new ArrayList<>());
    filtres.setEntites(new ArrayList<>());
    filtres.setStatutsCotisation(new ArrayList<>());
    filtres.setGenres(new ArrayList<>());
  }

  /**
   * Calls listerTous on its own, separately from initializeDonnees, and uses only the size of the
   * returned list.
   */
  private void initializeStatistiques() {
    statistiques = new Statistiques();
    
    try {
      // Récupérer les membres réels ; seul le total est calculé
      List<MembreDTO> membres = membreService.listerTous();
      statistiques.setTotalMembres(membres.size());
      
    } catch (Exception e) {
      // A failed call leaves the page usable with a total of zero instead of aborting bean
      // creation.
      LOGGER.severe("Erreur lors du calcul des statistiques: " + e.getMessage());
      statistiques.setTotalMembres(0);
    }
    
    // These start at zero and are replaced by the first effectuerRecherche that init runs right
    // after.
    statistiques.setResultatsActuels(0);
    statistiques.setFiltresActifs(0);
    statistiques.setTempsRecherche(0);
  }

  /**
   * Loads the full member list, converts each DTO, and seeds resultats with a copy; the search at
   * the end of init then replaces resultats with filtered results.
   */
  private void initializeDonnees() {
    tousLesMembres = new ArrayList<>();
    selectedMembres = new ArrayList<>();
    
    try {
      // Charger les vrais membres depuis l'API
      List<MembreDTO> membresDTO = membreService.listerTous();
      
      // Convertir les MembreDTO en Membre pour l'affichage
      for (MembreDTO dto : membresDTO) {
        tousLesMembres.add(convertToMembre(dto));
      }
      
      // A separate list, so later edits to resultats do not touch tousLesMembres.
      resultats = new ArrayList<>(tousLesMembres);
      
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des membres: " + e.getMessage());
      // On failure tousLesMembres keeps whatever was added before the error and resultats is
      // empty.
      resultats = new ArrayList<>();
    }
  }
  
  /**
   * Convertit un MembreDTO en Membre pour l'affichage UI
   */
  private Membre convertToMembre(MembreDTO dto) {
    // Copies identity and contact fields as they are; only profession, ville, age, type, statut
    // and dateAdhesion get derived or default values.
    Membre membre = new Membre();
    membre.setId(dto.getId());
    membre.setNumeroMembre(dto.getNumeroMembre());
    membre.setNom(dto.getNom());
    membre.setPrenom(dto.getPrenom());
    membre.setEmail(dto.getEmail());
    membre.setTelephone(dto.getTelephone());
    // An empty string, not null, so case-insensitive contains checks on profession and ville do not
    // fail.
    membre.setProfession(dto.getProfession() != null ? dto.getProfession() : "");
    membre.setVille(dto.getVille() != null ? dto.getVille() : "");
    // Period.getYears counts only complete years: a birth date thirty years and one day ago gives
    // 30, one day short of thirty years gives 29. A missing birth date gives 0, so such a member
    // fails any ageMin above 0 and passes any ageMax.
    membre.setAge(dto.getDateNaissance() != null
        ? Period.between(dto.getDateNaissance(), LocalDate.now()).getYears()
        : 0);
    // Every converted member gets type ACTIF, so a typesMembre criterion keeps them only when it
    // lists ACTIF.
    membre.setTypeMembre("ACTIF"); // Valeur par défaut
    
    // Mapper le statut depuis le DTO
    if (dto.getStatut() != null) {
      membre.setStatut(dto.getStatut());
    } else {
      membre.setStatut("ACTIF");
    }
    
    // Utiliser dateInscription pour la date d'adhésion
    membre.setDateAdhesion(dto.getDateInscription() != null 
        ? dto.getDateInscription().toLocalDate() 
        : null);
    
    // dateAdhesion is null when the DTO has no inscription date, and getAnciennete then shows N/A.
    return membre;
  }

  /**
   * Only id and nom of each association are kept; the result feeds entitesDisponibles for the
   * view.
   */
  private void initializeEntites() {
    entitesDisponibles = new ArrayList<>();
    
    try {
      // Charger les vraies associations/entités depuis l'API
      List<AssociationDTO> associations = associationService.listerToutes(0, 1000);
      
      // Convertir les AssociationDTO en Entite
      for (AssociationDTO assoc : associations) {
        Entite entite = new Entite();
        entite.setId(assoc.getId());
        entite.setNom(assoc.getNom());
        entitesDisponibles.add(entite);
      }
      
    } catch (Exception e) {
      // No message is shown to the user here; the failure is visible only in the log and as an
      // empty choice list.
      LOGGER.severe("Erreur lors du chargement des entités: " + e.getMessage());
      // En cas d'erreur, la liste reste vide
    }
  }

  /**
   * Both start empty at every new session.
   */
  private void initializeRecherchesSauvegardees() {
    recherchesSauvegardees = new ArrayList<>();
    nouvelleRechercheSauvegardee = new RechercheSauvegardee();
  }

  /**
   * MessageGroupe already creates its own channel list; this sets another empty one explicitly,
   * matching what envoyerMessageGroupe does after a send.
   */
  private void initializeMessageGroupe() {
    messageGroupe = new MessageGroupe();
    messageGroupe.setCanaux(new ArrayList<>());
  }

  // --- MÉTHODES DE RECHERCHE ---

  public void effectuerRecherche() {
    // Effectuer la recherche - Utilise l'endpoint de recherche avec filtres
    long startTime = System.currentTimeMillis();
    
    // The statuses go to the server only when exactly one is chosen; with none or several, null is
    // sent. Example: statuts [ACTIF, INACTIF] sends null, and appliquerFiltres then keeps members
    // whose status is either value. The text criteria are checked again locally in
    // appliquerFiltres, whatever the server did with them.
    try {
      // Utiliser l'endpoint de recherche avec les critères
      List<MembreDTO> membresDTO = membreService.rechercher(
          filtres.getNom(),
          filtres.getPrenom(),
          filtres.getEmail(),
          filtres.getTelephone(),
          filtres.getStatuts() != null && filtres.getStatuts().size() == 1 ? filtres.getStatuts().get(0) : null,
          null,
          0,
          100
      );
      
      // Convertir les résultats en Membre pour l'affichage, puis appliquer les critères que
      // l'endpoint ne prend pas (profession, ville, âge, plusieurs statuts, dates...)
      resultats = membresDTO.stream()
          .map(this::convertToMembre)
          .filter(this::appliquerFiltres)
          .collect(Collectors.toList());
          
    } catch (Exception e) {
      // A null client id makes this a global message, shown by a messages component that is not
      // tied to one field.
      LOGGER.severe("Erreur lors de la recherche: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
          "Erreur", "Impossible d'effectuer la recherche: " + e.getMessage()));
      // An empty list keeps the counters and the results table consistent after a failure.
      resultats = new ArrayList<>();
    }

    // The elapsed time covers the remote call, the conversion and the local filtering, in
    // milliseconds.
    long endTime = System.currentTimeMillis();

    statistiques.setResultatsActuels(resultats.size());
    statistiques.setFiltresActifs(compterFiltresActifs());
    // The long difference is cast to int, which is the type Statistiques stores.
    statistiques.setTempsRecherche((int) (endTime - startTime));

    // Clearing in place empties whatever list object the view bound to the selection.
    selectedMembres.clear();
  }

  /**
   * Returns false at the first criterion the member fails and true if none rejects it. Criteria
   * combine with AND, while values inside one list criterion combine with OR.
   */
  private boolean appliquerFiltres(Membre membre) {
    // Filtres textuels
    if (filtres.getNom() != null && !filtres.getNom().trim().isEmpty()) {
      if (!membre.getNom().toLowerCase().contains(filtres.getNom().toLowerCase())) {
        return false;
      }
    }

    if (filtres.getPrenom() != null && !filtres.getPrenom().trim().isEmpty()) {
      if (!membre.getPrenom().toLowerCase().contains(filtres.getPrenom().toLowerCase())) {
        return false;
      }
    }

    if (filtres.getEmail() != null && !filtres.getEmail().trim().isEmpty()) {
      if (!membre.getEmail().toLowerCase().contains(filtres.getEmail().toLowerCase())) {
        return false;
      }
    }

    if (filtres.getTelephone() != null && !filtres.getTelephone().trim().isEmpty()) {
      // Unlike the other text criteria, the phone number is matched exactly as typed, with no case
      // folding.
      if (!membre.getTelephone().contains(filtres.getTelephone())) {
        return false;
      }
    }

    if (filtres.getNumeroMembre() != null && !filtres.getNumeroMembre().trim().isEmpty()) {
      if (!membre
          .getNumeroMembre()
          .toLowerCase()
          .contains(filtres.getNumeroMembre().toLowerCase())) {
        return false;
      }
    }

    // convertToMembre turns a null profession or ville into an empty string, so these two checks
    // always have a string to lowercase.
    if (filtres.getProfession() != null && !filtres.getProfession().trim().isEmpty()) {
      if (!membre.getProfession().toLowerCase().contains(filtres.getProfession().toLowerCase())) {
        return false;
      }
    }

    // Filtres de sélection
    if (filtres.getStatuts() != null && !filtres.getStatuts().isEmpty()) {
      // An empty list means no constraint; a non-empty one keeps the member only if its exact
      // value is listed.
      if (!filtres.getStatuts().contains(membre.getStatut())) {
        return false;
      }
    }

    if (filtres.getTypesMembre() != null && !filtres.getTypesMembre().isEmpty()) {
      if (!filtres.getTypesMembre().contains(membre.getTypeMembre())) {
        return false;
      }
    }

    // Filtres numériques
    if (filtres.getAgeMin() != null && membre.getAge() < filtres.getAgeMin()) {
      // Both age bounds are inclusive: ageMin 18 and ageMax 30 keep members aged 18 and 30.
      return false;
    }

    if (filtres.getAgeMax() != null && membre.getAge() > filtres.getAgeMax()) {
      return false;
    }

    if (filtres.getVille() != null && !filtres.getVille().trim().isEmpty()) {
      if (!membre.getVille().toLowerCase().contains(filtres.getVille().toLowerCase())) {
        return false;
      }
    }

    if (filtres.getGenres() != null && !filtres.getGenres().isEmpty()) {
      // convertToMembre never sets genre, so converted members carry null here and are kept only
      // if the chosen list itself contains null.
      if (!filtres.getGenres().contains(membre.getGenre())) {
        return false;
      }
    }

    // tauxParticipation and evenementsAnnee keep their default of 0 after conversion, so any
    // minimum above 0 excludes those members.
    if (filtres.getTauxParticipationMin() != null
        && membre.getTauxParticipation() < filtres.getTauxParticipationMin()) {
      return false;
    }

    if (filtres.getEvenementsMin() != null
        && membre.getEvenementsAnnee() < filtres.getEvenementsMin()) {
      return false;
    }

    // Filtres booléens
    if (filtres.getADesEnfants() != null
        && filtres.getADesEnfants()
        && !membre.isADesEnfants()) {
      // Only a TRUE value constrains; FALSE and null both mean the criterion is ignored, not that
      // members without children are wanted.
      return false;
    }

    if (filtres.getARecuAides() != null
        && filtres.getARecuAides()
        && !membre.isARecuAides()) {
      return false;
    }

    // Filtres de date
    if (filtres.getDateAdhesionDebut() != null
        && membre.getDateAdhesion().isBefore(filtres.getDateAdhesionDebut())) {
      // isBefore and isAfter are strict, so both date bounds are inclusive: a member who joined
      // exactly on the start or end date is kept.
      return false;
    }

    if (filtres.getDateAdhesionFin() != null
        && membre.getDateAdhesion().isAfter(filtres.getDateAdhesionFin())) {
      return false;
    }

    return true;
  }

  /**
   * Counts each criterion once, using the same null and blank rules as appliquerFiltres. A list
   * counts as one however many values it holds, and a Boolean counts only when TRUE. Example: nom
   * "dio", statuts [ACTIF, INACTIF] and ageMin 18 give 3.
   */
  private int compterFiltresActifs() {
    int count = 0;

    if (filtres.getNom() != null && !filtres.getNom().trim().isEmpty()) {
      count++;
    }
    if (filtres.getPrenom() != null && !filtres.getPrenom().trim().isEmpty()) {
      count++;
    }
    if (filtres.getEmail() != null && !filtres.getEmail().trim().isEmpty()) {
      count++;
    }
    if (filtres.getTelephone() != null && !filtres.getTelephone().trim().isEmpty()) {
      count++;
    }
    if (filtres.getNumeroMembre() != null && !filtres.getNumeroMembre().trim().isEmpty()) {
      count++;
    }
    if (filtres.getProfession() != null && !filtres.getProfession().trim().isEmpty()) {
      count++;
    }

    if (filtres.getStatuts() != null && !filtres.getStatuts().isEmpty()) {
      count++;
    }
    if (filtres.getTypesMembre() != null && !filtres.getTypesMembre().isEmpty()) {
      count++;
    }
    if (filtres.getAgeMin() != null) {
      count++;
    }
    if (filtres.getAgeMax() != null) {
      count++;
    }
    if (filtres.getVille() != null && !filtres.getVille().trim().isEmpty()) {
      count++;
    }
    if (filtres.getGenres() != null && !filtres.getGenres().isEmpty()) {
      count++;
    }
    if (filtres.getTauxParticipationMin() != null) {
      count++;
    }
    if (filtres.getEvenementsMin() != null) {
      count++;
    }
    // cotisationsMin is counted here as an active criterion whenever it is set.
    if (filtres.getCotisationsMin() != null) {
      count++;
    }
    if (filtres.getADesEnfants() != null && filtres.getADesEnfants()) {
      count++;
    }
    if (filtres.getARecuAides() != null && filtres.getARecuAides()) {
      count++;
    }
    if (filtres.getDateAdhesionDebut() != null) {
      count++;
    }
    if (filtres.getDateAdhesionFin() != null) {
      count++;
    }

    return count;
  }

  /**
   * Runs a search straight after the reset so results and counters match the empty criteria.
   */
  public void reinitialiserFiltres() {
    initializeFiltres();
    effectuerRecherche();
  }

  /**
   * Reruns the search with the current criteria, which fetches fresh data from the server.
   */
  public void actualiserResultats() {
    effectuerRecherche();
  }

  /**
   * Same effect as reinitialiserFiltres.
   */
  public void nouvelleRecherche() {
    reinitialiserFiltres();
  }

  // --- MÉTHODES D'ACTIONS ---

  public String voirProfil(Membre membre) {
    // Navigation vers la page de profil du membre avec l'ID en paramètre
    return OUTCOME_MEMBRE_PROFIL + "?id=" + membre.getId() + "&faces-redirect=true";
  }

  public void contacterMembre(Membre membre) {
    // getNomComplet builds the logged name from prenom and nom.
    LOGGER.info("Contacter le membre: " + membre.getNomComplet());
  }

  public void ajouterAuGroupe(Membre membre) {
    LOGGER.info("Ajouter au groupe: " + membre.getNomComplet());
  }

  /**
   * Stamps a new random id, the number of active criteria at this moment and today's date. Only
   * that count is stored, not the criteria themselves.
   */
  public void sauvegarderRecherche() {
    nouvelleRechercheSauvegardee.setId(UUID.randomUUID());
    nouvelleRechercheSauvegardee.setNombreCriteres(compterFiltresActifs());
    nouvelleRechercheSauvegardee.setDateCreation(LocalDate.now());

    recherchesSauvegardees.add(nouvelleRechercheSauvegardee);

    LOGGER.info("Recherche sauvegardée: " + nouvelleRechercheSauvegardee.getNom());

    // Réinitialiser
    nouvelleRechercheSauvegardee = new RechercheSauvegardee();
  }

  /**
   * Resets the criteria, which already runs one search, then rebuilds criteria from words in the
   * saved name and searches again. The match is case-sensitive: a name containing "actifs" adds
   * status ACTIF, one containing "retard" adds cotisation status EN_RETARD, while "Actifs" adds
   * nothing.
   */
  public void chargerRecherche(RechercheSauvegardee recherche) {
    reinitialiserFiltres();

    // Appliquer des filtres basés sur le nom de la recherche
    if (recherche.getNom().contains("actifs")) {
      filtres.getStatuts().add("ACTIF");
    }
    if (recherche.getNom().contains("retard")) {
      filtres.getStatutsCotisation().add("EN_RETARD");
    }

    effectuerRecherche();

    LOGGER.info("Recherche chargée: " + recherche.getNom());
  }

  public void supprimerRecherche(RechercheSauvegardee recherche) {
    // RechercheSauvegardee does not override equals, so this removes the entry only when the
    // argument is the same instance held in the list.
    recherchesSauvegardees.remove(recherche);
    LOGGER.info("Recherche supprimée: " + recherche.getNom());
  }

  /**
   * Logs the subject, the number of selected members and the chosen channels, then resets the
   * form.
   */
  public void envoyerMessageGroupe() {
    LOGGER.info(
        "Message '"
            + messageGroupe.getSujet()
            + "' envoyé à "
            + selectedMembres.size()
            + " membres via "
            + messageGroupe.getCanaux());

    // Réinitialiser
    messageGroupe = new MessageGroupe();
    // Replaces the list MessageGroupe creates with another empty one, leaving the channel choices
    // empty for the next message.
    messageGroupe.setCanaux(new ArrayList<>());
  }

  /**
   * Logs only the number of selected members.
   */
  public void exporterSelection() {
    LOGGER.info("Export de " + selectedMembres.size() + " membres sélectionnés");
  }

  // --- MÉTHODES UTILITAIRES ---

  public List<String> completerProfessions(String query) {
    // Suggestions de professions basées sur la saisie
    List<String> professions =
        List.of(
            "Enseignant",
            "Médecin",
            "Ingénieur",
            "Commerçant",
            "Agriculteur",
            "Fonctionnaire",
            "Artisan",
            "Avocat",
            "Architecte",
            "Pharmacien");

    // Case-insensitive substring match over the fixed list, keeping its order; "ing" returns
    // Ingénieur, and an empty query returns all ten entries.
    return professions.stream()
        .filter(profession -> profession.toLowerCase().contains(query.toLowerCase()))
        .collect(Collectors.toList());
  }

  public List<String> completerVilles(String query) {
    // Suggestions de villes basées sur la saisie
    List<String> villes =
        List.of(
            "Dakar",
            "Thiès",
            "Kaolack",
            "Saint-Louis",
            "Ziguinchor",
            "Diourbel",
            "Tambacounda",
            "Kolda",
            "Fatick",
            "Louga");

    // Same matching as completerProfessions: "ka" returns Dakar and Kaolack, because both contain
    // those letters.
    return villes.stream()
        .filter(ville -> ville.toLowerCase().contains(query.toLowerCase()))
        .collect(Collectors.toList());
  }

  // --- CLASSES INTERNES ---

  public static class Filtres implements Serializable {
    private String nom;
    private String prenom;
    private String email;
    private String telephone;
    private String numeroMembre;
    private String profession;
    /**
     * The lists start empty, not null, and initializeFiltres still replaces them with new ones on
     * each reset.
     */
    private List<String> statuts = new ArrayList<>();
    private List<String> typesMembre = new ArrayList<>();
    private List<Long> entites = new ArrayList<>();
    private List<String> statutsCotisation = new ArrayList<>();
    private List<String> genres = new ArrayList<>();
    /**
     * Boxed Integer so that null means "no bound"; any non-null value, even 0, is an active
     * criterion.
     */
    private Integer ageMin;
    private Integer ageMax;
    private String ville;
    private LocalDate dateAdhesionDebut;
    private LocalDate dateAdhesionFin;
    private Integer tauxParticipationMin;
    private Integer evenementsMin;
    private Integer cotisationsMin;
    /**
     * Boolean with three states, where only TRUE filters; see appliquerFiltres.
     */
    private Boolean aDesEnfants;
    private Boolean aRecuAides;

    // Getters et Setters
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

    public String getNumeroMembre() {
      return numeroMembre;
    }

    public void setNumeroMembre(String numeroMembre) {
      this.numeroMembre = numeroMembre;
    }

    public String getProfession() {
      return profession;
    }

    public void setProfession(String profession) {
      this.profession = profession;
    }

    public List<String> getStatuts() {
      return statuts;
    }

    public void setStatuts(List<String> statuts) {
      this.statuts = statuts;
    }

    public List<String> getTypesMembre() {
      return typesMembre;
    }

    public void setTypesMembre(List<String> typesMembre) {
      this.typesMembre = typesMembre;
    }

    public List<Long> getEntites() {
      return entites;
    }

    public void setEntites(List<Long> entites) {
      this.entites = entites;
    }

    public List<String> getStatutsCotisation() {
      return statutsCotisation;
    }

    public void setStatutsCotisation(List<String> statutsCotisation) {
      this.statutsCotisation = statutsCotisation;
    }

    public List<String> getGenres() {
      return genres;
    }

    public void setGenres(List<String> genres) {
      this.genres = genres;
    }

    public Integer getAgeMin() {
      return ageMin;
    }

    public void setAgeMin(Integer ageMin) {
      this.ageMin = ageMin;
    }

    public Integer getAgeMax() {
      return ageMax;
    }

    public void setAgeMax(Integer ageMax) {
      this.ageMax = ageMax;
    }

    public String getVille() {
      return ville;
    }

    public void setVille(String ville) {
      this.ville = ville;
    }

    public LocalDate getDateAdhesionDebut() {
      return dateAdhesionDebut;
    }

    public void setDateAdhesionDebut(LocalDate dateAdhesionDebut) {
      this.dateAdhesionDebut = dateAdhesionDebut;
    }

    public LocalDate getDateAdhesionFin() {
      return dateAdhesionFin;
    }

    public void setDateAdhesionFin(LocalDate dateAdhesionFin) {
      this.dateAdhesionFin = dateAdhesionFin;
    }

    public Integer getTauxParticipationMin() {
      return tauxParticipationMin;
    }

    public void setTauxParticipationMin(Integer tauxParticipationMin) {
      this.tauxParticipationMin = tauxParticipationMin;
    }

    public Integer getEvenementsMin() {
      return evenementsMin;
    }

    public void setEvenementsMin(Integer evenementsMin) {
      this.evenementsMin = evenementsMin;
    }

    public Integer getCotisationsMin() {
      return cotisationsMin;
    }

    public void setCotisationsMin(Integer cotisationsMin) {
      this.cotisationsMin = cotisationsMin;
    }

    public Boolean getADesEnfants() {
      return aDesEnfants;
    }

    public void setADesEnfants(Boolean aDesEnfants) {
      this.aDesEnfants = aDesEnfants;
    }

    public Boolean getARecuAides() {
      return aRecuAides;
    }

    public void setARecuAides(Boolean aRecuAides) {
      this.aRecuAides = aRecuAides;
    }
  }

  /**
   * Counters shown above the results: the total member count from init, plus the result count, the
   * number of active criteria and the search time in milliseconds from the latest
   * effectuerRecherche.
   */
  public static class Statistiques implements Serializable {
    private int totalMembres;
    private int resultatsActuels;
    private int filtresActifs;
    private int tempsRecherche;

    // Getters et Setters
    public int getTotalMembres() {
      return totalMembres;
    }

    public void setTotalMembres(int totalMembres) {
      this.totalMembres = totalMembres;
    }

    public int getResultatsActuels() {
      return resultatsActuels;
    }

    public void setResultatsActuels(int resultatsActuels) {
      this.resultatsActuels = resultatsActuels;
    }

    public int getFiltresActifs() {
      return filtresActifs;
    }

    public void setFiltresActifs(int filtresActifs) {
      this.filtresActifs = filtresActifs;
    }

    public int getTempsRecherche() {
      return tempsRecherche;
    }

    public void setTempsRecherche(int tempsRecherche) {
      this.tempsRecherche = tempsRecherche;
    }
  }

  /**
   * The display model for one search result. Several fields (genre, participation, children, aid)
   * are not filled by convertToMembre and keep their defaults.
   */
  public static class Membre implements Serializable {
    private UUID id;
    private String numeroMembre;
    private String nom;
    private String prenom;
    private String email;
    private String telephone;
    private String profession;
    private String ville;
    private String typeMembre;
    private String statut;
    private String entite;
    private LocalDate dateAdhesion;
    private String cotisationStatut;
    /**
     * Plain ints default to 0, which is what every converted member carries in these two fields.
     */
    private int tauxParticipation;
    private int evenementsAnnee;
    private String photoUrl;
    private String genre;
    private int age;
    /**
     * Default false; the TRUE-only criteria in appliquerFiltres then exclude every converted
     * member when they are set.
     */
    private boolean aDesEnfants;
    private boolean aRecuAides;

    // Getters et Setters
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

    public String getTypeMembre() {
      return typeMembre;
    }

    public void setTypeMembre(String typeMembre) {
      this.typeMembre = typeMembre;
    }

    public String getStatut() {
      return statut;
    }

    public void setStatut(String statut) {
      this.statut = statut;
    }

    public String getEntite() {
      return entite;
    }

    public void setEntite(String entite) {
      this.entite = entite;
    }

    public LocalDate getDateAdhesion() {
      return dateAdhesion;
    }

    public void setDateAdhesion(LocalDate dateAdhesion) {
      this.dateAdhesion = dateAdhesion;
    }

    public String getCotisationStatut() {
      return cotisationStatut;
    }

    public void setCotisationStatut(String cotisationStatut) {
      this.cotisationStatut = cotisationStatut;
    }

    public int getTauxParticipation() {
      return tauxParticipation;
    }

    public void setTauxParticipation(int tauxParticipation) {
      this.tauxParticipation = tauxParticipation;
    }

    public int getEvenementsAnnee() {
      return evenementsAnnee;
    }

    public void setEvenementsAnnee(int evenementsAnnee) {
      this.evenementsAnnee = evenementsAnnee;
    }

    public String getPhotoUrl() {
      return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
      this.photoUrl = photoUrl;
    }

    public String getGenre() {
      return genre;
    }

    public void setGenre(String genre) {
      this.genre = genre;
    }

    public int getAge() {
      return age;
    }

    public void setAge(int age) {
      this.age = age;
    }

    public boolean isADesEnfants() {
      return aDesEnfants;
    }

    public void setADesEnfants(boolean aDesEnfants) {
      this.aDesEnfants = aDesEnfants;
    }

    public boolean isARecuAides() {
      return aRecuAides;
    }

    public void setARecuAides(boolean aRecuAides) {
      this.aRecuAides = aRecuAides;
    }

    // Méthodes utilitaires
    public String getNomComplet() {
      // String concatenation prints a null part as the text "null".
      return prenom + " " + nom;
    }

    /**
     * First letter of prenom followed by first letter of nom, with a null part contributing
     * nothing; prenom "Alpha" and nom "Beta" give "AB".
     */
    public String getInitiales() {
      return (prenom != null ? prenom.substring(0, 1) : "")
          + (nom != null ? nom.substring(0, 1) : "");
    }

    /**
     * Maps the member type to a severity name for the view; an unknown type gets the same value as
     * ACTIF. typeMembre must not be null, since a switch on a null String throws.
     */
    public String getTypeSeverity() {
      switch (typeMembre) {
        case "ACTIF":
          return "info";
        case "BIENFAITEUR":
          return "warning";
        case "HONORAIRE":
          return "secondary";
        case "ASSOCIE":
          return "success";
        default:
          return "info";
      }
    }

    /**
     * Maps the member type to an icon class name, with ACTIF's icon as the fallback.
     */
    public String getTypeIcon() {
      switch (typeMembre) {
        case "ACTIF":
          return "pi-user";
        case "BIENFAITEUR":
          return "pi-star";
        case "HONORAIRE":
          return "pi-crown";
        case "ASSOCIE":
          return "pi-users";
        default:
          return "pi-user";
      }
    }

    /**
     * Unlisted statuses fall back to "secondary".
     */
    public String getStatutSeverity() {
      switch (statut) {
        case "ACTIF":
          return "success";
        case "INACTIF":
          return "warning";
        case "SUSPENDU":
          return "danger";
        default:
          return "secondary";
      }
    }

    /**
     * Unlisted statuses fall back to the circle icon.
     */
    public String getStatutIcon() {
      switch (statut) {
        case "ACTIF":
          return "pi-check";
        case "INACTIF":
          return "pi-pause";
        case "SUSPENDU":
          return "pi-ban";
        default:
          return "pi-circle";
      }
    }

    /**
     * Counts whole months up to today. Under 12 months it shows the months, for example "11 mois";
     * from 12 it shows truncated years with an "s" above one, so 12 gives "1 an" and 25 gives "2
     * ans".
     */
    public String getAnciennete() {
      if (dateAdhesion == null) return "N/A";
      long mois = ChronoUnit.MONTHS.between(dateAdhesion, LocalDate.now());
      if (mois < 12) {
        return mois + " mois";
      } else {
        return (mois / 12) + " an" + (mois / 12 > 1 ? "s" : "");
      }
    }

    public String getDernierPaiement() {
      // Only the exact text "À jour" counts as paid; any other value, null included, shows "En
      // retard". convertToMembre never sets cotisationStatut.
      return "À jour".equals(cotisationStatut) ? "Ce mois" : "En retard";
    }

    public String getCotisationColor() {
      // Uses the same exact "À jour" test as getDernierPaiement, green when it matches and red
      // otherwise.
      return "À jour".equals(cotisationStatut) ? "text-green-500" : "text-red-500";
    }
  }

  /**
   * One choice in the entity picker, filled from an association's id and name in
   * initializeEntites.
   */
  public static class Entite implements Serializable {
    private UUID id;
    private String nom;

    // Getters et Setters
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

  /**
   * A search saved in the session: name, description and public flag come from the form, while id,
   * criteria count and creation date are set by sauvegarderRecherche.
   */
  public static class RechercheSauvegardee implements Serializable {
    private UUID id;
    private String nom;
    private String description;
    private int nombreCriteres;
    private LocalDate dateCreation;
    private boolean publique;

    // Getters et Setters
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

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public int getNombreCriteres() {
      return nombreCriteres;
    }

    public void setNombreCriteres(int nombreCriteres) {
      this.nombreCriteres = nombreCriteres;
    }

    public LocalDate getDateCreation() {
      return dateCreation;
    }

    public void setDateCreation(LocalDate dateCreation) {
      this.dateCreation = dateCreation;
    }

    public boolean isPublique() {
      return publique;
    }

    public void setPublique(boolean publique) {
      this.publique = publique;
    }
  }

  /**
   * Form data for a message to the selected members; canaux holds the chosen channels and starts
   * as an empty list.
   */
  public static class MessageGroupe implements Serializable {
    private String sujet;
    private String contenu;
    private List<String> canaux = new ArrayList<>();

    // Getters et Setters
    public String getSujet() {
      return sujet;
    }

    public void setSujet(String sujet) {
      this.sujet = sujet;
    }

    public String getContenu() {
      return contenu;
    }

    public void setContenu(String contenu) {
      this.contenu = contenu;
    }

    public List<String> getCanaux() {
      return canaux;
    }

    public void setCanaux(List<String> canaux) {
      this.canaux = canaux;
    }
  }

  // Getters et Setters principaux
  public Filtres getFiltres() {
    return filtres;
  }

  public void setFiltres(Filtres filtres) {
    this.filtres = filtres;
  }

  public Statistiques getStatistiques() {
    return statistiques;
  }

  public void setStatistiques(Statistiques statistiques) {
    this.statistiques = statistiques;
  }

  public List<Membre> getResultats() {
    return resultats;
  }

  public void setResultats(List<Membre> resultats) {
    this.resultats = resultats;
  }

  public List<Membre> getSelectedMembres() {
    return selectedMembres;
  }

  /**
   * Because effectuerRecherche clears this list in place, a list set here is emptied by the next
   * search.
   */
  public void setSelectedMembres(List<Membre> selectedMembres) {
    this.selectedMembres = selectedMembres;
  }

  public List<Entite> getEntitesDisponibles() {
    return entitesDisponibles;
  }

  public void setEntitesDisponibles(List<Entite> entitesDisponibles) {
    this.entitesDisponibles = entitesDisponibles;
  }

  public List<RechercheSauvegardee> getRecherchesSauvegardees() {
    return recherchesSauvegardees;
  }

  public void setRecherchesSauvegardees(List<RechercheSauvegardee> recherchesSauvegardees) {
    this.recherchesSauvegardees = recherchesSauvegardees;
  }

  public RechercheSauvegardee getNouvelleRechercheSauvegardee() {
    return nouvelleRechercheSauvegardee;
  }

  public void setNouvelleRechercheSauvegardee(
      RechercheSauvegardee nouvelleRechercheSauvegardee) {
    this.nouvelleRechercheSauvegardee = nouvelleRechercheSauvegardee;
  }

  public MessageGroupe getMessageGroupe() {
    return messageGroupe;
  }

  public void setMessageGroupe(MessageGroupe messageGroupe) {
    this.messageGroupe = messageGroupe;
  }
}
