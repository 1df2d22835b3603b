/*
 * Backs a session-scoped JSF page for association events, and all data comes through the REST
 * client. Responses may hold DTOs or raw maps, and maps go through convertMapToDTO. The bean keeps
 * the full list, a filtered copy for the table, a short list of upcoming events, statistics and a
 * calendar model, and it rebuilds all of these from bean state on demand. Each create, update or
 * delete action calls the backend and then reloads in a fixed order: events, then upcoming events,
 * then statistics. That order is needed because chargerStatistiques only reads the list that
 * chargerEvenements leaves in tousLesEvenements. Errors are caught in every action and shown as
 * global faces messages instead of being rethrown.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.EvenementDTO;
import dev.lions.unionflow.client.service.EvenementService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultScheduleEvent;
import org.primefaces.model.DefaultScheduleModel;
import org.primefaces.model.ScheduleModel;

/**
 * Bean JSF pour la gestion des événements associatifs Intègre le REST Client pour les appels backend
 */
@Named("evenementsBean")
@SessionScoped
public class EvenementsBean implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(EvenementsBean.class.getName());

  /**
   * Every backend call goes through this proxy, and each caller wraps it in its own try/catch, so
   * a failed call becomes a logged error and a faces message or an empty list, never an exception
   * to the page.
   */
  @Inject @RestClient
  private EvenementService evenementService;

  /**
   * Used only by sinscrireEvenement, which sends the current user's id and refuses the
   * registration when there is no user or the user has no id.
   */
  @Inject private UserSession userSession;

  // Événements
  private List<EvenementDTO> tousLesEvenements;
  /**
   * Holds the same DTO instances as tousLesEvenements, limited to those that pass appliquerFiltre,
   * and it is replaced by a new list on every reload or filter action.
   */
  private List<EvenementDTO> evenementsFiltres;
  /**
   * Starts as an empty list from initializeFiltres and is otherwise only read and written through
   * its accessors here.
   */
  private List<EvenementDTO> evenementsSelectionnes;
  /**
   * Loaded by its own backend call (page 0, size 6) and not derived from tousLesEvenements, so the
   * filters do not touch it.
   */
  private List<EvenementDTO> evenementsProchains;
  /**
   * The target of modifierEvenement, supprimerEvenement and annulerEvenement, each of which stops
   * with a warning when it is null or has no id.
   */
  private EvenementDTO evenementSelectionne;
  /**
   * Form-backing object for creation, replaced with a new default-filled DTO after a successful
   * create, on reset and when a calendar date is picked.
   */
  private EvenementDTO nouvelEvenement;

  // Filtres
  private FiltresEvenement filtres;

  // Statistiques
  private StatistiquesEvenements statistiques;
  /**
   * Set only by onDateSelect and its setter, and left unchanged when the creation form is reset.
   */
  private LocalDate dateSelectionnee; // Date sélectionnée dans le calendrier

  @PostConstruct
  public void init() {
    // Filters are created before loading because chargerEvenements ends with appliquerFiltres.
    // Events load before statistics because chargerStatistiques reads tousLesEvenements, and with
    // the list still null it would take its all-zero branch.
    LOGGER.info("Initialisation de EvenementsBean");
    initializeFiltres();
    initializeNouvelEvenement();
    chargerEvenements();
    chargerEvenementsProchains();
    chargerStatistiques();
  }

  private void initializeFiltres() {
    // A new criteria object has every field null, so every event passes appliquerFiltre until the
    // user sets a criterion.
    filtres = new FiltresEvenement();
    evenementsSelectionnes = new ArrayList<>();
  }

  private void initializeNouvelEvenement() {
    nouvelEvenement = new EvenementDTO();
    nouvelEvenement.setPriorite("NORMALE");
    nouvelEvenement.setStatut("PLANIFIE");
    // The default start is one week after today, while dateFin is left unset; onDateSelect sets
    // both dates to the clicked day.
    nouvelEvenement.setDateDebut(LocalDate.now().plusWeeks(1));
    nouvelEvenement.setHeureDebut(LocalTime.of(9, 0)); // 09:00
    // The default end hour here is 17:00, whereas onDateSelect uses 18:00.
    nouvelEvenement.setHeureFin(LocalTime.of(17, 0)); // 17:00
    nouvelEvenement.setCodeDevise("XOF"); // Franc CFA par défaut
    nouvelEvenement.setEvenementPublic(true);
    nouvelEvenement.setInscriptionObligatoire(false);
  }

  /** Réinitialise le formulaire de création d'événement */
  public void reinitialiserFormulaire() {
    // This replaces the DTO object instead of clearing its fields, so anything still holding the
    // old instance keeps the old values.
    initializeNouvelEvenement();
  }

  // ========================================
  // CHARGEMENT DES DONNÉES
  // ========================================

  /** Charge tous les événements depuis le microservice backend */
  public void chargerEvenements() {
    try {
      LOGGER.info("Chargement des événements depuis le backend");

      // This requests one page, page 0 with size 1000, sorted by dateDebut ascending. The table,
      // statistics and calendar only ever cover what this page returns.
      Map<String, Object> response = evenementService.listerTous(0, 1000, "dateDebut", "asc");

      // Convertir les données en EvenementDTO
      tousLesEvenements = new ArrayList<>();
      // The "data" key takes priority. "evenements" is read only when "data" is absent, and a
      // response with neither key leaves the freshly emptied list, not the previous one.
      if (response.containsKey("data")) {
        @SuppressWarnings("unchecked")
        List<Object> data = (List<Object>) response.get("data");
        if (data != null) {
          for (Object item : data) {
            // Elements already typed as EvenementDTO are kept as they are, maps are converted, and
            // elements of any other type are skipped without a message.
            if (item instanceof EvenementDTO) {
              tousLesEvenements.add((EvenementDTO) item);
            } else if (item instanceof Map) {
              // convertMapToDTO swallows its own parsing errors, so a malformed entry still
              // appears in the list, with every field after the failing one left unset.
              tousLesEvenements.add(convertMapToDTO((Map<String, Object>) item));
            }
          }
        }
      } else if (response.containsKey("evenements")) {
        // Sinon, les données sont sous la clé "evenements"
        @SuppressWarnings("unchecked")
        List<Object> data = (List<Object>) response.get("evenements");
        if (data != null) {
          for (Object item : data) {
            if (item instanceof EvenementDTO) {
              tousLesEvenements.add((EvenementDTO) item);
            } else if (item instanceof Map) {
              tousLesEvenements.add(convertMapToDTO((Map<String, Object>) item));
            }
          }
        }
      }

      // The filtered view is rebuilt from the fresh list so the table reflects the reload. On the
      // exception path this call is skipped, and evenementsFiltres is emptied there instead.
      appliquerFiltres();

      // The count is logged after the filtered list is rebuilt, and it is the size of the full
      // list, not the filtered one.
      LOGGER.info("Événements chargés: " + tousLesEvenements.size());

    } catch (Exception e) {
      // The short message goes to the log first, and the next call logs the full stack trace.
      LOGGER.severe("Erreur lors du chargement des événements: " + e.getMessage());
      LOGGER.log(
          Level.SEVERE,
          "Détails de l'erreur de chargement des événements",
          e);

      // A failed load leaves empty lists rather than null, so the table matches the statistics,
      // which then fall into their zero branch.
      tousLesEvenements = new ArrayList<>();
      evenementsFiltres = new ArrayList<>();

      // The page shows the exception text to the user in the error detail.
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR,
          "Erreur",
          "Erreur lors du chargement des événements: " + e.getMessage());
    }
  }

  /** Charge les événements à venir */
  public void chargerEvenementsProchains() {
    try {
      LOGGER.info("Chargement des événements à venir");

      // Only the "data" key is read here. An absent key or null value gives an empty list, and an
      // element that is not a Map fails the cast inside the stream, so the catch below also leaves
      // an empty list.
      Map<String, Object> response = evenementService.listerAVenir(0, 6);
      @SuppressWarnings("unchecked")
      List<Map<String, Object>> data = (List<Map<String, Object>>) response.get("data");

      if (data != null) {
        evenementsProchains = data.stream().map(this::convertMapToDTO).collect(Collectors.toList());
      } else {
        evenementsProchains = new ArrayList<>();
      }

    } catch (Exception e) {
      // A failure here is only logged; unlike chargerEvenements, no faces message is added.
      LOGGER.severe("Erreur lors du chargement des événements à venir: " + e.getMessage());
      evenementsProchains = new ArrayList<>();
    }
  }

  /**
   * Charge les statistiques calculées à partir des événements déjà chargés. Appelle aussi
   * EvenementService.compter(), dont le résultat n'est pas utilisé.
   */
  public void chargerStatistiques() {
    try {
      LOGGER.info("Chargement des statistiques");

      // Because this call comes first inside the try, an exception from it jumps to the catch
      // block, and the statistics are zeroed even when events are loaded.
      evenementService.compter();

      statistiques = new StatistiquesEvenements();

      // A null or empty list takes the else branch, so the divisions by the list size below never
      // see zero.
      if (tousLesEvenements != null && !tousLesEvenements.isEmpty()) {
        // Calculer les statistiques à partir des événements chargés
        statistiques.setTotalEvenements(tousLesEvenements.size());

        // Événements actifs (planifiés, confirmés ou en cours)
        long actifs =
            tousLesEvenements.stream()
                .filter(
                    e ->
                        "PLANIFIE".equals(e.getStatut())
                            || "CONFIRME".equals(e.getStatut())
                            || "EN_COURS".equals(e.getStatut()))
                .count();
        // Only three statuses count as active. For example, events with statuses PLANIFIE, ANNULE
        // and EN_COURS give 2.
        statistiques.setEvenementsActifs((int) actifs);

        // Participants total
        int totalParticipants =
            tousLesEvenements.stream()
                .mapToInt(
                    e ->
                        e.getParticipantsInscrits() != null
                            ? e.getParticipantsInscrits().intValue()
                            : 0)
                .sum();
        // A null participantsInscrits counts as 0 in the sum.
        statistiques.setParticipantsTotal(totalParticipants);

        // Budget total
        java.math.BigDecimal totalBudget =
            tousLesEvenements.stream()
                .map(e -> e.getBudget() != null ? e.getBudget() : java.math.BigDecimal.ZERO)
                .reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add);
        // The total is formatted through double with no decimals, using default-locale grouping.
        // For example, 1500000 becomes "1,500,000 FCFA" under an English default locale.
        statistiques.setBudgetTotal(String.format("%,.0f FCFA", totalBudget.doubleValue()));

        // Moyenne de participants
        double moyenne = (double) totalParticipants / tousLesEvenements.size();
        // Events with no participant count still count in the divisor, and the cast truncates the
        // result. For example, 7 participants over 2 events gives 3.5, which is shown as 3.
        statistiques.setMoyenneParticipants((int) moyenne);

        // Événements ce mois
        LocalDate debutMois = LocalDate.now().withDayOfMonth(1);
        // This counts by dateCreation, not dateDebut, from midnight on the first day of the
        // current month onward. Events without a creation date are excluded.
        long evenementsCeMois =
            tousLesEvenements.stream()
                .filter(
                    e ->
                        e.getDateCreation() != null
                            && !e.getDateCreation().isBefore(debutMois.atStartOfDay()))
                .count();
        statistiques.setEvenementsCeMois((int) evenementsCeMois);

        // Taux de participation moyen
        double tauxMoyen =
            tousLesEvenements.stream()
                .filter(e -> e.getCapaciteMax() != null && e.getCapaciteMax().intValue() > 0)
                .mapToDouble(
                    e -> {
                      int inscrits =
                          e.getParticipantsInscrits() != null
                              ? e.getParticipantsInscrits().intValue()
                              : 0;
                      return (double) inscrits / e.getCapaciteMax().intValue() * 100.0;
                    })
                .average()
                .orElse(0.0);
        // The cast truncates the percentage. It can exceed 100 when the registered count is above
        // capacity, for example 60/50 gives 120.
        statistiques.setTauxParticipationMoyen((int) tauxMoyen);
      } else {
        // Valeurs par défaut si aucun événement
        statistiques.setTotalEvenements(0);
        statistiques.setEvenementsActifs(0);
        statistiques.setParticipantsTotal(0);
        statistiques.setBudgetTotal("0 FCFA");
        statistiques.setMoyenneParticipants(0);
        statistiques.setEvenementsCeMois(0);
        statistiques.setTauxParticipationMoyen(0);
      }

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des statistiques: " + e.getMessage());
      // The fresh object keeps Java's default int 0 for evenementsCeMois and
      // tauxParticipationMoyen, so those two also read as zero here.
      statistiques = new StatistiquesEvenements();
      statistiques.setTotalEvenements(0);
      statistiques.setEvenementsActifs(0);
      statistiques.setParticipantsTotal(0);
      statistiques.setBudgetTotal("0 FCFA");
      statistiques.setMoyenneParticipants(0);
    }
  }

  /**
   * Convertit une Map en EvenementDTO (gère les conversions de types)
   *
   * <p>En cas d'erreur, un avertissement est journalisé et le DTO partiellement rempli est
   * retourné.
   */
  @SuppressWarnings("unchecked")
  private EvenementDTO convertMapToDTO(Map<String, Object> map) {
    // The DTO is created before the try, so the caller always gets an object back, even when
    // conversion stops partway.
    EvenementDTO dto = new EvenementDTO();

    // Fields are converted in a fixed order inside one try. The first parse error, for example a
    // bad UUID text, an unparseable number or a non-ISO date, ends the conversion, and every later
    // field stays unset.
    try {
      // Identifiant (UUID)
      if (map.get("id") != null) {
        if (map.get("id") instanceof java.util.UUID) {
          dto.setId((java.util.UUID) map.get("id"));
        } else {
          // Any non-UUID value is read through its text form. UUID.fromString throws
          // IllegalArgumentException on bad text, which ends the conversion here.
          dto.setId(java.util.UUID.fromString(map.get("id").toString()));
        }
      }

      // Informations de base
      if (map.get("titre") != null) {
        dto.setTitre(map.get("titre").toString());
      }
      if (map.get("description") != null) {
        dto.setDescription(map.get("description").toString());
      }

      // Type d'événement (gestion ENUM flexible - supporte "type" et "typeEvenement")
      Object typeObj = map.get("typeEvenement");
      if (typeObj == null) {
        // "typeEvenement" is preferred; "type" is read only when the first key is missing or null.
        typeObj = map.get("type"); // Fallback si le champ s'appelle "type" dans la map
      }
      if (typeObj != null) {
        dto.setTypeEvenement(typeObj.toString());
      }

      // Statut (gestion ENUM)
      if (map.get("statut") != null) {
        Object statut = map.get("statut");
        // Statuses are kept as text. For an enum value, toString gives its name unless the enum
        // overrides it, and filtering and statistics compare against names such as "PLANIFIE".
        dto.setStatut(statut.toString());
      }

      // Priorité (gestion ENUM)
      if (map.get("priorite") != null) {
        Object priorite = map.get("priorite");
        dto.setPriorite(priorite.toString());
      }

      // Informations logistiques
      if (map.get("lieu") != null) {
        dto.setLieu(map.get("lieu").toString());
      }
      if (map.get("adresse") != null) {
        dto.setAdresse(map.get("adresse").toString());
      }
      if (map.get("ville") != null) {
        dto.setVille(map.get("ville").toString());
      }
      if (map.get("region") != null) {
        dto.setRegion(map.get("region").toString());
      }

      // Organisateur
      if (map.get("organisateur") != null) {
        dto.setOrganisateur(map.get("organisateur").toString());
      }
      if (map.get("emailOrganisateur") != null) {
        dto.setEmailOrganisateur(map.get("emailOrganisateur").toString());
      }
      if (map.get("telephoneOrganisateur") != null) {
        dto.setTelephoneOrganisateur(map.get("telephoneOrganisateur").toString());
      }

      // Participants (Integer)
      if (map.get("capaciteMax") != null) {
        Object cap = map.get("capaciteMax");
        if (cap instanceof Number) {
          // intValue truncates decimals, so 12.7 becomes 12. The text branch uses
          // Integer.parseInt, so "12.5" throws and ends the conversion.
          dto.setCapaciteMax(((Number) cap).intValue());
        } else {
          dto.setCapaciteMax(Integer.parseInt(cap.toString()));
        }
      }
      if (map.get("participantsInscrits") != null) {
        Object part = map.get("participantsInscrits");
        if (part instanceof Number) {
          dto.setParticipantsInscrits(((Number) part).intValue());
        } else {
          dto.setParticipantsInscrits(Integer.parseInt(part.toString()));
        }
      }
      if (map.get("participantsPresents") != null) {
        Object part = map.get("participantsPresents");
        if (part instanceof Number) {
          dto.setParticipantsPresents(((Number) part).intValue());
        } else {
          dto.setParticipantsPresents(Integer.parseInt(part.toString()));
        }
      }

      // Budget (BigDecimal)
      if (map.get("budget") != null) {
        Object budget = map.get("budget");
        if (budget instanceof java.math.BigDecimal) {
          dto.setBudget((java.math.BigDecimal) budget);
        } else if (budget instanceof Number) {
          // Non-BigDecimal numbers pass through double. For example, Integer 2500 becomes
          // BigDecimal.valueOf(2500.0), which is 2500.0 with scale 1.
          dto.setBudget(java.math.BigDecimal.valueOf(((Number) budget).doubleValue()));
        } else {
          // Text such as "2500.50" is parsed exactly by the BigDecimal constructor, and text that
          // is not a number throws and ends the conversion.
          dto.setBudget(new java.math.BigDecimal(budget.toString()));
        }
      }
      if (map.get("coutReel") != null) {
        Object cout = map.get("coutReel");
        if (cout instanceof java.math.BigDecimal) {
          dto.setCoutReel((java.math.BigDecimal) cout);
        } else if (cout instanceof Number) {
          dto.setCoutReel(java.math.BigDecimal.valueOf(((Number) cout).doubleValue()));
        } else {
          dto.setCoutReel(new java.math.BigDecimal(cout.toString()));
        }
      }
      if (map.get("codeDevise") != null) {
        dto.setCodeDevise(map.get("codeDevise").toString());
      }

      // Dates (LocalDate et LocalTime)
      if (map.get("dateDebut") != null) {
        Object date = map.get("dateDebut");
        if (date instanceof LocalDate) {
          dto.setDateDebut((LocalDate) date);
        } else if (date instanceof String) {
          // Strings must be ISO dates in yyyy-MM-dd form. A value that is neither a LocalDate nor
          // a String is skipped without error.
          dto.setDateDebut(LocalDate.parse(date.toString()));
        }
      }
      if (map.get("dateFin") != null) {
        Object date = map.get("dateFin");
        if (date instanceof LocalDate) {
          dto.setDateFin((LocalDate) date);
        } else if (date instanceof String) {
          dto.setDateFin(LocalDate.parse(date.toString()));
        }
      }
      if (map.get("heureDebut") != null) {
        Object heure = map.get("heureDebut");
        if (heure instanceof LocalTime) {
          dto.setHeureDebut((LocalTime) heure);
        } else if (heure instanceof String) {
          // LocalTime.parse accepts ISO times such as "09:00" or "09:00:30", and other text throws
          // and ends the conversion.
          dto.setHeureDebut(LocalTime.parse(heure.toString()));
        }
      }
      if (map.get("heureFin") != null) {
        Object heure = map.get("heureFin");
        if (heure instanceof LocalTime) {
          dto.setHeureFin((LocalTime) heure);
        } else if (heure instanceof String) {
          dto.setHeureFin(LocalTime.parse(heure.toString()));
        }
      }

      // Association
      if (map.get("associationId") != null) {
        Object assocId = map.get("associationId");
        if (assocId instanceof java.util.UUID) {
          dto.setAssociationId((java.util.UUID) assocId);
        } else {
          dto.setAssociationId(java.util.UUID.fromString(assocId.toString()));
        }
      }
      if (map.get("nomAssociation") != null) {
        dto.setNomAssociation(map.get("nomAssociation").toString());
      }

      // Flags
      if (map.get("inscriptionObligatoire") != null) {
        Object insc = map.get("inscriptionObligatoire");
        dto.setInscriptionObligatoire(
            insc instanceof Boolean ? (Boolean) insc : Boolean.parseBoolean(insc.toString()));
      }
      if (map.get("evenementPublic") != null) {
        Object pub = map.get("evenementPublic");
        dto.setEvenementPublic(
            pub instanceof Boolean ? (Boolean) pub : Boolean.parseBoolean(pub.toString()));
      }
      if (map.get("dateCreation") != null) {
        // The value is always parsed from its text, so an already typed LocalDateTime goes through
        // its ISO string form. This is the last field, so a failure here loses only dateCreation.
        dto.setDateCreation(java.time.LocalDateTime.parse(map.get("dateCreation").toString()));
      }

    } catch (Exception e) {
      // Log l'erreur mais ne pas faire échouer toute la conversion
      LOGGER.warning("Erreur lors de la conversion Map vers DTO: " + e.getMessage());
    }

    return dto;
  }

  // ========================================
  // FILTRAGE
  // ========================================

  /** Applique les filtres sur les événements */
  public void appliquerFiltres() {
    if (tousLesEvenements == null) {
      // A null full list gives an empty filtered list, so the table never receives null.
      evenementsFiltres = new ArrayList<>();
      return;
    }

    // Builds a new list on every call, holding the same DTO instances as the full list.
    evenementsFiltres =
        tousLesEvenements.stream().filter(this::appliquerFiltre).collect(Collectors.toList());
  }

  private boolean appliquerFiltre(EvenementDTO evenement) {
    // filtres can only be null through setFiltres, and then no event is filtered out.
    if (filtres == null) {
      return true;
    }

    // Filtre par titre
    if (filtres.getTitre() != null && !filtres.getTitre().trim().isEmpty()) {
      if (evenement.getTitre() == null
          || !evenement
              .getTitre()
              .toLowerCase()
              .contains(filtres.getTitre().toLowerCase())) {
        return false;
      }
    }

    // Filtre par type
    if (filtres.getType() != null && !filtres.getType().trim().isEmpty()) {
      // Type, status and priority must match exactly and are case-sensitive. An event whose value
      // is null never matches a set criterion.
      if (!filtres.getType().equals(evenement.getTypeEvenement())) {
        return false;
      }
    }

    // Filtre par statut
    if (filtres.getStatut() != null && !filtres.getStatut().trim().isEmpty()) {
      if (!filtres.getStatut().equals(evenement.getStatut())) {
        return false;
      }
    }

    // Filtre par organisateur
    if (filtres.getOrganisateur() != null && !filtres.getOrganisateur().trim().isEmpty()) {
      // Organiser matching uses the same case-insensitive substring test as the title, and an
      // event with no organiser fails it.
      if (evenement.getOrganisateur() == null
          || !evenement
              .getOrganisateur()
              .toLowerCase()
              .contains(filtres.getOrganisateur().toLowerCase())) {
        return false;
      }
    }

    // Filtre par priorité
    if (filtres.getPriorite() != null && !filtres.getPriorite().trim().isEmpty()) {
      if (!filtres.getPriorite().equals(evenement.getPriorite())) {
        return false;
      }
    }

    // Filtre par date de début
    if (filtres.getDateDebut() != null && evenement.getDateDebut() != null) {
      if (evenement.getDateDebut().isBefore(filtres.getDateDebut())) {
        return false;
      }
    }

    // Filtre par date de fin
    if (filtres.getDateFin() != null && evenement.getDateDebut() != null) {
      if (evenement.getDateDebut().isAfter(filtres.getDateFin())) {
        return false;
      }
    }

    return true;
  }

  public void rechercher() {
    // This only re-filters the list already in memory and does not call the backend.
    appliquerFiltres();
  }

  public void reinitialiserFiltres() {
    // Replacing the criteria with an all-null object and re-filtering puts the whole list back in
    // the table.
    filtres = new FiltresEvenement();
    appliquerFiltres();
  }

  // ========================================
  // OPÉRATIONS CRUD
  // ========================================

  /** Crée un nouvel événement */
  public void creerEvenement() {
    try {
      LOGGER.info("Création d'un nouvel événement: " + nouvelEvenement.getTitre());

      // The created event is not read from the response; it only appears through the reload that
      // follows.
      evenementService.creer(nouvelEvenement);

      // Recharger la liste complète et les statistiques
      chargerEvenements();
      chargerEvenementsProchains();
      chargerStatistiques();

      // Réinitialiser le formulaire
      initializeNouvelEvenement();

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Succès", "Événement créé avec succès");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la création de l'événement: " + e.getMessage());
      LOGGER.log(
          Level.SEVERE,
          "Détails de l'erreur de création d'événement",
          e);

      ajouterMessage(
          FacesMessage.SEVERITY_ERROR,
          "Erreur",
          "Erreur lors de la création de l'événement: " + e.getMessage());
    }
  }

  public void modifierEvenement() {
    try {
      if (evenementSelectionne == null || evenementSelectionne.getId() == null) {
        ajouterMessage(
            FacesMessage.SEVERITY_WARN, "Attention", "Aucun événement sélectionné");
        return;
      }

      LOGGER.info("Modification de l'événement: " + evenementSelectionne.getId());
      // The selected object itself is sent. When it was chosen through onEventSelect, it is the
      // same instance held in tousLesEvenements, so form edits bound to it appear in the table
      // before saving.
      evenementService.modifier(evenementSelectionne.getId(), evenementSelectionne);

      // Recharger la liste complète et les statistiques
      chargerEvenements();
      chargerEvenementsProchains();
      chargerStatistiques();

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Succès", "Événement modifié avec succès");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la modification: " + e.getMessage());
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors de la modification: " + e.getMessage());
    }
  }

  public void supprimerEvenement() {
    try {
      if (evenementSelectionne == null || evenementSelectionne.getId() == null) {
        ajouterMessage(
            FacesMessage.SEVERITY_WARN, "Attention", "Aucun événement sélectionné");
        return;
      }

      LOGGER.info("Suppression de l'événement: " + evenementSelectionne.getId());
      evenementService.supprimer(evenementSelectionne.getId());

      // Recharger la liste complète et les statistiques
      chargerEvenements();
      chargerEvenementsProchains();
      chargerStatistiques();
      // The selection is cleared only after the backend delete and the reloads, so after a failure
      // the same event stays selected.
      evenementSelectionne = null;

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Succès", "Événement supprimé avec succès");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la suppression: " + e.getMessage());
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors de la suppression: " + e.getMessage());
    }
  }

  public void annulerEvenement() {
    try {
      if (evenementSelectionne == null || evenementSelectionne.getId() == null) {
        ajouterMessage(
            FacesMessage.SEVERITY_WARN, "Attention", "Aucun événement sélectionné");
        return;
      }

      // Modifier le statut directement à ANNULE
      String statutPrecedent = evenementSelectionne.getStatut();
      evenementSelectionne.setStatut("ANNULE");
      modifierEvenement();
      // A successful update reloads the list with new objects; finding this one still there means
      // the update failed, so the shared list object gets its status back.
      if (tousLesEvenements.contains(evenementSelectionne)) {
        evenementSelectionne.setStatut(statutPrecedent);
      }

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'annulation: " + e.getMessage());
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors de l'annulation: " + e.getMessage());
    }
  }

  // ========================================
  // ACTIONS UTILISATEUR
  // ========================================

  public void selectionnerEvenement(EvenementDTO evenement) {
    // Keeps the reference it is given, not a copy.
    this.evenementSelectionne = evenement;
  }

  public void actualiser() {
    // Uses the same three reloads in the same order as the create, update and delete actions, so
    // the statistics are computed from the newly loaded list.
    chargerEvenements();
    chargerEvenementsProchains();
    chargerStatistiques();
  }

  public void sinscrireEvenement(EvenementDTO evenement) {
    try {
      if (evenement == null || evenement.getId() == null) {
        ajouterMessage(
            FacesMessage.SEVERITY_WARN, "Attention", "Événement invalide");
        return;
      }

      // A full event is refused before any backend call or user lookup.
      if (evenement.isComplet()) {
        ajouterMessage(
            FacesMessage.SEVERITY_WARN, "Complet", "Cet événement est complet");
        return;
      }

      LOGGER.info("Inscription à l'événement: " + evenement.getId());

      // Obtenir l'ID de l'utilisateur connecté
      java.util.UUID userId =
          userSession.getCurrentUser() != null ? userSession.getCurrentUser().getId() : null;
      if (userId == null) {
        ajouterMessage(
            FacesMessage.SEVERITY_ERROR, "Erreur", "Vous devez être connecté pour vous inscrire");
        return;
      }

      evenementService.inscrireParticipant(evenement.getId(), userId);

      // Mettre à jour le nombre de participants localement
      Integer inscrits = evenement.getParticipantsInscrits();
      // Increments the count on the given object, so null becomes 1 and 4 becomes 5. The reload
      // below then replaces tousLesEvenements, while evenementsProchains and the statistics are
      // not reloaded here.
      evenement.setParticipantsInscrits(inscrits != null ? inscrits + 1 : 1);

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Succès", "Inscription à l'événement enregistrée");

      // Recharger pour avoir les données à jour
      chargerEvenements();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'inscription: " + e.getMessage());
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors de l'inscription: " + e.getMessage());
    }
  }

  /**
   * Gère la sélection d'une date dans le calendrier
   *
   * <p>Prépare un nouvel événement à la date sélectionnée
   *
   * @param event L'événement de sélection de date
   */
  public void onDateSelect(SelectEvent<java.time.LocalDateTime> event) {
    if (event != null && event.getObject() != null) {
      // Convertir LocalDateTime en LocalDate
      dateSelectionnee = event.getObject().toLocalDate();

      // Initialiser le nouvel événement (valeurs par défaut) avec la date sélectionnée
      initializeNouvelEvenement();
      nouvelEvenement.setDateDebut(dateSelectionnee);
      nouvelEvenement.setDateFin(dateSelectionnee);
      nouvelEvenement.setHeureDebut(LocalTime.of(9, 0)); // 09:00 par défaut
      nouvelEvenement.setHeureFin(LocalTime.of(18, 0)); // 18:00 par défaut

      LOGGER.info("Date sélectionnée: " + dateSelectionnee);
    }
  }

  /**
   * Gère la sélection d'un événement dans le calendrier
   *
   * <p>Retrouve l'événement correspondant par son ID et le sélectionne
   *
   * @param event L'événement de sélection d'événement calendrier
   */
  public void onEventSelect(SelectEvent<Object> event) {
    if (event != null && event.getObject() != null) {
      try {
        // Récupérer l'objet ScheduleEvent depuis l'Object
        Object eventObject = event.getObject();
        // Only ScheduleEvent instances are handled, and any other selected object is ignored.
        if (eventObject instanceof org.primefaces.model.ScheduleEvent<?> scheduleEvent) {
          // Calendar ids are event UUID strings set by getModeleCalendrier, so comparing them with
          // id.toString() finds the DTO.
          String eventId = scheduleEvent.getId();
          if (eventId != null) {
            // Trouver l'événement correspondant par ID
            EvenementDTO evt = tousLesEvenements.stream()
                .filter(e -> e.getId() != null && e.getId().toString().equals(eventId))
                .findFirst()
                .orElse(null);

            // With no match, the previous selection is left unchanged.
            if (evt != null) {
              evenementSelectionne = evt;
              LOGGER.info("Événement sélectionné: " + evt.getTitre());
            }
          }
        }
      } catch (Exception e) {
        LOGGER.warning("Erreur sélection événement: " + e.getMessage());
      }
    }
  }

  /**
   * Gère le déplacement d'un événement dans le calendrier
   *
   * <p>Ne modifie pas l'événement : invite l'utilisateur à l'éditer
   *
   * @param event L'événement de déplacement
   */
  public void onEventMove(Object event) {
    // The event argument is not read and nothing is saved; because getModeleCalendrier rebuilds
    // from the unchanged list, the calendar shows the stored dates again on the next render.
    LOGGER.info("Événement déplacé - actualisation nécessaire");
    ajouterMessage(
        FacesMessage.SEVERITY_INFO,
        "Info",
        "Pour modifier les dates, veuillez éditer l'événement");
  }

  /**
   * Gère le redimensionnement d'un événement dans le calendrier
   *
   * <p>Ne modifie pas l'événement : invite l'utilisateur à l'éditer
   *
   * @param event L'événement de redimensionnement
   */
  public void onEventResize(Object event) {
    LOGGER.info("Événement redimensionné - actualisation nécessaire");
    ajouterMessage(
        FacesMessage.SEVERITY_INFO,
        "Info",
        "Pour modifier la durée, veuillez éditer l'événement");
  }

  /** Modèle du calendrier construit à partir des événements chargés (id = id de l'événement) */
  public ScheduleModel getModeleCalendrier() {
    // A new model is built on each getter call and never cached, so it always follows the current
    // tousLesEvenements.
    DefaultScheduleModel modele = new DefaultScheduleModel();
    if (tousLesEvenements != null) {
      for (EvenementDTO e : tousLesEvenements) {
        // Events without an id or start date are left off the calendar.
        if (e.getId() != null && e.getDateDebut() != null) {
          // A missing end date makes a single-day event. Missing hours fall back to LocalTime.MIN
          // and LocalTime.MAX, so an event on day D with no hours spans D 00:00 to D
          // 23:59:59.999999999.
          LocalDate fin = e.getDateFin() != null ? e.getDateFin() : e.getDateDebut();
          modele.addEvent(DefaultScheduleEvent.builder().id(e.getId().toString()).title(e.getTitre())
              .startDate(e.getDateDebut().atTime(e.getHeureDebut() != null ? e.getHeureDebut() : LocalTime.MIN))
              .endDate(fin.atTime(e.getHeureFin() != null ? e.getHeureFin() : LocalTime.MAX)).build());
        }
      }
    }
    return modele;
  }

  /**
   * Retourne la date sélectionnée dans le calendrier
   *
   * @return La date sélectionnée
   */
  public LocalDate getDateSelectionnee() {
    return dateSelectionnee;
  }

  /**
   * Définit la date sélectionnée dans le calendrier
   *
   * @param dateSelectionnee La date à définir
   */
  public void setDateSelectionnee(LocalDate dateSelectionnee) {
    this.dateSelectionnee = dateSelectionnee;
  }

  private void ajouterMessage(FacesMessage.Severity severity, String resume, String detail) {
    // A null client id makes the message global. getCurrentInstance returns null outside a faces
    // request, so this helper needs an active request.
    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, resume, detail));
  }

  // Classes internes

  public static class FiltresEvenement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null or blank strings and null dates disable their test in appliquerFiltre. titre and
     * organisateur are substring matches, while type, statut and priorite must match exactly.
     */
    private String titre;
    private String type;
    private String statut;
    private String organisateur;
    private String priorite;
    /**
     * Both date bounds apply to the event's start date and are inclusive.
     */
    private LocalDate dateDebut;
    private LocalDate dateFin;

    // Getters et Setters
    public String getTitre() {
      return titre;
    }

    public void setTitre(String titre) {
      this.titre = titre;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getStatut() {
      return statut;
    }

    public void setStatut(String statut) {
      this.statut = statut;
    }

    public String getOrganisateur() {
      return organisateur;
    }

    public void setOrganisateur(String organisateur) {
      this.organisateur = organisateur;
    }

    public String getPriorite() {
      return priorite;
    }

    public void setPriorite(String priorite) {
      this.priorite = priorite;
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
  }

  public static class StatistiquesEvenements implements Serializable {
    private static final long serialVersionUID = 1L;

    private int totalEvenements;
    private int evenementsActifs;
    private int participantsTotal;
    /**
     * Stored as preformatted text with the FCFA suffix, not as a number.
     */
    private String budgetTotal;
    private int moyenneParticipants;
    /**
     * Counted by creation date, not by event start date.
     */
    private int evenementsCeMois;
    /**
     * A truncated whole percentage, which can go above 100 when registrations exceed capacity.
     */
    private int tauxParticipationMoyen;

    // Getters et Setters
    public int getTotalEvenements() {
      return totalEvenements;
    }

    public void setTotalEvenements(int totalEvenements) {
      this.totalEvenements = totalEvenements;
    }

    public int getEvenementsActifs() {
      return evenementsActifs;
    }

    public void setEvenementsActifs(int evenementsActifs) {
      this.evenementsActifs = evenementsActifs;
    }

    public int getParticipantsTotal() {
      return participantsTotal;
    }

    public void setParticipantsTotal(int participantsTotal) {
      this.participantsTotal = participantsTotal;
    }

    public String getBudgetTotal() {
      return budgetTotal;
    }

    public void setBudgetTotal(String budgetTotal) {
      this.budgetTotal = budgetTotal;
    }

    public int getMoyenneParticipants() {
      return moyenneParticipants;
    }

    public void setMoyenneParticipants(int moyenneParticipants) {
      this.moyenneParticipants = moyenneParticipants;
    }

    public int getEvenementsCeMois() {
      return evenementsCeMois;
    }

    public void setEvenementsCeMois(int evenementsCeMois) {
      this.evenementsCeMois = evenementsCeMois;
    }

    public int getTauxParticipationMoyen() {
      return tauxParticipationMoyen;
    }

    public void setTauxParticipationMoyen(int tauxParticipationMoyen) {
      this.tauxParticipationMoyen = tauxParticipationMoyen;
    }
  }

  // Getters et Setters pour les autres propriétés
  public List<EvenementDTO> getTousLesEvenements() {
    return tousLesEvenements;
  }

  public void setTousLesEvenements(List<EvenementDTO> tousLesEvenements) {
    // Replacing the list here does not re-filter it or recompute statistics; appliquerFiltres and
    // chargerStatistiques must be called for that.
    this.tousLesEvenements = tousLesEvenements;
  }

  public List<EvenementDTO> getEvenementsFiltres() {
    return evenementsFiltres;
  }

  public void setEvenementsFiltres(List<EvenementDTO> evenementsFiltres) {
    this.evenementsFiltres = evenementsFiltres;
  }

  public List<EvenementDTO> getEvenementsSelectionnes() {
    return evenementsSelectionnes;
  }

  public void setEvenementsSelectionnes(List<EvenementDTO> evenementsSelectionnes) {
    this.evenementsSelectionnes = evenementsSelectionnes;
  }

  public List<EvenementDTO> getEvenementsProchains() {
    return evenementsProchains;
  }

  public void setEvenementsProchains(List<EvenementDTO> evenementsProchains) {
    this.evenementsProchains = evenementsProchains;
  }

  public EvenementDTO getEvenementSelectionne() {
    return evenementSelectionne;
  }

  public void setEvenementSelectionne(EvenementDTO evenementSelectionne) {
    this.evenementSelectionne = evenementSelectionne;
  }

  public EvenementDTO getNouvelEvenement() {
    return nouvelEvenement;
  }

  public void setNouvelEvenement(EvenementDTO nouvelEvenement) {
    this.nouvelEvenement = nouvelEvenement;
  }

  public FiltresEvenement getFiltres() {
    return filtres;
  }

  public void setFiltres(FiltresEvenement filtres) {
    // A null value is accepted and means no filtering; the new criteria take effect only on the
    // next appliquerFiltres.
    this.filtres = filtres;
  }

  public StatistiquesEvenements getStatistiques() {
    return statistiques;
  }

  public void setStatistiques(StatistiquesEvenements statistiques) {
    this.statistiques = statistiques;
  }
}
