/*
 * Backs a session-scoped page for managing member contributions. On construction it pulls
 * statistics, contribution rows, associations and overdue rows from REST clients, then turns them
 * into formatted amount strings, integer percentages and view lists. Action methods call a service
 * and then rebuild shared state through chargerCotisations, chargerKPIs and appliquerFiltres.
 * cotisationsFiltrees is the displayed list: chargerCotisations refills it and appliquerFiltres or
 * voirHistoriquePrelevements narrow it, while chargerKPIs also resets the current selection. File
 * downloads go through telechargerFichier, and nearly every failure is caught and turned into a
 * FacesMessage or default values.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.dto.WaveCheckoutSessionDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.ExportClientService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.NotificationClientService;
import dev.lions.unionflow.client.service.WaveService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean de gestion des cotisations.
 */
@Named("cotisationsGestionBean")
@SessionScoped
public class CotisationsGestionBean implements Serializable {

  /**
   * Navigation outcome returned by tableauDeBord, which adds a redirect flag so the browser
   * address changes to the dashboard.
   */
  private static final String OUTCOME_DASHBOARD = "dashboardPage";

  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(CotisationsGestionBean.class.getName());

  // === DEPENDENCIES ===
  @Inject @RestClient private CotisationService cotisationService;
  /**
   * Each REST client is called synchronously from the bean's methods. Every call sits inside a try
   * block in its caller, so a failing service becomes a logged error plus a message or default
   * values rather than an uncaught exception.
   */
  @Inject @RestClient private AssociationService associationService;
  @Inject @RestClient private MembreService membreService;
  @Inject @RestClient private WaveService waveService;
  @Inject @RestClient private NotificationClientService notificationService;
  @Inject @RestClient private ExportClientService exportService;
  // === STATE ===

  @Inject private UserSession userSession;

  // === PROPRIETES DE PAGE ===
  private String periodeActuelle;
  /**
   * Copied directly from the backend statistic tauxPaiement, so it keeps whatever scale the
   * backend returns rather than being computed here.
   */
  private BigDecimal tauxRecouvrement;
  private int totalMembresActifs;
  /**
   * Amount fields such as this one hold text already passed through formatMontant, for example
   * "14,000 FCFA", so the view shows them as they are and does not format them again.
   */
  private String montantCollecte;
  private String objectifMensuel;
  /**
   * Holds the truncated integer part of tauxPaiement, the same value stored in
   * pourcentageMembresAJour.
   */
  private int progressionMensuelle;
  private String membresAJour;
  private int pourcentageMembresAJour;
  private String montantEnAttente;
  private int nombreCotisationsEnAttente;
  private String montantImpayes;
  private int joursRetardMoyen;
  private String revenusAnnuelsEstimes;
  private String croissanceAnnuelle;
  private String prelevementsActifs;
  private String montantPrelevementsPrevu;
  /**
   * Default chart period passed to the view. The bean's methods do not read it.
   */
  private String periodeGraphique = "12M";
  /**
   * Rebuilt by chargerTopOrganisations and sorted by descending recovery rate.
   */
  private List<OrganisationPerformante> topOrganisations;
  /**
   * These three fields are integer percentages of the paid amount for each payment method, set by
   * chargerRepartitionMethodes. Other methods are not counted, so the three can add up to less
   * than 100.
   */
  private int paiementsWave;
  private int paiementsVirement;
  private int paiementsEspeces;

  // === FILTRES ===
  private FiltresCotisations filtres;
  /**
   * Filled once by initializeFiltres from the association list. appliquerFiltres looks up the
   * selected organisation here by comparing id strings.
   */
  private List<Organisation> listeOrganisations;

  // === DONNEES DE LA LISTE ===
  private List<CotisationDTO> cotisationsFiltrees;
  /**
   * Rows the user selected in the table. chargerKPIs replaces this with a fresh empty list, so any
   * KPI reload drops the current selection.
   */
  private List<CotisationDTO> cotisationsSelectionnees;
  /**
   * Formatted sum of montantDu over the selection, recomputed by calculerMontantTotalSelectionne
   * whenever the selection is set or cleared.
   */
  private String montantTotalSelectionne;

  // === PRELEVEMENT ===
  private int membresPrelevementActif;
  private String montantPrelevementMensuel;
  private String prochainPrelevement;

  // === CREATION CAMPAGNE ===
  private NouvelleCampagne nouvelleCampagne;

  // === RELANCES ===
  private List<MembreEnRetard> membresEnRetard = new ArrayList<>();
  /**
   * Overdue members chosen on the reminders tab. envoyerRappelsGroupes reads their ids.
   */
  private List<MembreEnRetard> membresSelectionnes = new ArrayList<>();
  /**
   * Number of distinct member groups built by chargerMembresEnRetard. Zero also means "not loaded"
   * to getNombreMembresEnRetard.
   */
  private int nombreMembresEnRetard = 0;
  /**
   * Session-long counter, raised by both reminder methods that take MembreEnRetard data and never
   * reset by the bean.
   */
  private int nombreRappelsEnvoyes = 0;

  // === CYCLE DE VIE ===

  @PostConstruct
  public void init() {
    // Each loader catches its own exceptions, so a failing backend call leaves its fields at
    // defaults without stopping the later loaders. KPIs, the list, top organisations and the
    // payment split each fetch their own copy of the contribution list.
    chargerKPIs();
    initializeFiltres();
    chargerCotisations();
    chargerTopOrganisations();
    chargerRepartitionMethodes();
    initializeNouvelleCampagne();
    chargerMembresEnRetard();
  }

  // === CHARGEMENT DES DONNEES ===

  private void chargerKPIs() {
    // Everything below runs inside one try block, so any exception, including a failing
    // membreService call, replaces all KPI fields with the defaults from initialiserKPIsParDefaut.
    try {
      // The statistics map supplies counts and the payment rate. A missing key falls back to zero
      // through getOrDefault.
      Map<String, Object> statsBackend = cotisationService.obtenirStatistiques();
      // Amounts are summed from this single fetched page of at most 1000 rows, while counts such
      // as cotisationsPayees and cotisationsEnRetard come from the backend map. The two sources
      // can therefore cover different sets of rows.
      List<CotisationDTO> cotisationsDTO = cotisationService.listerToutes(0, 1000);

      // Casting to Number accepts Integer, Long or Double values from JSON deserialisation. A
      // non-numeric value throws ClassCastException, which sends the method to the default KPIs.
      Long totalCotisations = ((Number) statsBackend.getOrDefault("totalCotisations", 0L)).longValue();
      Long cotisationsPayees = ((Number) statsBackend.getOrDefault("cotisationsPayees", 0L)).longValue();
      Long cotisationsEnRetard = ((Number) statsBackend.getOrDefault("cotisationsEnRetard", 0L)).longValue();
      Double tauxPaiement = ((Number) statsBackend.getOrDefault("tauxPaiement", 0.0)).doubleValue();

      // Collected total is the sum of montantPaye over PAYEE and PARTIELLEMENT_PAYEE rows, with a
      // null paid amount counted as zero. For example, one full payment of 10000 and one partial
      // of 4000 give 14000.
      BigDecimal totalCollecte = cotisationsDTO.stream()
          .filter(c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
          .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
          .reduce(BigDecimal.ZERO, BigDecimal::add);

      long enAttente = cotisationsDTO.stream()
          .filter(c -> "EN_ATTENTE".equals(c.getStatut()))
          .count();

      // Pending amount sums montantDu, the full amount owed, for EN_ATTENTE rows, not what remains
      // after any payment.
      BigDecimal montantAttente = cotisationsDTO.stream()
          .filter(c -> "EN_ATTENTE".equals(c.getStatut()))
          .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
          .reduce(BigDecimal.ZERO, BigDecimal::add);

      // Unpaid amount is the same montantDu sum, restricted to EN_RETARD rows.
      BigDecimal montantImpayes = cotisationsDTO.stream()
          .filter(c -> "EN_RETARD".equals(c.getStatut()))
          .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
          .reduce(BigDecimal.ZERO, BigDecimal::add);

      long totalJoursRetard = cotisationsDTO.stream()
          .filter(c -> "EN_RETARD".equals(c.getStatut()))
          .mapToLong(CotisationDTO::getJoursRetard)
          .sum();
      // The average divides days summed from the fetched rows by the backend's overdue count, and
      // integer division truncates. For example, 45 days over a count of 2 gives 22. A count of
      // zero yields 0 instead of dividing.
      joursRetardMoyen = cotisationsEnRetard > 0 ? (int) (totalJoursRetard / cotisationsEnRetard) : 0;

      // The month name follows the JVM default locale, because no Locale is given to the
      // formatter.
      periodeActuelle =
          LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy"));

      tauxRecouvrement = BigDecimal.valueOf(tauxPaiement);
      // Extra backend call. Only the size of the active-member list is kept.
      totalMembresActifs = membreService.listerActifs().size();
      montantCollecte = formatMontant(totalCollecte);
      // Target is the collected total times 1.15, so 100000 collected shows a target of 115000.
      objectifMensuel = formatMontant(totalCollecte.multiply(new BigDecimal("1.15")));
      // intValue truncates, so a rate of 87.9 shows as 87 both here and in
      // pourcentageMembresAJour.
      progressionMensuelle = tauxPaiement.intValue();
      membresAJour = String.valueOf(cotisationsPayees);
      pourcentageMembresAJour = tauxPaiement.intValue();
      montantEnAttente = formatMontant(montantAttente);
      nombreCotisationsEnAttente = (int) enAttente;
      this.montantImpayes = formatMontant(montantImpayes);

      // Annual estimate is simply the collected total of the fetched rows multiplied by 12.
      revenusAnnuelsEstimes =
          formatMontant(
              totalCollecte.multiply(new BigDecimal("12"))); // Estimation basée sur le mois actuel
      // Growth compares paid amounts by creation year within the same fetched list.
      croissanceAnnuelle = calculerCroissanceAnnuelle(cotisationsDTO);

      // chargerInfosWave has its own catch, so a failure there only zeroes the debit fields and
      // the remaining KPIs still get set.
      chargerInfosWave(cotisationsDTO);
      // Next debit date is today plus one calendar month, shown as dd/MM/yyyy.
      prochainPrelevement =
          LocalDate.now()
              .plusMonths(1)
              .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    } catch (Exception e) {
      // Only the message is logged. The stack trace is not kept.
      LOGGER.severe("Erreur lors du calcul des KPIs: " + e.getMessage());
      initialiserKPIsParDefaut();
    }
    // Runs on both the success and failure paths, so every caller of chargerKPIs clears the
    // selection and its displayed total.
    cotisationsSelectionnees = new ArrayList<>();
    montantTotalSelectionne = "0 FCFA";
  }

  /**
   * Sets every KPI and debit field to a zero-like value, so a failed load never shows figures left
   * over from an earlier load. The current period and next debit date are still computed from
   * today.
   */
  private void initialiserKPIsParDefaut() {
    periodeActuelle =
        LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy"));
    tauxRecouvrement = BigDecimal.ZERO;
    totalMembresActifs = 0;
    montantCollecte = "0 FCFA";
    objectifMensuel = "0 FCFA";
    progressionMensuelle = 0;
    membresAJour = "0";
    pourcentageMembresAJour = 0;
    montantEnAttente = "0 FCFA";
    nombreCotisationsEnAttente = 0;
    montantImpayes = "0 FCFA";
    joursRetardMoyen = 0;
    revenusAnnuelsEstimes = "0 FCFA";
    croissanceAnnuelle = "0%";
    prelevementsActifs = "0";
    montantPrelevementsPrevu = "0";
    membresPrelevementActif = 0;
    montantPrelevementMensuel = "0 FCFA";
    prochainPrelevement =
        LocalDate.now()
            .plusMonths(1)
            .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
  }

  /** Calcul de la croissance annuelle en comparant avec l'année précédente */
  private String calculerCroissanceAnnuelle(List<CotisationDTO> cotisationsDTO) {
    // Any exception while summing, for instance from an unexpected date type, produces "N/A"
    // instead of failing the KPI load.
    try {
      // Years are matched on each row's creation date, not its payment date.
      int anneeActuelle = LocalDate.now().getYear();
      int anneePrecedente = anneeActuelle - 1;

      // Calculer le montant pour l'année actuelle
      BigDecimal montantAnneeActuelle =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      c.getDateCreation() != null
                          && c.getDateCreation().getYear() == anneeActuelle)
              .filter(
                  c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      // Calculer le montant pour l'année précédente
      BigDecimal montantAnneePrecedente =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      c.getDateCreation() != null
                          && c.getDateCreation().getYear() == anneePrecedente)
              .filter(
                  c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      // Calculer la croissance en pourcentage
      if (montantAnneePrecedente.compareTo(BigDecimal.ZERO) > 0) {
        // The percentage change is scaled to one decimal with HALF_UP rounding. For example, 1000
        // last year and 1250 this year give 250×100/1000 = 25.0. With 800 this year the result is
        // -20.0.
        BigDecimal croissance =
            montantAnneeActuelle
                .subtract(montantAnneePrecedente)
                .multiply(BigDecimal.valueOf(100))
                .divide(montantAnneePrecedente, 1, RoundingMode.HALF_UP);

        // A "+" is prefixed only to zero or positive values, because BigDecimal.toString already
        // carries the minus sign, giving "+25.0%" or "-20.0%".
        return (croissance.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "") + croissance + "%";
      } else if (montantAnneeActuelle.compareTo(BigDecimal.ZERO) > 0) {
        // With nothing paid last year, any amount paid this year is shown as a fixed +100%, since
        // a ratio over zero cannot be computed.
        return "+100%"; // Nouvelle croissance
      } else {
        // Both years are zero or have no rows.
        return "0%";
      }

    } catch (Exception e) {
      LOGGER.severe("Erreur calcul croissance: " + e.getMessage());
      // Marker text shown in place of a percentage when the calculation throws.
      return "N/A";
    }
  }

  /**
   * Counts and sums WAVE_MONEY rows that are EN_ATTENTE or PROGRAMMEE. Both values come from the
   * list already fetched by chargerKPIs, so no extra backend call is made.
   */
  private void chargerInfosWave(List<CotisationDTO> cotisationsDTO) {
    try {
      // Compter les cotisations Wave en attente ou programmées
      long prelevementsWave =
          cotisationsDTO.stream()
              .filter(c -> "WAVE_MONEY".equals(c.getMethodePaiement()))
              .filter(c -> "EN_ATTENTE".equals(c.getStatut()) || "PROGRAMMEE".equals(c.getStatut()))
              .count();

      // Stored as text for the view, for example "3".
      prelevementsActifs = String.valueOf(prelevementsWave);

      // Calculer le montant total des prélèvements prévus
      BigDecimal montantPrevu =
          cotisationsDTO.stream()
              .filter(c -> "WAVE_MONEY".equals(c.getMethodePaiement()))
              .filter(c -> "EN_ATTENTE".equals(c.getStatut()) || "PROGRAMMEE".equals(c.getStatut()))
              .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      montantPrelevementsPrevu = formatMontant(montantPrevu);

      // Mettre à jour les propriétés Wave
      membresPrelevementActif = (int) prelevementsWave;
      // Holds the same formatted amount as montantPrelevementsPrevu.
      montantPrelevementMensuel = formatMontant(montantPrevu);

    } catch (Exception e) {
      // The fallback values below mirror the zero state so the view still shows a consistent debit
      // card.
      LOGGER.severe("Erreur chargement infos Wave: " + e.getMessage());
      prelevementsActifs = "0";
      montantPrelevementsPrevu = "0 FCFA";
      membresPrelevementActif = 0;
      montantPrelevementMensuel = "0 FCFA";
    }
  }

  /**
   * Converts to double and formats with no decimals using default-locale grouping. A null amount
   * is shown as "0 FCFA" rather than failing.
   */
  private String formatMontant(BigDecimal montant) {
    if (montant == null) {
      return "0 FCFA";
    }
    // The %,.0f pattern rounds half-up at the unit, so 1234567.6 shows as "1,234,568 FCFA" in an
    // English locale. The grouping separator changes with the JVM locale.
    return String.format("%,.0f FCFA", montant.doubleValue());
  }

  /** Total dû des cotisations de la liste qui appartiennent au membre (id en texte) */
  private BigDecimal montantDuDe(List<CotisationDTO> cotisations, String membreId) {
    // Matches rows by the string form of membreId, because recipients are kept as strings. For
    // example, a member with overdue rows of 5000 and 3000 gets 8000. A null row id becomes the
    // text "null" and matches no UUID string.
    return cotisations.stream()
        .filter(c -> membreId.equals(String.valueOf(c.getMembreId())))
        .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Filters are reset to their defaults here, and the organisation list is rebuilt from scratch so
   * a repeated call cannot duplicate entries.
   */
  private void initializeFiltres() {
    filtres = new FiltresCotisations();
    listeOrganisations = new ArrayList<>();

    // Charger la liste des organisations depuis le service
    try {
      // Only the first page, of at most 1000 associations, is loaded. On failure the organisation
      // list stays empty and the organisation filter in appliquerFiltres finds no match.
      List<AssociationDTO> associations = associationService.listerToutes(0, 1000);
      for (AssociationDTO assoc : associations) {
        // Each association is reduced to id and name, the only fields the filter dropdown and
        // lookup use.
        Organisation org = new Organisation();
        org.setId(assoc.getId());
        org.setNom(assoc.getNom());
        listeOrganisations.add(org);
      }
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des organisations: " + e.getMessage());
    }
  }

  private void chargerCotisations() {
    // The list is reset first, so a failed fetch leaves an empty table rather than the previous
    // rows.
    cotisationsFiltrees = new ArrayList<>();
    try {
      // Loads all rows with no filtering. Callers that need the current filters must call
      // appliquerFiltres afterwards.
      cotisationsFiltrees = cotisationService.listerToutes(0, 1000);
      LOGGER.info("Chargement de " + cotisationsFiltrees.size() + " cotisations");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des cotisations: " + e.getMessage());
      // The error is shown as a global FacesMessage, with a null client id, so it appears in the
      // page's general message area.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de charger les cotisations: " + e.getMessage()));
    }
  }

  private void chargerTopOrganisations() {
    topOrganisations = new ArrayList<>();
    // Any failure leaves topOrganisations empty, or partly filled if the error occurs after some
    // entries were added.
    try {
      // Calculer les statistiques par organisation à partir des cotisations
      List<AssociationDTO> associations = associationService.listerToutes(0, 1000);
      // A separate fetch of the contribution list, independent of the one used by chargerKPIs.
      List<CotisationDTO> cotisationsDTO = cotisationService.listerToutes(0, 1000);

      // Takes the first five associations in backend order, not the best five overall. The sort
      // after the loop only reorders these five by descending recovery rate.
      for (AssociationDTO assoc :
          associations.stream().limit(5).collect(java.util.stream.Collectors.toList())) {
        // Rows without an association id never match any organisation.
        List<CotisationDTO> cotisationsOrg =
            cotisationsDTO.stream()
                .filter(c -> c.getAssociationId() != null && c.getAssociationId().equals(assoc.getId()))
                .collect(java.util.stream.Collectors.toList());

        long total = cotisationsOrg.size();
        long payees = cotisationsOrg.stream().filter(c -> "PAYEE".equals(c.getStatut())).count();
        // The rate counts only fully PAYEE rows, truncated to an int. For example, 2 paid out of 3
        // gives 66. An organisation with no rows gets 0.
        int taux = total > 0 ? (int) ((double) payees / total * 100) : 0;

        // Unlike the rate, the collected amount also includes partially paid rows.
        BigDecimal montantCollecte =
            cotisationsOrg.stream()
                .filter(
                    c ->
                        "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
                .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        OrganisationPerformante org = new OrganisationPerformante();
        org.setNom(assoc.getNom());
        org.setTauxRecouvrement(taux);
        org.setMontantCollecte(formatMontant(montantCollecte));
        // Number of paid rows, used as the "members up to date" figure, with the row count as the
        // member total. A member with several rows is counted once per row.
        org.setNombreMembresAJour((int) payees);
        org.setTotalMembres((int) total);
        topOrganisations.add(org);
      }

      // Trier par taux de recouvrement décroissant
      topOrganisations.sort((a, b) -> b.getTauxRecouvrement() - a.getTauxRecouvrement());

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des top organisations: " + e.getMessage());
    }
  }

  private void chargerRepartitionMethodes() {
    // Any failure resets all three percentages to zero.
    try {
      // Fetched again here, independently of the other loaders.
      List<CotisationDTO> cotisationsDTO = cotisationService.listerToutes(0, 1000);

      // Calculer le total des paiements effectués
      BigDecimal totalPaiements =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      c.getMethodePaiement() != null
                          && ("PAYEE".equals(c.getStatut())
                              || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      // Guards the divisions below. With no paid amount, all three percentages are 0 rather than
      // throwing ArithmeticException.
      if (totalPaiements.compareTo(BigDecimal.ZERO) == 0) {
        paiementsWave = 0;
        paiementsVirement = 0;
        paiementsEspeces = 0;
        return;
      }

      // Calculer le montant par méthode de paiement
      BigDecimal montantWave =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      "WAVE_MONEY".equals(c.getMethodePaiement())
                          && ("PAYEE".equals(c.getStatut())
                              || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      BigDecimal montantVirement =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      "VIREMENT".equals(c.getMethodePaiement())
                          && ("PAYEE".equals(c.getStatut())
                              || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      BigDecimal montantEspeces =
          cotisationsDTO.stream()
              .filter(
                  c ->
                      "ESPECES".equals(c.getMethodePaiement())
                          && ("PAYEE".equals(c.getStatut())
                              || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
              .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      // Calculer les pourcentages
      paiementsWave =
          montantWave
              .multiply(BigDecimal.valueOf(100))
              .divide(totalPaiements, 0, RoundingMode.HALF_UP)
              .intValue();

      // Each share is amount×100/total rounded half-up to a whole percent. For example, 500, 300
      // and 200 out of 1000 give 50, 30 and 20. With rounding and methods other than the three
      // named ones, the sum can differ from 100.
      paiementsVirement =
          montantVirement
              .multiply(BigDecimal.valueOf(100))
              .divide(totalPaiements, 0, RoundingMode.HALF_UP)
              .intValue();

      paiementsEspeces =
          montantEspeces
              .multiply(BigDecimal.valueOf(100))
              .divide(totalPaiements, 0, RoundingMode.HALF_UP)
              .intValue();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du calcul de la répartition: " + e.getMessage());
      paiementsWave = 0;
      paiementsVirement = 0;
      paiementsEspeces = 0;
    }
  }

  private void initializeNouvelleCampagne() {
    // A fresh campaign form gets scope "TOUTES" and automatic reminders switched on, from the
    // NouvelleCampagne constructor.
    nouvelleCampagne = new NouvelleCampagne();
  }

  private String getInitiales(String nom) {
    // Blank or null names yield "??", the same placeholder getInitialesMembre uses for a missing
    // name.
    if (nom == null || nom.trim().isEmpty()) {
      return "??";
    }

    // Splits on runs of whitespace after trimming, so "ab  cd" gives the parts "ab" and "cd" and
    // the initials "AC".
    String[] parts = nom.trim().split("\\s+");
    if (parts.length >= 2) {
      return String.valueOf(parts[0].charAt(0)).toUpperCase()
          + String.valueOf(parts[1].charAt(0)).toUpperCase();
    } else {
      // A single-word name yields its first letter in upper case followed by a literal "M", so
      // "ab" gives "AM".
      return String.valueOf(nom.charAt(0)).toUpperCase() + "M";
    }
  }

  // === ACTIONS METIER ===

  /** Cree une campagne de cotisations Cree des cotisations pour tous les membres selectionnes */
  public void creerCampagne() {
    // Creation and reload share one outer try. If creer fails partway, the rows already created
    // stay on the backend and the user sees the error message instead of a count.
    try {
      LOGGER.info("Création de la campagne: " + nouvelleCampagne.getNom());

      // Récupérer les membres selon le scope
      List<MembreDTO> membres = new ArrayList<>();

      // "TOUTES" targets every active member. Any other non-empty scope is read as an association
      // UUID. A null or empty scope leaves the member list empty, so zero contributions are
      // created and the success message reports 0.
      if ("TOUTES".equals(nouvelleCampagne.getScope())) {
        membres = membreService.listerActifs();
      } else if (nouvelleCampagne.getScope() != null && !nouvelleCampagne.getScope().isEmpty()) {
        // Scope par organisation (scope = UUID de l'association)
        try {
          // A scope that is not a valid UUID falls back to all active members instead of failing
          // the campaign.
          UUID associationId = UUID.fromString(nouvelleCampagne.getScope());
          membres = membreService.listerParAssociation(associationId);
        } catch (IllegalArgumentException e) {
          // Si ce n'est pas un UUID, traiter comme "toutes"
          membres = membreService.listerActifs();
        }
      }

      int cotisationsCreees = 0;
      // One backend creation call per member, made in order, with no batching.
      for (MembreDTO membre : membres) {
        CotisationDTO nouvelleCot = new CotisationDTO();
        nouvelleCot.setMembreId(membre.getId());
        // The stored name is last name then first name, separated by one space.
        nouvelleCot.setNomMembre(membre.getNom() + " " + membre.getPrenom());
        nouvelleCot.setNumeroMembre(membre.getNumeroMembre());
        nouvelleCot.setTypeCotisation(nouvelleCampagne.getType());
        // Every member receives the same amount owed, the campaign amount, with zero paid and
        // status EN_ATTENTE.
        nouvelleCot.setMontantDu(nouvelleCampagne.getMontant());
        nouvelleCot.setMontantPaye(BigDecimal.ZERO);
        nouvelleCot.setDateEcheance(nouvelleCampagne.getDateEcheance());
        nouvelleCot.setStatut("EN_ATTENTE");
        // The custom description wins when present. Otherwise the text is built from the campaign
        // name.
        nouvelleCot.setDescription(
            nouvelleCampagne.getDescription() != null
                ? nouvelleCampagne.getDescription()
                : "Campagne: " + nouvelleCampagne.getNom());

        // Récupérer l'association du membre
        if (membre.getAssociationId() != null) {
          // Rows for members without an association are created with no association id, so they do
          // not appear in per-organisation statistics or organisation filtering.
          nouvelleCot.setAssociationId(membre.getAssociationId());
        }

        cotisationService.creer(nouvelleCot);
        cotisationsCreees++;
      }

      // Envoyer des notifications si relance automatique activée
      if (nouvelleCampagne.isRelanceAutomatique() && !membres.isEmpty()) {
        // One group notification goes to all targeted member ids. This runs only after every
        // creation has succeeded.
        List<String> destinataires =
            membres.stream().map(m -> m.getId().toString()).collect(java.util.stream.Collectors.toList());

        // Notification failure is only logged as a warning, so the campaign is still reported as
        // created. A null due date fails the date formatting here and is handled the same way.
        try {
          notificationService.envoyerNotificationGroupe(
              "RAPPEL_COTISATION",
              "Nouvelle cotisation: " + nouvelleCampagne.getNom(),
              "Une nouvelle cotisation de "
                  + formatMontant(nouvelleCampagne.getMontant())
                  + " est due pour le "
                  + nouvelleCampagne
                      .getDateEcheance()
                      .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")),
              destinataires);
        } catch (Exception e) {
          LOGGER.warning("Impossible d'envoyer les notifications: " + e.getMessage());
        }
      }

      // The count reflects rows actually sent to creer, not rows confirmed by the backend.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Campagne",
                  "Campagne créée avec succès: " + cotisationsCreees + " cotisation(s)"));

      // The order matters: the form is cleared, then the list is reloaded, and only then are the
      // KPIs recomputed, which also clears the table selection.
      initializeNouvelleCampagne();
      chargerCotisations();
      chargerKPIs();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la création de la campagne: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de créer la campagne: " + e.getMessage()));
    }
  }

  /** Lance des relances groupees Envoie des notifications aux membres en retard de paiement */
  public void relancesGroupees() {
    // Reminder amounts come from the backend overdue list, not from the rows currently shown or
    // selected.
    try {
      LOGGER.info("Envoi de relances groupées");

      // Récupérer les cotisations en retard
      List<CotisationDTO> cotisationsEnRetard = cotisationService.obtenirEnRetard(0, 1000);

      // An empty overdue list returns early with an info message, and no notification call is
      // made.
      if (cotisationsEnRetard.isEmpty()) {
        FacesContext.getCurrentInstance()
            .addMessage(
                null,
                new FacesMessage(
                    FacesMessage.SEVERITY_INFO, "Info", "Aucune cotisation en retard à relancer"));
        return;
      }

      // Préparer les destinataires
      List<String> destinataires =
          cotisationsEnRetard.stream()
              .filter(c -> c.getMembreId() != null)
              .map(c -> c.getMembreId().toString())
              .distinct()
              .collect(java.util.stream.Collectors.toList());

      // Each recipient is sent, on their own, the total of their own overdue contributions.
      for (String destinataire : destinataires) {
        // One notification call per distinct member. If a call fails, the members already notified
        // keep their reminders and the error message replaces the success count.
        notificationService.envoyerNotificationGroupe(
            "RAPPEL_COTISATION",
            "Rappel: Cotisation(s) en retard",
            "Vous avez des cotisations en retard. Montant total dû: "
                + formatMontant(montantDuDe(cotisationsEnRetard, destinataire))
                + ". Veuillez régulariser votre situation.",
            List.of(destinataire));
      }

      // The count is the number of distinct members, not the number of overdue rows.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Relances",
                  destinataires.size() + " relance(s) envoyée(s)"));

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi des relances: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'envoyer les relances: " + e.getMessage()));
    }
  }

  /** Exporte toutes les donnees de cotisations au format CSV */
  public void exporterTout() {
    // The export uses the current filter values. A non-empty organisation string that is not a
    // UUID makes UUID.fromString throw, which is caught below as an export error.
    try {
      LOGGER.info("Export global des cotisations");

      // Appliquer les filtres si nécessaire
      byte[] csvData =
          exportService.exporterCotisationsCSV(
              filtres.getStatut(),
              filtres.getType(),
              filtres.getOrganisation() != null && !filtres.getOrganisation().isEmpty()
                  ? UUID.fromString(filtres.getOrganisation())
                  : null);

      // Créer une réponse HTTP pour le téléchargement
      telechargerFichier(csvData, "cotisations-export.csv", "text/csv");

      // Queued after telechargerFichier has already marked the response complete.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(FacesMessage.SEVERITY_INFO, "Export", "Export terminé avec succès"));

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'export: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'exporter les cotisations: " + e.getMessage()));
    }
  }

  /** Applique les filtres sur la liste des cotisations Recharge depuis le backend avec filtres */
  public void appliquerFiltres() {
    // Status and type go to the backend search. Organisation, text, amount range and payment
    // method are then applied on the client, one after another, to the returned rows.
    try {
      // Convertir l'ID organisation string en UUID si fourni
      UUID associationId = null;
      // The selected organisation string is resolved against listeOrganisations. A value missing
      // from that list leaves associationId null, which skips organisation filtering instead of
      // raising an error.
      if (filtres.getOrganisation() != null && !filtres.getOrganisation().isEmpty()) {
        for (Organisation org : listeOrganisations) {
          if (org.getId().toString().equals(filtres.getOrganisation())) {
            associationId = org.getId();
            break;
          }
        }
      }

      // Copied to a final local because the lambda in the stream filter below can only capture
      // effectively final variables.
      final UUID associationIdFinal = associationId;

      // Rechercher les cotisations selon le statut et le type
      cotisationsFiltrees = cotisationService.rechercher(null, filtres.getStatut(),
          filtres.getType(), null, null, 0, 1000);

      // Appliquer le filtre par organisation
      if (associationIdFinal != null) {
        // Rows without an association id are dropped whenever an organisation filter is active.
        cotisationsFiltrees =
            cotisationsFiltrees.stream()
                .filter(c -> c.getAssociationId() != null && c.getAssociationId().equals(associationIdFinal))
                .collect(java.util.stream.Collectors.toList());
      }

      // Appliquer le filtre de recherche côté client
      if (filtres.getRecherche() != null && !filtres.getRecherche().trim().isEmpty()) {
        // Matching is a case-insensitive substring test on member name, member number or
        // reference. For example, "dup" matches a member name containing "Dup".
        String recherche = filtres.getRecherche().toLowerCase();
        cotisationsFiltrees =
            cotisationsFiltrees.stream()
                .filter(
                    c ->
                        (c.getNomMembre() != null && c.getNomMembre().toLowerCase().contains(recherche))
                            || (c.getNumeroMembre() != null
                                && c.getNumeroMembre().toLowerCase().contains(recherche))
                            || (c.getNumeroReference() != null
                                && c.getNumeroReference().toLowerCase().contains(recherche)))
                .collect(java.util.stream.Collectors.toList());
      }

      // Appliquer le filtre par montant minimum
      if (filtres.getMontantMin() != null) {
        // Both bounds are inclusive. Rows with a null amount owed are dropped as soon as either
        // bound is set.
        cotisationsFiltrees =
            cotisationsFiltrees.stream()
                .filter(c -> c.getMontantDu() != null
                    && c.getMontantDu().compareTo(filtres.getMontantMin()) >= 0)
                .collect(java.util.stream.Collectors.toList());
      }

      // Appliquer le filtre par montant maximum
      if (filtres.getMontantMax() != null) {
        cotisationsFiltrees =
            cotisationsFiltrees.stream()
                .filter(c -> c.getMontantDu() != null
                    && c.getMontantDu().compareTo(filtres.getMontantMax()) <= 0)
                .collect(java.util.stream.Collectors.toList());
      }

      // Appliquer le filtre par mode de paiement
      if (filtres.getModePaiement() != null && !filtres.getModePaiement().isEmpty()) {
        // Requires an exact, case-sensitive match on the method code such as WAVE_MONEY. Rows with
        // no method are excluded.
        cotisationsFiltrees =
            cotisationsFiltrees.stream()
                .filter(c -> filtres.getModePaiement().equals(c.getMethodePaiement()))
                .collect(java.util.stream.Collectors.toList());
      }

      LOGGER.info(
          "Filtres appliqués: " + cotisationsFiltrees.size() + " cotisation(s) trouvée(s)");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'application des filtres: " + e.getMessage());
      // On any failure the table is emptied rather than left with partly filtered rows.
      cotisationsFiltrees = new ArrayList<>();
    }
  }

  /** Reinitialise tous les filtres */
  public void reinitialiserFiltres() {
    // Replacing the filter object resets every field to its constructor default. The list is then
    // reloaded, and appliquerFiltres queries the backend again with those defaults.
    filtres = new FiltresCotisations();
    chargerCotisations();
    appliquerFiltres();
  }

  /** Exporte les cotisations filtrees au format CSV */
  public void exporterExcel() {
    // Exports exactly the rows currently shown, by id, so any client-side filters are reflected.
    try {
      LOGGER.info("Export Excel de " + cotisationsFiltrees.size() + " cotisations");

      // An empty table stops here with a warning, and no export call is made.
      if (cotisationsFiltrees.isEmpty()) {
        FacesContext.getCurrentInstance()
            .addMessage(
                null,
                new FacesMessage(
                    FacesMessage.SEVERITY_WARN, "Attention", "Aucune cotisation à exporter"));
        return;
      }

      // Exporter les cotisations filtrées
      List<UUID> ids =
          cotisationsFiltrees.stream()
              .map(CotisationDTO::getId)
              .filter(id -> id != null)
              .collect(java.util.stream.Collectors.toList());

      // Rows with a null id are left out of the request, but the success message below still
      // counts every shown row.
      byte[] csvData = exportService.exporterCotisationsSelectionneesCSV(ids);

      // Créer une réponse HTTP pour le téléchargement
      telechargerFichier(csvData, "cotisations-filtrees.csv", "text/csv");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Export",
                  "Export de " + cotisationsFiltrees.size() + " cotisation(s) terminé"));

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'export Excel: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR, "Erreur", "Impossible d'exporter: " + e.getMessage()));
    }
  }

  /** Enregistre un paiement pour une cotisation Met à jour le statut et la date de paiement */
  public void enregistrerPaiement(CotisationDTO cotisation) {
    // A null argument returns silently, with no message.
    if (cotisation == null) {
      return;
    }

    try {
      // Mettre à jour la cotisation
      cotisation.setStatut("PAYEE");
      // Marks the row as fully paid, with the paid amount equal to the amount owed, paid now. The
      // DTO passed in is changed before the backend call, so if modifier fails the object still
      // carries these values until the next reload.
      cotisation.setMontantPaye(cotisation.getMontantDu());
      cotisation.setDatePaiement(LocalDateTime.now());

      // Enregistrer via le service
      cotisationService.modifier(cotisation.getId(), cotisation);

      // Recharger les données
      chargerCotisations();
      // The reload order matters: the full list first, then the KPIs, which also clear the
      // selection, then the filters, so the table keeps the user's filtering.
      chargerKPIs();
      appliquerFiltres();

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès", "Paiement enregistré"));

      LOGGER.info("Paiement enregistré pour: " + cotisation.getNumeroMembre());

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'enregistrement du paiement: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'enregistrer le paiement: " + e.getMessage()));
    }
  }

  /** Genere un recu pour une cotisation */
  public void genererRecu(CotisationDTO cotisation) {
    // Both a null row and a row without an id are rejected with a warning, since the receipt is
    // requested by id.
    if (cotisation == null || cotisation.getId() == null) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Cotisation invalide"));
      return;
    }

    try {
      // The downloaded receipt's file name is built from the row's reference number.
      LOGGER.info("Génération reçu pour: " + cotisation.getNumeroMembre());

      // Demander le reçu au backend
      byte[] recu = exportService.genererRecu(cotisation.getId());

      // Télécharger le fichier
      telechargerFichier(
          recu, "recu-" + cotisation.getNumeroReference() + ".txt", "text/plain");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Reçu",
                  "Reçu généré pour " + cotisation.getNomMembre()));

    } catch (Exception e) {
      LOGGER.severe("Erreur génération reçu: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de générer le reçu: " + e.getMessage()));
    }
  }

  /** Envoie un rappel pour une cotisation specifique */
  public void envoyerRappel(CotisationDTO cotisation) {
    // A member id is required because the notification is addressed to that id alone.
    if (cotisation == null || cotisation.getMembreId() == null) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Cotisation invalide"));
      return;
    }

    try {
      LOGGER.info("Envoi rappel pour: " + cotisation.getNumeroMembre());

      // Envoyer une notification individuelle
      String message =
          "Rappel: Votre cotisation de "
              + formatMontant(cotisation.getMontantDu())
              + " est en attente de paiement.";

      // The due date is added only when present, formatted dd/MM/yyyy.
      if (cotisation.getDateEcheance() != null) {
        message +=
            " Date d'échéance: "
                + cotisation
                    .getDateEcheance()
                    .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
      }

      // A one-element recipient list reuses the group-notification endpoint for a single member.
      // This method is an overload: the MembreEnRetard version of envoyerRappel goes through
      // cotisationService instead.
      notificationService.envoyerNotificationGroupe(
          "RAPPEL_COTISATION",
          "Rappel de cotisation",
          message,
          List.of(cotisation.getMembreId().toString()));

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Rappel",
                  "Rappel envoyé à " + cotisation.getNomMembre()));

    } catch (Exception e) {
      LOGGER.severe("Erreur envoi rappel: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'envoyer le rappel: " + e.getMessage()));
    }
  }

  /** Affiche les details d'une cotisation */
  public void voirDetails(CotisationDTO cotisation) {
    // Only logs the member number. No data is loaded and no navigation happens here.
    LOGGER.info("Affichage détails pour: " + cotisation.getNumeroMembre());
  }

  // === ACTIONS GROUPEES ===

  /** Marque les cotisations selectionnees comme payees */
  public void marquerPayeesGroupees() {
    // A null or empty selection stops with a warning before any backend call.
    if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Aucune cotisation sélectionnée"));
      return;
    }

    try {
      int compteur = 0;
      // Rows are updated one by one. A failure partway leaves the earlier rows paid on the
      // backend, skips the reload, and shows an error instead of a count.
      for (CotisationDTO cotisation : cotisationsSelectionnees) {
        cotisation.setStatut("PAYEE");
        cotisation.setMontantPaye(cotisation.getMontantDu());
        cotisation.setDatePaiement(LocalDateTime.now());
        // Each row is marked fully paid, with the amount paid equal to the amount owed, exactly as
        // in enregistrerPaiement.
        cotisationService.modifier(cotisation.getId(), cotisation);
        compteur++;
      }

      // Recharger les données
      chargerCotisations();
      // chargerKPIs has already replaced cotisationsSelectionnees with a new empty list, so the
      // clear that follows acts on that list, and the total is then recomputed to "0 FCFA".
      chargerKPIs();
      appliquerFiltres();
      cotisationsSelectionnees.clear();
      calculerMontantTotalSelectionne();

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Succès",
                  compteur + " cotisation(s) marquée(s) comme payée(s)"));

      LOGGER.info("Marquage " + compteur + " cotisations comme payées");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du marquage groupé: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de marquer les cotisations: " + e.getMessage()));
    }
  }

  /** Envoie des relances pour les cotisations selectionnees */
  public void envoyerRelancesGroupees() {
    // Unlike relancesGroupees, this targets only the selected rows, whatever their status.
    if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Aucune cotisation sélectionnée"));
      return;
    }

    try {
      LOGGER.info("Envoi relances pour " + cotisationsSelectionnees.size() + " cotisations");

      // Préparer les destinataires
      List<String> destinataires =
          cotisationsSelectionnees.stream()
              .filter(c -> c.getMembreId() != null)
              .map(c -> c.getMembreId().toString())
              .distinct()
              .collect(java.util.stream.Collectors.toList());

      // Each recipient is sent, on their own, the total of their own selected rows.
      for (String destinataire : destinataires) {
        // Each member receives the sum of montantDu over their own selected rows. For example, two
        // selected rows of 2000 and 3000 for one member give 5000.
        notificationService.envoyerNotificationGroupe(
            "RAPPEL_COTISATION",
            "Rappel de paiement",
            "Vous avez des cotisations en attente de paiement. Montant: "
                + formatMontant(montantDuDe(cotisationsSelectionnees, destinataire)),
            List.of(destinataire));
      }

      // The count is the number of distinct members with an id, which can be smaller than the
      // number of selected rows.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Relances",
                  destinataires.size() + " relance(s) envoyée(s)"));

    } catch (Exception e) {
      LOGGER.severe("Erreur envoi relances groupées: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'envoyer les relances: " + e.getMessage()));
    }
  }

  /** Genere des recus pour les cotisations selectionnees */
  public void genererRecusGroupes() {
    // A null or empty selection stops here with a warning.
    if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Aucune cotisation sélectionnée"));
      return;
    }

    try {
      // Receipts are requested by id. Rows without an id are silently left out, while the success
      // message counts the whole selection.
      LOGGER.info("Génération reçus pour " + cotisationsSelectionnees.size() + " cotisations");

      // Récupérer les IDs
      List<UUID> ids =
          cotisationsSelectionnees.stream()
              .map(CotisationDTO::getId)
              .filter(id -> id != null)
              .collect(java.util.stream.Collectors.toList());

      // Demander les reçus groupés au backend
      byte[] recus = exportService.genererRecusGroupes(ids);

      // Télécharger le fichier
      telechargerFichier(recus, "recus-groupes.txt", "text/plain");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Reçus",
                  cotisationsSelectionnees.size() + " reçu(s) généré(s)"));

    } catch (Exception e) {
      LOGGER.severe("Erreur génération reçus groupés: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de générer les reçus: " + e.getMessage()));
    }
  }

  /** Annule les cotisations selectionnees */
  public void annulerCotisationsGroupees() {
    // A null or empty selection stops here with a warning.
    if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN, "Attention", "Aucune cotisation sélectionnée"));
      return;
    }

    try {
      int compteur = 0;
      for (CotisationDTO cotisation : cotisationsSelectionnees) {
        // Rows with status PAYEE are skipped. Every other status, including PARTIELLEMENT_PAYEE,
        // is removed through supprimer, and only removals are counted.
        if (!"PAYEE".equals(cotisation.getStatut())) {
          cotisationService.supprimer(cotisation.getId());
          compteur++;
        }
      }

      // Recharger les données
      chargerCotisations();
      chargerKPIs();
      appliquerFiltres();
      cotisationsSelectionnees.clear();
      calculerMontantTotalSelectionne();

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Succès", compteur + " cotisation(s) annulée(s)"));

      LOGGER.info("Annulation " + compteur + " cotisations");

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'annulation groupée: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'annuler les cotisations: " + e.getMessage()));
    }
  }

  // === FONCTIONS WAVE ===

  /** Lance les prelevements automatiques Wave Money pour les cotisations en attente */
  public void lancerPrelevements() {
    // Works only on the rows currently shown in cotisationsFiltrees, not on the full backend list.
    try {
      LOGGER.info("Lancement des prélèvements Wave Money");

      // Filtrer les cotisations Wave en attente
      List<CotisationDTO> cotisationsWave =
          cotisationsFiltrees.stream()
              .filter(
                  c ->
                      "WAVE_MONEY".equals(c.getMethodePaiement())
                          || c.getMethodePaiement() == null)
              .filter(c -> "EN_ATTENTE".equals(c.getStatut()))
              .collect(java.util.stream.Collectors.toList());

      // No eligible EN_ATTENTE row means an info message and no calls to waveService.
      if (cotisationsWave.isEmpty()) {
        FacesContext.getCurrentInstance()
            .addMessage(
                null,
                new FacesMessage(
                    FacesMessage.SEVERITY_INFO, "Info", "Aucune cotisation Wave en attente"));
        return;
      }

      int prelevementsLances = 0;
      // Rows with no payment method are included alongside WAVE_MONEY rows, as long as they are
      // EN_ATTENTE.
      for (CotisationDTO cotisation : cotisationsWave) {
        // Each row has its own try, so one failed session only logs a warning and the loop moves
        // on to the next row.
        try {
          // Créer une session de paiement Wave
          String successUrl =
              "https://paiements.example/paiement/succes?ref="
                  + cotisation.getNumeroReference();
          String errorUrl =
              "https://paiements.example/paiement/echec?ref="
                  + cotisation.getNumeroReference();

          // The session is opened for the full amount owed, in currency XOF. The row's reference
          // is sent as the client reference and also appended as the ref parameter of both return
          // addresses.
          WaveCheckoutSessionDTO session =
              waveService.creerSessionPaiement(
                  cotisation.getMontantDu(),
                  "XOF",
                  successUrl,
                  errorUrl,
                  cotisation.getNumeroReference(),
                  "Cotisation: " + cotisation.getTypeCotisation(),
                  cotisation.getAssociationId(),
                  cotisation.getMembreId());

          // A row counts as launched only when a session id comes back. A null session or id
          // leaves the row unchanged and uncounted.
          if (session != null && session.getWaveSessionId() != null) {
            // Mettre à jour la cotisation avec l'ID de session Wave
            cotisation.setWaveSessionId(session.getWaveSessionId());
            // Rows that had no method are switched to WAVE_MONEY here, so later debit KPIs include
            // them.
            cotisation.setMethodePaiement("WAVE_MONEY");
            cotisationService.modifier(cotisation.getId(), cotisation);
            prelevementsLances++;
          }
        } catch (Exception e) {
          LOGGER.warning(
              "Erreur prélèvement Wave pour " + cotisation.getNumeroReference() + ": " + e.getMessage());
        }
      }

      // Recharger les cotisations
      chargerCotisations();
      // The reload happens even if every session failed. The filters are not reapplied, so the
      // table shows the full list afterwards.
      chargerKPIs();

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Wave",
                  prelevementsLances + " prélèvement(s) Wave Money lancé(s)"));

    } catch (Exception e) {
      LOGGER.severe("Erreur lancement prélèvements Wave: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de lancer les prélèvements: " + e.getMessage()));
    }
  }

  /** Teste la connexion a l'API Wave Money */
  public void testerAPIWave() {
    // This only shows the result as a message. No field of the bean is changed.
    try {
      LOGGER.info("Test de l'API Wave Money");

      Map<String, Object> result = waveService.testerConnexion();

      // Success requires a Boolean true under "success". Any other value, such as the string
      // "true", falls through to the warning branch.
      if (result != null && Boolean.TRUE.equals(result.get("success"))) {
        FacesContext.getCurrentInstance()
            .addMessage(
                null,
                new FacesMessage(
                    FacesMessage.SEVERITY_INFO,
                    "Wave",
                    "Connexion Wave API réussie"));
      } else {
        // With a null result the message reads "Erreur inconnue". A missing "message" key shows
        // the text "null".
        String message = result != null ? String.valueOf(result.get("message")) : "Erreur inconnue";
        FacesContext.getCurrentInstance()
            .addMessage(
                null,
                new FacesMessage(
                    FacesMessage.SEVERITY_WARN,
                    "Wave",
                    "Test Wave: " + message));
      }

    } catch (Exception e) {
      LOGGER.severe("Erreur test API Wave: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de tester l'API Wave: " + e.getMessage()));
    }
  }

  /** Affiche l'historique des prelevements automatiques */
  public void voirHistoriquePrelevements() {
    // Narrows the current table in place to WAVE_MONEY rows. The wider list comes back only
    // through appliquerFiltres, reinitialiserFiltres or actualiser.
    try {
      LOGGER.info("Affichage historique des prélèvements");

      // Filtrer les cotisations avec méthode Wave Money
      cotisationsFiltrees =
          cotisationsFiltrees.stream()
              .filter(c -> "WAVE_MONEY".equals(c.getMethodePaiement()))
              .collect(java.util.stream.Collectors.toList());

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Historique",
                  cotisationsFiltrees.size() + " paiement(s) Wave Money trouvé(s)"));

    } catch (Exception e) {
      LOGGER.severe("Erreur historique prélèvements: " + e.getMessage());
    }
  }

  // === RAPPELS MEMBRES ===

  /** Envoie des rappels aux membres selectionnés */
  public void envoyerRappelsGroupes() {
    // A null or empty member selection stops here with a warning.
    if (membresSelectionnes == null || membresSelectionnes.isEmpty()) {
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_WARN,
                  "Attention",
                  "Veuillez sélectionner au moins un membre"));
      return;
    }

    try {
      // Passes the MembreEnRetard ids, which come from the overdue rows' membreId values, to the
      // backend reminder endpoint in one call.
      List<UUID> membreIds =
          membresSelectionnes.stream()
              .map(MembreEnRetard::getId)
              .collect(java.util.stream.Collectors.toList());

      // Appel du service backend
      cotisationService.envoyerRappelsGroupes(membreIds);

      // The counter is cumulative for the session; the message reports this batch alone.
      nombreRappelsEnvoyes += membreIds.size();

      // After the success message, the overdue list is reloaded so amounts and delays reflect the
      // backend's current state.
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Succès",
                  membreIds.size() + " rappels envoyés avec succès"));

      // Recharger la liste
      chargerMembresEnRetard();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi des rappels: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'envoyer les rappels: " + e.getMessage()));
    }
  }

  /** Envoie un rappel à un membre spécifique */
  public void envoyerRappel(MembreEnRetard membre) {
    // Sends a single-member reminder through the backend endpoint. Unlike the group version, the
    // overdue list is not reloaded afterwards.
    try {
      cotisationService.envoyerRappelsGroupes(List.of(membre.getId()));

      // The session counter grows by one per individual reminder, after the backend call
      // succeeded.
      nombreRappelsEnvoyes++;

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO,
                  "Succès",
                  "Rappel envoyé à " + membre.getNomComplet()));

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'envoi du rappel: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible d'envoyer le rappel: " + e.getMessage()));
    }
  }

  /** Charge les membres en retard de cotisation */
  private void chargerMembresEnRetard() {
    // Any failure empties the list and zeroes the count. getMembresEnRetard and
    // getNombreMembresEnRetard then try loading again on their next call.
    try {
      // Charger les cotisations en retard depuis le backend
      List<CotisationDTO> cotisationsEnRetard = cotisationService.obtenirEnRetard(0, 1000);

      // Convertir les cotisations en retard en MembreEnRetard
      membresEnRetard = new ArrayList<>();
      // Groups overdue rows by member id. HashMap accepts a null key, so all rows without a member
      // id merge into one entry.
      Map<UUID, MembreEnRetard> membresMap = new java.util.HashMap<>();

      for (CotisationDTO cotisation : cotisationsEnRetard) {
        UUID membreId = cotisation.getMembreId();
        // The first row seen for a member supplies that member's name and number. Later rows only
        // add amounts and can raise the delay.
        MembreEnRetard membre = membresMap.get(membreId);

        if (membre == null) {
          membre = new MembreEnRetard();
          membre.setId(membreId);
          membre.setNomComplet(cotisation.getNomMembre());
          membre.setNumeroMembre(cotisation.getNumeroMembre());
          membre.setMontantDu(BigDecimal.ZERO);
          membre.setJoursRetard(0);
          membresMap.put(membreId, membre);
        }

        // Additionner les montants dus
        membre.setMontantDu(
            membre
                .getMontantDu()
                .add(cotisation.getMontantDu() != null ? cotisation.getMontantDu() : BigDecimal.ZERO));

        // Mettre à jour le nombre de jours de retard
        if (cotisation.getDateEcheance() != null) {
          // Days from the due date to today. For rows due 10 and 25 days ago the member shows 25,
          // because only the largest delay is kept. A future due date gives a negative number,
          // which never replaces the initial 0.
          long jours =
              java.time.temporal.ChronoUnit.DAYS.between(
                  cotisation.getDateEcheance(), LocalDate.now());
          if (jours > membre.getJoursRetard()) {
            membre.setJoursRetard((int) jours);
          }
        }
      }

      // Convertir la map en liste
      membresEnRetard = new ArrayList<>(membresMap.values());
      // The list order follows HashMap iteration, so it is not sorted by amount or by delay.
      nombreMembresEnRetard = membresEnRetard.size();

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des membres en retard: " + e.getMessage());
      membresEnRetard = new ArrayList<>();
      nombreMembresEnRetard = 0;
    }
  }

  // === AUTRES ACTIONS ===

  /** Genere un rapport de cotisations */
  public void genererRapport() {
    // Only shows an info message. No report is requested from any service.
    LOGGER.info("Génération d'un rapport de cotisations");
    FacesContext.getCurrentInstance()
        .addMessage(
            null,
            new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Rapport", "Le rapport est en cours de génération"));
  }

  /** Génère un rapport mensuel de cotisations depuis le backend */
  public void genererRapportMensuel() {
    // Failures, including download errors rethrown by telechargerFichier, end in the error message
    // below.
    try {
      LOGGER.info("Génération rapport mensuel");

      // Always reports on the current year and month, from the server clock.
      int annee =
          LocalDate.now().getYear();
      int mois =
          LocalDate.now().getMonthValue();

      UUID associationId = null;
      // Unlike exporterTout, an organisation value that is not a UUID is ignored here, so the
      // report covers all associations.
      if (filtres.getOrganisation() != null && !filtres.getOrganisation().isEmpty()) {
        try {
          associationId = UUID.fromString(filtres.getOrganisation());
        } catch (IllegalArgumentException e) {
          // Ignorer si ce n'est pas un UUID
        }
      }

      byte[] rapport = exportService.genererRapportMensuel(annee, mois, associationId);

      // The month is zero-padded in the file name, so month 3 becomes "03".
      telechargerFichier(
          rapport,
          "rapport-mensuel-" + annee + "-" + String.format("%02d", mois) + ".txt",
          "text/plain");

      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_INFO, "Rapport", "Rapport mensuel généré"));

    } catch (Exception e) {
      LOGGER.severe("Erreur génération rapport: " + e.getMessage());
      FacesContext.getCurrentInstance()
          .addMessage(
              null,
              new FacesMessage(
                  FacesMessage.SEVERITY_ERROR,
                  "Erreur",
                  "Impossible de générer le rapport: " + e.getMessage()));
    }
  }

  /** Configure les relances automatiques */
  public void configurerRelancesAuto() {
    // Only shows a message pointing to the administration settings. No configuration is saved.
    LOGGER.info("Configuration relances automatiques");
    FacesContext.getCurrentInstance()
        .addMessage(
            null,
            new FacesMessage(
                FacesMessage.SEVERITY_INFO,
                "Configuration",
                "Ouvrez les paramètres d'administration pour configurer les relances automatiques"));
  }

  /** Gere les types de cotisations */
  public void gererTypesCotisations() {
    // Only shows an informational message. Nothing is loaded or changed.
    LOGGER.info("Gestion des types de cotisations");
    FacesContext.getCurrentInstance()
        .addMessage(
            null,
            new FacesMessage(
                FacesMessage.SEVERITY_INFO,
                "Types",
                "Ouvrez les paramètres d'administration pour gérer les types de cotisations"));
  }

  /**
   * Télécharge un fichier en réponse HTTP
   *
   * @param data Données du fichier
   * @param nomFichier Nom du fichier
   * @param contentType Type MIME
   */
  private void telechargerFichier(byte[] data, String nomFichier, String contentType) {
    // Writes the bytes straight into the current HTTP response, so it must run within a JSF
    // request.
    try {
      jakarta.faces.context.ExternalContext externalContext =
          FacesContext.getCurrentInstance().getExternalContext();
      // Resetting clears any headers or content already buffered, so the download is not mixed
      // with page markup.
      externalContext.responseReset();
      externalContext.setResponseContentType(contentType + "; charset=UTF-8");
      // The length is the raw byte count of data. A null array fails here and is rethrown as the
      // RuntimeException below.
      externalContext.setResponseContentLength(data.length);
      // The attachment disposition makes the browser save the file under nomFichier instead of
      // showing it inline.
      externalContext.setResponseHeader(
          "Content-Disposition", "attachment; filename=\"" + nomFichier + "\"");

      java.io.OutputStream output = externalContext.getResponseOutputStream();
      output.write(data);
      output.flush();

      // Tells JSF to skip rendering the view, since the response body has already been written.
      FacesContext.getCurrentInstance().responseComplete();

    } catch (Exception e) {
      LOGGER.severe("Erreur téléchargement fichier: " + e.getMessage());
      // Rethrown so the calling action's own catch shows its error message instead of its success
      // message.
      throw new RuntimeException("Erreur lors du téléchargement", e);
    }
  }

  /** Navigue vers le tableau de bord */
  public String tableauDeBord() {
    // The redirect flag makes JSF send a redirect rather than forward to the dashboard view.
    return OUTCOME_DASHBOARD + "?faces-redirect=true";
  }

  /** Actualise toutes les données */
  public void actualiser() {
    // KPIs are reloaded first and the filters last, so the table ends up filtered, the selection
    // is cleared, and organisations and overdue members stay as they were.
    chargerKPIs();
    chargerCotisations();
    chargerTopOrganisations();
    chargerRepartitionMethodes();
    appliquerFiltres();

    FacesContext.getCurrentInstance()
        .addMessage(
            null,
            new FacesMessage(FacesMessage.SEVERITY_INFO, "Actualisation", "Données actualisées"));
  }

  // === GETTERS ET SETTERS ===

  public String getPeriodeActuelle() {
    return periodeActuelle;
  }

  public void setPeriodeActuelle(String periodeActuelle) {
    this.periodeActuelle = periodeActuelle;
  }

  public BigDecimal getTauxRecouvrement() {
    return tauxRecouvrement;
  }

  public void setTauxRecouvrement(BigDecimal tauxRecouvrement) {
    this.tauxRecouvrement = tauxRecouvrement;
  }

  public int getTotalMembresActifs() {
    return totalMembresActifs;
  }

  public void setTotalMembresActifs(int totalMembresActifs) {
    this.totalMembresActifs = totalMembresActifs;
  }

  public String getMontantCollecte() {
    return montantCollecte;
  }

  public void setMontantCollecte(String montantCollecte) {
    this.montantCollecte = montantCollecte;
  }

  public String getObjectifMensuel() {
    return objectifMensuel;
  }

  public void setObjectifMensuel(String objectifMensuel) {
    this.objectifMensuel = objectifMensuel;
  }

  public int getProgressionMensuelle() {
    return progressionMensuelle;
  }

  public void setProgressionMensuelle(int progressionMensuelle) {
    this.progressionMensuelle = progressionMensuelle;
  }

  public String getMembresAJour() {
    return membresAJour;
  }

  public void setMembresAJour(String membresAJour) {
    this.membresAJour = membresAJour;
  }

  public int getPourcentageMembresAJour() {
    return pourcentageMembresAJour;
  }

  public void setPourcentageMembresAJour(int pourcentageMembresAJour) {
    this.pourcentageMembresAJour = pourcentageMembresAJour;
  }

  public String getMontantEnAttente() {
    return montantEnAttente;
  }

  public void setMontantEnAttente(String montantEnAttente) {
    this.montantEnAttente = montantEnAttente;
  }

  public int getNombreCotisationsEnAttente() {
    return nombreCotisationsEnAttente;
  }

  public void setNombreCotisationsEnAttente(int nombreCotisationsEnAttente) {
    this.nombreCotisationsEnAttente = nombreCotisationsEnAttente;
  }

  public String getMontantImpayes() {
    return montantImpayes;
  }

  public void setMontantImpayes(String montantImpayes) {
    this.montantImpayes = montantImpayes;
  }

  public int getJoursRetardMoyen() {
    return joursRetardMoyen;
  }

  public void setJoursRetardMoyen(int joursRetardMoyen) {
    this.joursRetardMoyen = joursRetardMoyen;
  }

  public String getRevenusAnnuelsEstimes() {
    return revenusAnnuelsEstimes;
  }

  public void setRevenusAnnuelsEstimes(String revenusAnnuelsEstimes) {
    this.revenusAnnuelsEstimes = revenusAnnuelsEstimes;
  }

  public String getCroissanceAnnuelle() {
    return croissanceAnnuelle;
  }

  public void setCroissanceAnnuelle(String croissanceAnnuelle) {
    this.croissanceAnnuelle = croissanceAnnuelle;
  }

  public String getPrelevementsActifs() {
    return prelevementsActifs;
  }

  public void setPrelevementsActifs(String prelevementsActifs) {
    this.prelevementsActifs = prelevementsActifs;
  }

  public String getMontantPrelevementsPrevu() {
    return montantPrelevementsPrevu;
  }

  public void setMontantPrelevementsPrevu(String montantPrelevementsPrevu) {
    this.montantPrelevementsPrevu = montantPrelevementsPrevu;
  }

  public String getPeriodeGraphique() {
    return periodeGraphique;
  }

  public void setPeriodeGraphique(String periodeGraphique) {
    this.periodeGraphique = periodeGraphique;
  }

  public List<OrganisationPerformante> getTopOrganisations() {
    return topOrganisations;
  }

  public void setTopOrganisations(List<OrganisationPerformante> topOrganisations) {
    this.topOrganisations = topOrganisations;
  }

  public int getPaiementsWave() {
    return paiementsWave;
  }

  public void setPaiementsWave(int paiementsWave) {
    this.paiementsWave = paiementsWave;
  }

  public int getPaiementsVirement() {
    return paiementsVirement;
  }

  public void setPaiementsVirement(int paiementsVirement) {
    this.paiementsVirement = paiementsVirement;
  }

  public int getPaiementsEspeces() {
    return paiementsEspeces;
  }

  public void setPaiementsEspeces(int paiementsEspeces) {
    this.paiementsEspeces = paiementsEspeces;
  }

  public FiltresCotisations getFiltres() {
    return filtres;
  }

  public void setFiltres(FiltresCotisations filtres) {
    this.filtres = filtres;
  }

  public List<Organisation> getListeOrganisations() {
    return listeOrganisations;
  }

  public void setListeOrganisations(List<Organisation> listeOrganisations) {
    this.listeOrganisations = listeOrganisations;
  }

  public List<CotisationDTO> getCotisationsFiltrees() {
    return cotisationsFiltrees;
  }

  public void setCotisationsFiltrees(List<CotisationDTO> cotisationsFiltrees) {
    this.cotisationsFiltrees = cotisationsFiltrees;
  }

  public List<CotisationDTO> getCotisationsSelectionnees() {
    return cotisationsSelectionnees;
  }

  public void setCotisationsSelectionnees(List<CotisationDTO> cotisationsSelectionnees) {
    this.cotisationsSelectionnees = cotisationsSelectionnees;
    // Every time the table binds a new selection, the displayed total is recomputed.
    calculerMontantTotalSelectionne();
  }

  public String getMontantTotalSelectionne() {
    return montantTotalSelectionne;
  }

  public void setMontantTotalSelectionne(String montantTotalSelectionne) {
    this.montantTotalSelectionne = montantTotalSelectionne;
  }

  public int getMembresPrelevementActif() {
    return membresPrelevementActif;
  }

  public void setMembresPrelevementActif(int membresPrelevementActif) {
    this.membresPrelevementActif = membresPrelevementActif;
  }

  public String getMontantPrelevementMensuel() {
    return montantPrelevementMensuel;
  }

  public void setMontantPrelevementMensuel(String montantPrelevementMensuel) {
    this.montantPrelevementMensuel = montantPrelevementMensuel;
  }

  public String getProchainPrelevement() {
    return prochainPrelevement;
  }

  public void setProchainPrelevement(String prochainPrelevement) {
    this.prochainPrelevement = prochainPrelevement;
  }

  public NouvelleCampagne getNouvelleCampagne() {
    return nouvelleCampagne;
  }

  public void setNouvelleCampagne(NouvelleCampagne nouvelleCampagne) {
    this.nouvelleCampagne = nouvelleCampagne;
  }

  /**
   * Rows with a null amount owed are skipped. For example, selected rows of 5000 and 2500 show
   * "7,500 FCFA" in an English locale.
   */
  private void calculerMontantTotalSelectionne() {
    if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
      montantTotalSelectionne = "0 FCFA";
      return;
    }

    BigDecimal total =
        cotisationsSelectionnees.stream()
            .map(CotisationDTO::getMontantDu)
            .filter(m -> m != null)
            .reduce(BigDecimal.ZERO, BigDecimal::add);

    montantTotalSelectionne = formatMontant(total);
  }

  // === CLASSES INTERNES ===

  public static class FiltresCotisations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An empty string means no filter for organisation, search text and payment method in
     * appliquerFiltres. Status and type are sent to the backend search as they are.
     */
    private String organisation;
    private String periode;
    private String statut;
    private String type;
    private String recherche;
    /**
     * A null bound means no limit on that side of the amount range.
     */
    private BigDecimal montantMin;
    private BigDecimal montantMax;
    private String retardJours;
    private String modePaiement;

    /**
     * Text fields start as empty strings rather than null, so the emptiness checks in
     * appliquerFiltres never meet null from a fresh filter. The period defaults to "MOIS".
     */
    public FiltresCotisations() {
      this.organisation = "";
      this.periode = "MOIS";
      this.statut = "";
      this.type = "";
      this.recherche = "";
      this.retardJours = "";
      this.modePaiement = "";
    }

    public String getOrganisation() {
      return organisation;
    }

    public void setOrganisation(String organisation) {
      this.organisation = organisation;
    }

    public String getPeriode() {
      return periode;
    }

    public void setPeriode(String periode) {
      this.periode = periode;
    }

    public String getStatut() {
      return statut;
    }

    public void setStatut(String statut) {
      this.statut = statut;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getRecherche() {
      return recherche;
    }

    public void setRecherche(String recherche) {
      this.recherche = recherche;
    }

    public BigDecimal getMontantMin() {
      return montantMin;
    }

    public void setMontantMin(BigDecimal montantMin) {
      this.montantMin = montantMin;
    }

    public BigDecimal getMontantMax() {
      return montantMax;
    }

    public void setMontantMax(BigDecimal montantMax) {
      this.montantMax = montantMax;
    }

    public String getRetardJours() {
      return retardJours;
    }

    public void setRetardJours(String retardJours) {
      this.retardJours = retardJours;
    }

    public String getModePaiement() {
      return modePaiement;
    }

    public void setModePaiement(String modePaiement) {
      this.modePaiement = modePaiement;
    }
  }

  public static class Organisation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compared by its string form against the selected filter value.
     */
    private UUID id;
    private String nom;

    public Organisation() {
      // Constructeur par défaut
    }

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

  public static class OrganisationPerformante implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nom;
    /**
     * Whole percentage from 0 to 100, computed as paid rows over all rows of the organisation.
     */
    private int tauxRecouvrement;
    private String montantCollecte;
    private int nombreMembresAJour;
    private int totalMembres;

    public OrganisationPerformante() {
      // Constructeur par défaut
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public int getTauxRecouvrement() {
      return tauxRecouvrement;
    }

    public void setTauxRecouvrement(int tauxRecouvrement) {
      this.tauxRecouvrement = tauxRecouvrement;
    }

    public String getMontantCollecte() {
      return montantCollecte;
    }

    public void setMontantCollecte(String montantCollecte) {
      this.montantCollecte = montantCollecte;
    }

    public int getNombreMembresAJour() {
      return nombreMembresAJour;
    }

    public void setNombreMembresAJour(int nombreMembresAJour) {
      this.nombreMembresAJour = nombreMembresAJour;
    }

    public int getTotalMembres() {
      return totalMembres;
    }

    public void setTotalMembres(int totalMembres) {
      this.totalMembres = totalMembres;
    }
  }

  public static class NouvelleCampagne implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nom;
    private String type;
    private BigDecimal montant;
    private LocalDate dateEcheance;
    /**
     * Either "TOUTES" or an association UUID in text form, as read by creerCampagne.
     */
    private String scope;
    private String description;
    /**
     * When true, creerCampagne sends a group notification to every targeted member after the rows
     * are created.
     */
    private boolean relanceAutomatique;

    /**
     * Name, type, amount and due date start as null and must be filled by the form before
     * creerCampagne uses them.
     */
    public NouvelleCampagne() {
      this.scope = "TOUTES";
      this.relanceAutomatique = true;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public BigDecimal getMontant() {
      return montant;
    }

    public void setMontant(BigDecimal montant) {
      this.montant = montant;
    }

    public LocalDate getDateEcheance() {
      return dateEcheance;
    }

    public void setDateEcheance(LocalDate dateEcheance) {
      this.dateEcheance = dateEcheance;
    }

    public String getScope() {
      return scope;
    }

    public void setScope(String scope) {
      this.scope = scope;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public boolean isRelanceAutomatique() {
      return relanceAutomatique;
    }

    public void setRelanceAutomatique(boolean relanceAutomatique) {
      this.relanceAutomatique = relanceAutomatique;
    }
  }

  public static class MembreEnRetard implements Serializable {

    private static final long serialVersionUID = 1L;

    private UUID id;
    private String nomComplet;
    private String numeroMembre;
    /**
     * Sum of montantDu over all overdue rows of the member, starting from zero.
     */
    private BigDecimal montantDu;
    /**
     * Largest delay in days among the member's overdue rows, never below zero.
     */
    private int joursRetard;

    public MembreEnRetard() {
      // Constructeur par défaut
    }

    public UUID getId() {
      return id;
    }

    public void setId(UUID id) {
      this.id = id;
    }

    public String getNomComplet() {
      return nomComplet;
    }

    public void setNomComplet(String nomComplet) {
      this.nomComplet = nomComplet;
    }

    public String getNumeroMembre() {
      return numeroMembre;
    }

    public void setNumeroMembre(String numeroMembre) {
      this.numeroMembre = numeroMembre;
    }

    public BigDecimal getMontantDu() {
      return montantDu;
    }

    public void setMontantDu(BigDecimal montantDu) {
      this.montantDu = montantDu;
    }

    public int getJoursRetard() {
      return joursRetard;
    }

    public void setJoursRetard(int joursRetard) {
      this.joursRetard = joursRetard;
    }
  }

  /** Génère les initiales d'un membre à partir de ses informations Helper method pour le XHTML */
  public String getInitialesMembre(CotisationDTO cotisation) {
    // A null row or a null member name gives the "??" placeholder, like a blank name in
    // getInitiales.
    if (cotisation != null && cotisation.getNomMembre() != null) {
      return getInitiales(cotisation.getNomMembre());
    }
    return "??";
  }

  // === Getters/Setters pour Relances ===

  /**
   * Retourne les membres en retard, chargés depuis le backend si la liste est vide.
   *
   * @return Liste des membres en retard
   */
  public List<MembreEnRetard> getMembresEnRetard() {
    // Si pas encore chargé, charger depuis le backend
    if (membresEnRetard == null || membresEnRetard.isEmpty()) {
      // Loads the list lazily. When the backend returns no overdue rows, each call of this getter
      // queries the backend again.
      chargerMembresEnRetard();
    }

    return membresEnRetard;
  }

  public void setMembresEnRetard(List<MembreEnRetard> membresEnRetard) {
    this.membresEnRetard = membresEnRetard;
  }

  public List<MembreEnRetard> getMembresSelectionnes() {
    return membresSelectionnes;
  }

  public void setMembresSelectionnes(List<MembreEnRetard> membresSelectionnes) {
    this.membresSelectionnes = membresSelectionnes;
  }

  /**
   * Retourne le nombre de membres en retard.
   *
   * @return Nombre de membres en retard
   */
  public int getNombreMembresEnRetard() {
    // Si le compteur n'a pas été chargé, charger la liste
    if (nombreMembresEnRetard == 0 && (membresEnRetard == null || membresEnRetard.isEmpty())) {
      // Zero with an empty list is read as "not loaded", so a page with no overdue members
      // triggers a backend call on each access.
      chargerMembresEnRetard();
    }

    return nombreMembresEnRetard;
  }

  public void setNombreMembresEnRetard(int nombreMembresEnRetard) {
    this.nombreMembresEnRetard = nombreMembresEnRetard;
  }

  /**
   * Counts reminders sent during this session, accumulated by envoyerRappelsGroupes and by the
   * MembreEnRetard version of envoyerRappel.
   */
  public int getNombreRappelsEnvoyes() {
    return nombreRappelsEnvoyes;
  }

  public void setNombreRappelsEnvoyes(int nombreRappelsEnvoyes) {
    this.nombreRappelsEnvoyes = nombreRappelsEnvoyes;
  }
}
