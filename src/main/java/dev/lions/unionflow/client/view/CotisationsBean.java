/*
 * Backs a session-long page for managing membership contributions. It loads the full list from a
 * REST service and builds the financial figures, the 12-month payment chart and the split by
 * payment method from that list on the client. The overdue reminders and the filtered table come
 * from their own service calls. Create, mark-paid and partial-payment actions send the change,
 * then reload the list, the figures and the filtered table in that order, because the figures read
 * the freshly loaded list. Reminders go out through a notification client, and exports stream
 * bytes from an export client straight into the HTTP response.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.ExportClientService;
import dev.lions.unionflow.client.service.NotificationClientService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Managed Bean pour la gestion des cotisations.
 * 
 * Ce bean gère la logique métier pour la gestion complète des cotisations :
 * <ul>
 * <li>Liste et consultation des cotisations</li>
 * <li>Création de nouvelles cotisations</li>
 * <li>Suivi des paiements (complets, partiels, en retard)</li>
 * <li>Statistiques financières</li>
 * <li>Recherche et filtrage</li>
 * <li>Rappels de paiement</li>
 * <li>Export des données</li>
 * <li>Génération de rapports</li>
 * </ul>
 * 
 * @see CotisationService
 * @see CotisationDTO
 */
@Named("cotisationsBean")
@SessionScoped
public class CotisationsBean implements Serializable {

    /**
     * A session-scoped bean may be serialized with the HTTP session, so this class and every
     * nested holder class implement Serializable with a fixed version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is not part of the serialized session state; each failure below logs only the
     * exception message, not the stack trace.
     */
    private static final Logger LOGGER = Logger.getLogger(CotisationsBean.class.getName());

    // ==================== INJECTIONS ====================

    @Inject
    @RestClient
    private CotisationService cotisationService;

    /**
     * Used only by the single and grouped reminder actions, which both send through its
     * group-notification call.
     */
    @Inject
    @RestClient
    private NotificationClientService notificationService;

    /**
     * Used only by the CSV export and the monthly report action; both hand the returned bytes to
     * telechargerFichier.
     */
    @Inject
    @RestClient
    private ExportClientService exportService;

    // ==================== DONNÉES ====================

    /**
     * Liste de toutes les cotisations
     */
    private List<CotisationDTO> toutesLesCotisations;

    /**
     * Liste des cotisations filtrées
     */
    private List<CotisationDTO> cotisationsFiltrees;

    /**
     * Liste des cotisations sélectionnées (pour actions groupées)
     */
    private List<CotisationDTO> cotisationsSelectionnees;

    /**
     * Cotisation actuellement sélectionnée pour vue détaillée
     */
    private CotisationDTO cotisationSelectionnee;

    /**
     * Nouvelle cotisation en cours de création
     */
    private NouvelleCotisation nouvelleCotisation;

    /**
     * Filtres de recherche
     */
    private Filtres filtres;

    /**
     * Statistiques financières
     */
    private StatistiquesFinancieres statistiques;

    /**
     * Évolution des paiements
     */
    private List<EvolutionPaiement> evolutionPaiements;

    /**
     * Répartition par méthode de paiement
     */
    private List<RepartitionMethode> repartitionMethodes;

    /**
     * Rappels en attente
     */
    private List<RappelCotisation> rappelsEnAttente;

    // ==================== INITIALISATION ====================

    @PostConstruct
    public void init() {
        // Filters and the selection list come first because appliquerFiltres reads filtres, and
        // the grouped reminder action expects a non-null selection list.
        initializeFiltres();
        // Must run before the three steps that build statistics, the monthly chart and the method
        // split, since all of them stream over toutesLesCotisations.
        chargerCotisations();
        chargerStatistiques();
        initializeNouvelleCotisation();
        chargerEvolutionPaiements();
        chargerRepartitionMethodes();
        // Unlike the steps just above, reminders do not reuse the loaded list; they come from a
        // separate overdue query.
        chargerRappels();
        // Runs last. It makes its own backend search, so the table shown can differ from
        // toutesLesCotisations.
        appliquerFiltres();
    }

    /**
     * Initialise les filtres de recherche
     */
    private void initializeFiltres() {
        // A fresh Filtres has every criterion null, so appliquerFiltres sends no status or type
        // and skips every local narrowing step.
        filtres = new Filtres();
        cotisationsSelectionnees = new ArrayList<>();
    }

    /**
     * Charge toutes les cotisations depuis l'API REST
     */
    private void chargerCotisations() {
        // Initialiser la liste vide immédiatement
        toutesLesCotisations = new ArrayList<>();

        // Because the list is already empty when the call throws, the later streams over it see
        // zero entries instead of failing on null.
        try {
            // The arguments 0 and 1000 are passed as given; every later figure is derived only
            // from what this single call returns.
            toutesLesCotisations = cotisationService.listerToutes(0, 1000);
            LOGGER.info("Chargement de " + toutesLesCotisations.size() + " cotisations");
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des cotisations: " + e.getMessage());
            // A null client id makes this a global message, shown by the page's general message
            // area rather than next to one field.
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de charger les cotisations: " + e.getMessage()));
        }
    }

    /**
     * Charge les statistiques financières depuis l'API REST
     */
    private void chargerStatistiques() {
        // A new object on every load means a reload never keeps figures from an earlier run, even
        // for fields the catch block resets.
        statistiques = new StatistiquesFinancieres();

        try {
            // Only two keys are read from this map. A missing key falls back to zero, but a key
            // present with a null value makes the Number call throw, which lands in the catch
            // block and zeroes every figure.
            Map<String, Object> statsBackend = cotisationService.obtenirStatistiques();

            // Extraction sécurisée des valeurs
            Long cotisationsEnRetard = ((Number) statsBackend.getOrDefault("cotisationsEnRetard", 0L)).longValue();
            // The rate is stored as received; the log line below prints it with a percent sign,
            // and getTauxRecouvrementInt later truncates it for display.
            Double tauxPaiement = ((Number) statsBackend.getOrDefault("tauxPaiement", 0.0)).doubleValue();

            // Calculer le total collecté à partir des cotisations payées
            BigDecimal totalCollecte = toutesLesCotisations.stream()
                    .filter(c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
                    .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Calculer le montant en retard
            BigDecimal montantRetard = toutesLesCotisations.stream()
                    .filter(c -> "EN_RETARD".equals(c.getStatut()))
                    .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // The total and the overdue amount are summed locally from toutesLesCotisations, while
            // the overdue count and the rate come from the backend map, so the two sources can
            // cover different sets of entries.
            statistiques.setTotalCollecte(totalCollecte);
            // The target is the total scaled by 1.3, and BigDecimal adds the scales: a total of
            // 1000000 gives 1300000.0.
            statistiques.setObjectifAnnuel(totalCollecte.multiply(new BigDecimal("1.3"))); // Objectif = 130% du collecté
            statistiques.setTauxRecouvrement(tauxPaiement);
            // The long count from the backend is narrowed to int here.
            statistiques.setCotisationsEnRetard(cotisationsEnRetard.intValue());
            statistiques.setMontantRetard(montantRetard);

            // Moyenne mensuelle (total / 12 mois)
            BigDecimal moyenneMensuelle = totalCollecte.divide(new BigDecimal("12"), 2, RoundingMode.HALF_UP);
            // The average always divides by 12, rounded to 2 decimals with HALF_UP: a total of
            // 100000 gives 8333.33, however many months actually hold payments.
            statistiques.setMoyenneMensuelle(moyenneMensuelle);

            LOGGER.info("Statistiques chargées: Total=" + totalCollecte + ", Taux=" + tauxPaiement + "%");
        } catch (Exception e) {
            // Any failure, including one in the local sums above, sets all six figures to zero, so
            // the view always has non-null values to format.
            LOGGER.severe("Erreur lors du chargement des statistiques: " + e.getMessage());
            // Valeurs par défaut en cas d'erreur
            statistiques.setTotalCollecte(BigDecimal.ZERO);
            statistiques.setObjectifAnnuel(BigDecimal.ZERO);
            statistiques.setTauxRecouvrement(0.0);
            statistiques.setCotisationsEnRetard(0);
            statistiques.setMontantRetard(BigDecimal.ZERO);
            statistiques.setMoyenneMensuelle(BigDecimal.ZERO);
        }
    }

    /**
     * Calcule l'évolution des paiements sur les 12 derniers mois
     */
    private void chargerEvolutionPaiements() {
        // On an exception partway through the loop, the months already added stay in the list and
        // the chart shows fewer than 12 bars.
        evolutionPaiements = new ArrayList<>();

        try {
            // Calculer l'évolution pour les 12 derniers mois à partir des cotisations chargées
            LocalDate maintenant = LocalDate.now();
            // Indexed by Month.getValue() minus one, so index 0 is January and index 11 is
            // December.
            String[] moisNoms = { "Jan", "Fév", "Mar", "Avr", "Mai", "Jun", "Jul", "Aoû", "Sep", "Oct", "Nov", "Déc" };

            // Counting i down from 11 to 0 adds the oldest month first. When the current month is
            // the 3rd, the entries run from month 4 of the previous year through month 3 of this
            // one.
            for (int i = 11; i >= 0; i--) {
                // minusMonths may shift the day of the month, but only the month and year are read
                // from moisDate.
                LocalDate moisDate = maintenant.minusMonths(i);
                Month mois = moisDate.getMonth();
                // The year is matched as well as the month, so a payment from the same calendar
                // month in an earlier year is not counted in this window.
                int annee = moisDate.getYear();

                // Calculer le montant total pour ce mois
                BigDecimal montantMois = toutesLesCotisations.stream()
                        .filter(c -> c.getDatePaiement() != null &&
                                c.getDatePaiement().getYear() == annee &&
                                c.getDatePaiement().getMonth() == mois &&
                                ("PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
                        .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                EvolutionPaiement evolution = new EvolutionPaiement();
                evolution.setMois(moisNoms[mois.getValue() - 1]);
                // The amount is the raw sum of paid amounts for PAYEE and partially paid entries
                // dated in that month. The height divides it by 50000 to zero decimals with
                // HALF_UP: 125000 gives 3, 20000 gives 0, and any positive sum under 25000 also
                // gives 0.
                evolution.setMontant(montantMois);
                // Hauteur d'affichage : une unité par tranche de 50 000
                evolution.setHauteur(montantMois.compareTo(BigDecimal.ZERO) > 0
                        ? montantMois.divide(new BigDecimal("50000"), 0, RoundingMode.HALF_UP).intValue()
                        : 0);
                evolutionPaiements.add(evolution);
            }
        } catch (Exception e) {
            // The error is only logged; no page message is added.
            LOGGER.severe("Erreur lors du calcul de l'évolution des paiements: " + e.getMessage());
        }
    }

    /**
     * Charge la répartition par méthode de paiement
     */
    private void chargerRepartitionMethodes() {
        // Left empty when no paid entry has a method set, and the view then shows no split.
        repartitionMethodes = new ArrayList<>();

        try {
            // Calculer la répartition à partir des cotisations chargées
            BigDecimal totalPaiements = toutesLesCotisations.stream()
                    .filter(c -> c.getMethodePaiement() != null &&
                            ("PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
                    .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Returning here keeps the list empty and avoids the division by zero in the
            // percentage step below.
            if (totalPaiements.compareTo(BigDecimal.ZERO) == 0) {
                return;
            }

            // Grouper par méthode de paiement
            Map<String, BigDecimal> parMethode = toutesLesCotisations.stream()
                    .filter(c -> c.getMethodePaiement() != null &&
                            ("PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut())))
                    .collect(Collectors.groupingBy(
                            CotisationDTO::getMethodePaiement,
                            Collectors.reducing(
                                    BigDecimal.ZERO,
                                    c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO,
                                    BigDecimal::add)));

            // Calculer les pourcentages
            for (Map.Entry<String, BigDecimal> entry : parMethode.entrySet()) {
                // Keys are never null here, because the filter above drops entries without a
                // method and groupingBy would reject a null key.
                String methode = entry.getKey();
                BigDecimal montant = entry.getValue();
                // Each share is montant times 100 divided by the total, at 2 decimals with
                // HALF_UP: 30000 out of 90000 gives 33.33. Shares are rounded one by one, so three
                // equal thirds add up to 99.99, not 100.
                double pourcentage = montant.multiply(BigDecimal.valueOf(100))
                        .divide(totalPaiements, 2, RoundingMode.HALF_UP)
                        .doubleValue();

                RepartitionMethode repartition = new RepartitionMethode();
                // The label, colour and icon are all looked up from the raw method code, so their
                // null branches are never reached from this loop.
                repartition.setMethode(getMethodeLibelle(methode));
                repartition.setMontant(montant);
                repartition.setPourcentage(pourcentage);
                repartition.setCouleur(getCouleurMethode(methode));
                repartition.setIcon(getIconMethode(methode));
                // The default groupingBy map gives no useful order, so the sort after the loop
                // fixes display order by amount, largest first.
                repartitionMethodes.add(repartition);
            }

            // Trier par montant décroissant
            repartitionMethodes.sort((a, b) -> b.getMontant().compareTo(a.getMontant()));
        } catch (Exception e) {
            // The error is only logged; entries added before the failure stay, unsorted.
            LOGGER.severe("Erreur lors du calcul de la répartition des méthodes: " + e.getMessage());
        }
    }

    /**
     * Charge les rappels en attente depuis l'API backend
     */
    private void chargerRappels() {
        // Rebuilt on every call; the arguments 0 and 100 to the overdue query are passed as given.
        rappelsEnAttente = new ArrayList<>();

        try {
            // Charger les cotisations en retard depuis l'API backend
            List<CotisationDTO> enRetard = cotisationService.obtenirEnRetard(0, 100);

            // Créer les rappels à partir des cotisations en retard
            for (CotisationDTO cotisation : enRetard) {
                // One reminder per overdue entry. The same member can appear more than once if
                // several entries are overdue.
                RappelCotisation rappel = new RappelCotisation();
                rappel.setNomMembre(cotisation.getNomMembre());
                rappel.setClub(cotisation.getNomAssociation());
                rappel.setMontantDu(cotisation.getMontantDu());
                // The long day count is narrowed to int for storage, while the priority on the
                // next line uses the original long.
                rappel.setJoursRetard((int) cotisation.getJoursRetard());
                rappel.setPriorite(determinerPriorite(cotisation.getJoursRetard()));
                rappelsEnAttente.add(rappel);
            }

            // Trier par priorité et jours de retard
            rappelsEnAttente.sort((a, b) -> {
                // Sort keys: priority value first, with HAUTE 3, MOYENNE 2 and FAIBLE 1, higher
                // first; on a tie, more days late first. A MOYENNE entry at 20 days comes before a
                // FAIBLE entry at 14 days, and within HAUTE, 45 days comes before 31.
                int prioriteA = getPrioriteValue(a.getPriorite());
                int prioriteB = getPrioriteValue(b.getPriorite());
                if (prioriteA != prioriteB) {
                    return prioriteB - prioriteA; // Haute priorité en premier
                }
                return b.getJoursRetard() - a.getJoursRetard(); // Plus de retard en premier
            });
        } catch (Exception e) {
            // If the loop fails, the sort is never reached, and the reminders built so far stay in
            // the order they were built.
            LOGGER.severe("Erreur lors du chargement des rappels: " + e.getMessage());
        }
    }

    /**
     * Détermine la priorité selon les jours de retard
     */
    private String determinerPriorite(long joursRetard) {
        // Thresholds are inclusive. 30 or more days gives HAUTE, 15 to 29 gives MOYENNE, and
        // anything lower, including zero or negative, gives FAIBLE. For example, 29 gives MOYENNE
        // and 30 gives HAUTE.
        if (joursRetard >= 30)
            return "HAUTE";
        if (joursRetard >= 15)
            return "MOYENNE";
        return "FAIBLE";
    }

    /**
     * Retourne la valeur numérique de la priorité pour le tri
     */
    private int getPrioriteValue(String priorite) {
        // A switch on a null String throws, so this relies on the priorities set by
        // determinerPriorite, which are never null; any other value sorts last with 0.
        return switch (priorite) {
            case "HAUTE" -> 3;
            case "MOYENNE" -> 2;
            case "FAIBLE" -> 1;
            default -> 0;
        };
    }

    /**
     * Retourne le libellé de la méthode de paiement
     */
    private String getMethodeLibelle(String methode) {
        // Known codes map to display labels; an unknown code is shown as the raw code.
        if (methode == null)
            return "Non défini";
        return switch (methode) {
            case "ESPECES" -> "Espèces";
            case "VIREMENT" -> "Virement";
            case "CHEQUE" -> "Chèque";
            case "CARTE_BANCAIRE" -> "Carte bancaire";
            case "ORANGE_MONEY" -> "Orange Money";
            case "WAVE_MONEY" -> "Wave Money";
            case "FREE_MONEY" -> "Free Money";
            default -> methode;
        };
    }

    /**
     * Retourne la couleur de la méthode de paiement
     */
    private String getCouleurMethode(String methode) {
        // Returns a style class string for the bar colour; null and unknown codes share the grey
        // default.
        if (methode == null)
            return "bg-gray-500";
        return switch (methode) {
            case "ESPECES" -> "bg-green-500";
            case "VIREMENT" -> "bg-purple-500";
            case "CHEQUE" -> "bg-orange-500";
            case "CARTE_BANCAIRE" -> "bg-indigo-500";
            case "ORANGE_MONEY" -> "bg-orange-400";
            case "WAVE_MONEY" -> "bg-blue-500";
            case "FREE_MONEY" -> "bg-yellow-500";
            default -> "bg-gray-500";
        };
    }

    /**
     * Retourne l'icône de la méthode de paiement
     */
    private String getIconMethode(String methode) {
        // Several codes share an icon, and null and unknown codes share the circle icon.
        if (methode == null)
            return "pi-circle";
        return switch (methode) {
            case "ESPECES" -> "pi-money-bill";
            case "VIREMENT" -> "pi-send";
            case "CHEQUE" -> "pi-credit-card";
            case "CARTE_BANCAIRE" -> "pi-credit-card";
            case "ORANGE_MONEY" -> "pi-mobile";
            case "WAVE_MONEY" -> "pi-mobile";
            case "FREE_MONEY" -> "pi-mobile";
            default -> "pi-circle";
        };
    }

    /**
     * Initialise une nouvelle cotisation vide
     */
    private void initializeNouvelleCotisation() {
        // Replacing the holder discards everything typed in the creation form.
        nouvelleCotisation = new NouvelleCotisation();
    }

    /**
     * Applique les filtres sur la liste des cotisations
     */
    private void appliquerFiltres() {
        // Status and type are filtered by the backend. Name, club and due-date bounds are applied
        // locally below, each pass replacing the list with a new one.
        try {
            // Charger les cotisations filtrées depuis l'API backend
            cotisationsFiltrees = cotisationService.rechercher(
                    null,
                    filtres.getStatut(),
                    filtres.getTypeCotisation(),
                    null,
                    null,
                    0,
                    1000
            );

            // Filtrage côté client pour nomMembre, club et dates d'échéance
            if (filtres.getNomMembre() != null && !filtres.getNomMembre().trim().isEmpty()) {
                // A case-insensitive substring match. The blank check trims, but the search text
                // itself is not trimmed, so a leading space in the criterion must appear in the
                // name. Entries with no member name are dropped whenever this criterion is set.
                String nomLower = filtres.getNomMembre().toLowerCase();
                cotisationsFiltrees = cotisationsFiltrees.stream()
                        .filter(c -> c.getNomMembre() != null &&
                                c.getNomMembre().toLowerCase().contains(nomLower))
                        .collect(Collectors.toList());
            }

            // Same matching rule as the name filter, applied to the association name.
            if (filtres.getClub() != null && !filtres.getClub().trim().isEmpty()) {
                String clubLower = filtres.getClub().toLowerCase();
                cotisationsFiltrees = cotisationsFiltrees.stream()
                        .filter(c -> c.getNomAssociation() != null &&
                                c.getNomAssociation().toLowerCase().contains(clubLower))
                        .collect(Collectors.toList());
            }

            // Both date bounds are inclusive, and any entry without a due date is dropped as soon
            // as either bound is set.
            if (filtres.getDateDebut() != null) {
                cotisationsFiltrees = cotisationsFiltrees.stream()
                        .filter(c -> c.getDateEcheance() != null &&
                                !c.getDateEcheance().isBefore(filtres.getDateDebut()))
                        .collect(Collectors.toList());
            }

            // Inclusive upper bound: an entry due exactly on dateFin is kept.
            if (filtres.getDateFin() != null) {
                cotisationsFiltrees = cotisationsFiltrees.stream()
                        .filter(c -> c.getDateEcheance() != null &&
                                !c.getDateEcheance().isAfter(filtres.getDateFin()))
                        .collect(Collectors.toList());
            }
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'application des filtres: " + e.getMessage());
            // On failure the table is emptied rather than left with a stale result.
            cotisationsFiltrees = new ArrayList<>();
        }
    }

    /**
     * Recherche avec les filtres actuels
     */
    public void rechercher() {
        // Runs the full search, backend call plus local narrowing, with whatever filters the form
        // has bound.
        appliquerFiltres();

        // The count reflects the list after local narrowing; after a failed search it reads 0.
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_INFO,
                        "Recherche",
                        cotisationsFiltrees.size() + " cotisation(s) trouvée(s)"));
    }

    /**
     * Réinitialise les filtres
     */
    public void reinitialiserFiltres() {
        // Resets all criteria, reloads the full list and reruns the search. Statistics, chart,
        // method split and reminders are not recomputed here.
        filtres = new Filtres();
        chargerCotisations();
        appliquerFiltres();
    }

    /**
     * Enregistre une nouvelle cotisation
     */
    public void enregistrerCotisation() {
        // Every failure, whether in the create call or in one of the reloads, is reported as a
        // creation error.
        try {
            // Créer un CotisationDTO à partir du formulaire
            CotisationDTO nouvelleCot = new CotisationDTO();
            // Only the form's own fields are copied; status, paid amount and currency are fixed on
            // the lines below.
            nouvelleCot.setMembreId(nouvelleCotisation.getMembreId());
            nouvelleCot.setTypeCotisation(nouvelleCotisation.getTypeCotisation());
            nouvelleCot.setLibelle(nouvelleCotisation.getLibelle());
            nouvelleCot.setDescription(nouvelleCotisation.getDescription());
            nouvelleCot.setMontantDu(nouvelleCotisation.getMontantDu());
            nouvelleCot.setDateEcheance(nouvelleCotisation.getDateEcheance());
            // New entries always start with status EN_ATTENTE and a paid amount of zero.
            nouvelleCot.setStatut("EN_ATTENTE");
            nouvelleCot.setMontantPaye(BigDecimal.ZERO);
            // XOF is the ISO 4217 currency code, and the amounts are displayed with the FCFA
            // suffix.
            nouvelleCot.setCodeDevise("XOF");
            nouvelleCot.setObservations(nouvelleCotisation.getObservations());

            // Enregistrer via l'API backend
            CotisationDTO cotisationCreee = cotisationService.creer(nouvelleCot);

            // Recharger les cotisations
            chargerCotisations();
            // Statistics are rebuilt after the list reload because they sum toutesLesCotisations;
            // the chart, method split and reminders are not refreshed here.
            chargerStatistiques();
            // The search runs again so the new entry appears in the table if it matches the
            // current filters.
            appliquerFiltres();

            // Réinitialiser le formulaire
            initializeNouvelleCotisation();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                            "Succès",
                            "Cotisation créée avec succès"));

            // The id comes from the DTO returned by the create call, not from the one that was
            // sent.
            LOGGER.info("Nouvelle cotisation créée: " + cotisationCreee.getId());
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de la création de la cotisation: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de créer la cotisation: " + e.getMessage()));
        }
    }

    /**
     * Marque une cotisation comme payée
     */
    public void marquerCommePaye() {
        // With no selection, the action returns without a page message.
        if (cotisationSelectionnee == null) {
            return;
        }

        try {
            // Mettre à jour la cotisation via l'API backend
            cotisationSelectionnee.setStatut("PAYEE");
            // The selected object is changed in place before the call, so these values stay on it
            // even if the update fails. The paid amount becomes the full amount due.
            cotisationSelectionnee.setMontantPaye(cotisationSelectionnee.getMontantDu());
            cotisationSelectionnee.setDatePaiement(LocalDateTime.now());

            // The whole DTO is sent with its id. It is the object chosen earlier, not one from the
            // reloaded list.
            cotisationService.modifier(cotisationSelectionnee.getId(), cotisationSelectionnee);

            // Recharger les cotisations
            chargerCotisations();
            // The reloads run only after a successful update, in the same order as in the create
            // action.
            chargerStatistiques();
            appliquerFiltres();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                            "Succès",
                            "Cotisation marquée comme payée"));

            // cotisationSelectionnee still points to the object that was modified, not to its copy
            // in the reloaded list.
            LOGGER.info("Cotisation marquée comme payée: " + cotisationSelectionnee.getId());
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du marquage de la cotisation: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de marquer la cotisation comme payée: " + e.getMessage()));
        }
    }

    /**
     * Enregistre un paiement partiel
     */
    public void enregistrerPaiementPartiel(BigDecimal montantPaye, String methodePaiement, String referencePaiement) {
        // With no selection, the action returns without a page message, as in marquerCommePaye.
        if (cotisationSelectionnee == null) {
            return;
        }

        try {
            // Mettre à jour la cotisation via l'API backend
            cotisationSelectionnee.setStatut("PARTIELLEMENT_PAYEE");
            // The given amount replaces any earlier paid amount rather than adding to it: with
            // 5000 already recorded, a call with 3000 leaves 3000. The status is set to partially
            // paid even when the amount equals what is due.
            cotisationSelectionnee.setMontantPaye(montantPaye);
            cotisationSelectionnee.setMethodePaiement(methodePaiement);
            cotisationSelectionnee.setReferencePaiement(referencePaiement);
            // The timestamp makes this payment count in the chart month it falls in, once the list
            // is reloaded.
            cotisationSelectionnee.setDatePaiement(LocalDateTime.now());

            cotisationService.modifier(cotisationSelectionnee.getId(), cotisationSelectionnee);

            // Recharger les cotisations
            chargerCotisations();
            chargerStatistiques();
            appliquerFiltres();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                            "Succès",
                            "Paiement partiel enregistré"));

            LOGGER.info("Paiement partiel enregistré: " + cotisationSelectionnee.getId());
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'enregistrement du paiement partiel: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'enregistrer le paiement: " + e.getMessage()));
        }
    }

    /**
     * Sélectionne une cotisation pour vue détaillée
     */
    public void selectionnerCotisation(CotisationDTO cotisation) {
        // Same effect as the setter; later actions act on this exact object.
        this.cotisationSelectionnee = cotisation;
    }

    /**
     * Envoie un rappel pour une cotisation
     */
    public void envoyerRappel() {
        // A selection without a member id is treated the same as no selection, since the recipient
        // list is built from that id.
        if (cotisationSelectionnee == null || cotisationSelectionnee.getMembreId() == null) {
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_WARN,
                            "Attention", "Aucune cotisation sélectionnée"));
            return;
        }

        try {
            // The amount goes through formatMontant, so a null amount due reads "0 FCFA".
            String message = "Rappel: Votre cotisation de " + formatMontant(cotisationSelectionnee.getMontantDu()) +
                    " est en attente de paiement.";

            // The group-notification call is used with a single-element recipient list holding the
            // member id as a string.
            notificationService.envoyerNotificationGroupe(
                    "RAPPEL_COTISATION",
                    "Rappel de cotisation",
                    message,
                    List.of(cotisationSelectionnee.getMembreId().toString()));

            LOGGER.info("Rappel envoyé à: " + cotisationSelectionnee.getNomMembre());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Rappel",
                            "Rappel envoyé à " + cotisationSelectionnee.getNomMembre()));
        } catch (Exception e) {
            LOGGER.severe("Erreur envoi rappel: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'envoyer le rappel: " + e.getMessage()));
        }
    }

    /**
     * Envoie des rappels groupés pour les cotisations sélectionnées
     */
    public void envoyerRappelsGroupes() {
        // Guards against both a null list, which a setter can install, and an empty one.
        if (cotisationsSelectionnees == null || cotisationsSelectionnees.isEmpty()) {
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_WARN,
                            "Attention", "Aucune cotisation sélectionnée"));
            return;
        }

        try {
            // Extraire les IDs des membres
            List<String> destinataires = cotisationsSelectionnees.stream()
                    .filter(c -> c.getMembreId() != null)
                    .map(c -> c.getMembreId().toString())
                    .distinct()
                    .collect(Collectors.toList());

            // Each recipient is sent, on their own, the total of their own selected entries.
            for (String destinataire : destinataires) {
                // Entries without a member id were excluded when the recipient list was built. For
                // each distinct member, the amounts due of that member's selected entries are
                // summed, with null counted as zero: two entries of 10000 and 5000 give one
                // message with 15,000. Sends run one after another, so a failure stops the rest,
                // and earlier messages are already sent.
                BigDecimal montantTotal = cotisationsSelectionnees.stream()
                        .filter(c -> destinataire.equals(String.valueOf(c.getMembreId())))
                        .map(c -> c.getMontantDu() != null ? c.getMontantDu() : BigDecimal.ZERO)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                notificationService.envoyerNotificationGroupe(
                        "RAPPEL_COTISATION",
                        "Rappel de paiement",
                        "Vous avez des cotisations en attente. Montant total: " + formatMontant(montantTotal),
                        List.of(destinataire));
            }

            // The count is of distinct members, not of selected entries.
            LOGGER.info("Rappels envoyés à " + destinataires.size() + " membres");

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Rappels",
                            destinataires.size() + " rappel(s) envoyé(s)"));
        } catch (Exception e) {
            LOGGER.severe("Erreur envoi rappels groupés: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'envoyer les rappels: " + e.getMessage()));
        }
    }

    /**
     * Exporte les cotisations filtrées
     */
    public void exporterCotisations() {
        try {
            // Exports the filtered table, not the full list.
            LOGGER.info("Export de " + cotisationsFiltrees.size() + " cotisations");

            // An empty table produces a warning instead of a call with no ids; entries without an
            // id are left out of the request below.
            if (cotisationsFiltrees.isEmpty()) {
                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_WARN,
                                "Attention", "Aucune cotisation à exporter"));
                return;
            }

            // Utiliser les IDs des cotisations filtrées pour l'export
            List<UUID> ids = cotisationsFiltrees.stream()
                    .map(CotisationDTO::getId)
                    .filter(id -> id != null)
                    .collect(Collectors.toList());

            // Exporter en CSV pour les cotisations sélectionnées
            byte[] csvData = exportService.exporterCotisationsSelectionneesCSV(ids);

            // Préparer la réponse pour téléchargement
            telechargerFichier(csvData, "cotisations-export.csv", "text/csv");

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                            "Export",
                            "Export de " + cotisationsFiltrees.size() + " cotisation(s) terminé"));
        } catch (Exception e) {
            LOGGER.severe("Erreur export cotisations: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'exporter les cotisations: " + e.getMessage()));
        }
    }

    /**
     * Génère un rapport financier
     */
    public void genererRapportFinancier() {
        try {
            LOGGER.info("Rapport financier généré");

            // Utiliser l'année et le mois actuels
            int annee = LocalDate.now().getYear();
            // The report covers the current year and month, and the month is 1 to 12. The file
            // name pads it to two digits, so month 3 gives "-03"; the third argument of the report
            // call is passed as null.
            int mois = LocalDate.now().getMonthValue();

            byte[] rapport = exportService.genererRapportMensuel(annee, mois, null);

            // Préparer la réponse pour téléchargement
            telechargerFichier(rapport, "rapport-financier-" + annee + "-" + String.format("%02d", mois) + ".txt",
                    "text/plain");

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                            "Rapport",
                            "Rapport financier généré avec succès"));
        } catch (Exception e) {
            LOGGER.severe("Erreur génération rapport: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de générer le rapport: " + e.getMessage()));
        }
    }

    /**
     * Télécharge un fichier vers le client
     */
    private void telechargerFichier(byte[] data, String nomFichier, String contentType) {
        // Any failure is rethrown as a RuntimeException, which the calling action catches and
        // shows as its own error message.
        try {
            FacesContext fc = FacesContext.getCurrentInstance();
            ExternalContext ec = fc.getExternalContext();

            // Resetting first discards anything already buffered, so the file bytes are the only
            // body sent.
            ec.responseReset();
            ec.setResponseContentType(contentType + "; charset=UTF-8");
            // The length is the byte count of the data.
            ec.setResponseContentLength(data.length);
            // The attachment disposition makes the browser save the body as a file under
            // nomFichier instead of rendering it.
            ec.setResponseHeader("Content-Disposition", "attachment; filename=\"" + nomFichier + "\"");

            OutputStream output = ec.getResponseOutputStream();
            output.write(data);
            output.flush();

            // Marks the response as finished, so JSF skips rendering the page for this request.
            fc.responseComplete();
        } catch (Exception e) {
            LOGGER.severe("Erreur téléchargement fichier: " + e.getMessage());
            throw new RuntimeException("Erreur lors du téléchargement", e);
        }
    }

    /**
     * Formate un montant
     */
    private String formatMontant(BigDecimal montant) {
        // Null becomes "0 FCFA". Otherwise the value goes through double with thousands grouping
        // and no decimals; Formatter rounds HALF_UP, so 1234567.5 gives 1,234,568 with the
        // grouping sign of the default locale.
        if (montant == null)
            return "0 FCFA";
        return String.format("%,.0f FCFA", montant.doubleValue());
    }

    /**
     * Actualise toutes les données
     */
    public void actualiser() {
        // Same load order as init, but it keeps the current filters, selection and creation form.
        chargerCotisations();
        chargerStatistiques();
        chargerEvolutionPaiements();
        chargerRepartitionMethodes();
        chargerRappels();
        appliquerFiltres();

        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_INFO,
                        "Actualisation",
                        "Données actualisées"));
    }

    /**
     * Compte les cotisations par statut
     * 
     * @param statut le statut à compter
     * @return le nombre de cotisations avec ce statut
     */
    public long compterParStatut(String statut) {
        // statut must not be null, since equals is called on it; the count runs over the filtered
        // table only.
        if (cotisationsFiltrees == null) {
            return 0;
        }
        return cotisationsFiltrees.stream()
                .filter(c -> statut.equals(c.getStatut()))
                .count();
    }

    /**
     * Compte les cotisations par type
     * 
     * @param type le type à compter
     * @return le nombre de cotisations de ce type
     */
    public long compterParType(String type) {
        // type must not be null, for the same reason; entries with no type never match.
        if (cotisationsFiltrees == null) {
            return 0;
        }
        return cotisationsFiltrees.stream()
                .filter(c -> type.equals(c.getTypeCotisation()))
                .count();
    }

    // ==================== GETTERS & SETTERS ====================

    public List<CotisationDTO> getToutesLesCotisations() {
        // The getters return the live lists, so a change made through one of them changes the
        // bean's own state.
        return toutesLesCotisations;
    }

    /**
     * Setting the list does not rebuild the statistics, chart or method split; only the load steps
     * do.
     */
    public void setToutesLesCotisations(List<CotisationDTO> toutesLesCotisations) {
        this.toutesLesCotisations = toutesLesCotisations;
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

    /**
     * The grouped reminder action reads whatever list is set here and tolerates null.
     */
    public void setCotisationsSelectionnees(List<CotisationDTO> cotisationsSelectionnees) {
        this.cotisationsSelectionnees = cotisationsSelectionnees;
    }

    public CotisationDTO getCotisationSelectionnee() {
        return cotisationSelectionnee;
    }

    /**
     * Same effect as selectionnerCotisation.
     */
    public void setCotisationSelectionnee(CotisationDTO cotisationSelectionnee) {
        this.cotisationSelectionnee = cotisationSelectionnee;
    }

    public NouvelleCotisation getNouvelleCotisation() {
        return nouvelleCotisation;
    }

    public void setNouvelleCotisation(NouvelleCotisation nouvelleCotisation) {
        this.nouvelleCotisation = nouvelleCotisation;
    }

    public Filtres getFiltres() {
        return filtres;
    }

    /**
     * Replacing the filters does not rerun the search; rechercher or reinitialiserFiltres must be
     * called.
     */
    public void setFiltres(Filtres filtres) {
        this.filtres = filtres;
    }

    public StatistiquesFinancieres getStatistiques() {
        return statistiques;
    }

    public void setStatistiques(StatistiquesFinancieres statistiques) {
        this.statistiques = statistiques;
    }

    public List<EvolutionPaiement> getEvolutionPaiements() {
        return evolutionPaiements;
    }

    public void setEvolutionPaiements(List<EvolutionPaiement> evolutionPaiements) {
        this.evolutionPaiements = evolutionPaiements;
    }

    public List<RepartitionMethode> getRepartitionMethodes() {
        return repartitionMethodes;
    }

    public void setRepartitionMethodes(List<RepartitionMethode> repartitionMethodes) {
        this.repartitionMethodes = repartitionMethodes;
    }

    public List<RappelCotisation> getRappelsEnAttente() {
        return rappelsEnAttente;
    }

    public void setRappelsEnAttente(List<RappelCotisation> rappelsEnAttente) {
        this.rappelsEnAttente = rappelsEnAttente;
    }

    // ==================== CLASSES INTERNES ====================

    /**
     * Classe interne pour une nouvelle cotisation
     */
    public static class NouvelleCotisation implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * These fields are copied one-to-one into the DTO by enregistrerCotisation, which adds
         * status, paid amount and currency itself.
         */
        private UUID membreId;
        private String typeCotisation;
        private String libelle;
        private String description;
        private BigDecimal montantDu;
        private LocalDate dateEcheance;
        private String observations;

        // Getters & Setters
        public UUID getMembreId() {
            return membreId;
        }

        public void setMembreId(UUID membreId) {
            this.membreId = membreId;
        }

        public String getTypeCotisation() {
            return typeCotisation;
        }

        public void setTypeCotisation(String typeCotisation) {
            this.typeCotisation = typeCotisation;
        }

        public String getLibelle() {
            return libelle;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public BigDecimal getMontantDu() {
            return montantDu;
        }

        public void setMontantDu(BigDecimal montantDu) {
            this.montantDu = montantDu;
        }

        public LocalDate getDateEcheance() {
            return dateEcheance;
        }

        public void setDateEcheance(LocalDate dateEcheance) {
            this.dateEcheance = dateEcheance;
        }

        public String getObservations() {
            return observations;
        }

        public void setObservations(String observations) {
            this.observations = observations;
        }
    }

    /**
     * Classe interne pour les filtres de recherche
     */
    public static class Filtres implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * appliquerFiltres applies nomMembre and club as local substring matches, sends statut and
         * typeCotisation to the backend search, and uses dateDebut and dateFin as inclusive
         * due-date bounds.
         */
        private String nomMembre;
        private String club;
        private String statut;
        private String typeCotisation;
        private String methodePaiement;
        private LocalDate dateDebut;
        private LocalDate dateFin;

        // Getters & Setters
        public String getNomMembre() {
            return nomMembre;
        }

        public void setNomMembre(String nomMembre) {
            this.nomMembre = nomMembre;
        }

        public String getClub() {
            return club;
        }

        public void setClub(String club) {
            this.club = club;
        }

        public String getStatut() {
            return statut;
        }

        public void setStatut(String statut) {
            this.statut = statut;
        }

        public String getTypeCotisation() {
            return typeCotisation;
        }

        public void setTypeCotisation(String typeCotisation) {
            this.typeCotisation = typeCotisation;
        }

        public String getMethodePaiement() {
            return methodePaiement;
        }

        public void setMethodePaiement(String methodePaiement) {
            this.methodePaiement = methodePaiement;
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

    /**
     * Classe interne pour les statistiques financières
     */
    public static class StatistiquesFinancieres implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Amounts are BigDecimal; the rate is a double as received, and the overdue count an int
         * narrowed from the backend long.
         */
        private BigDecimal totalCollecte;
        private BigDecimal objectifAnnuel;
        private double tauxRecouvrement;
        private int cotisationsEnRetard;
        private BigDecimal montantRetard;
        private BigDecimal moyenneMensuelle;

        // Getters & Setters
        public BigDecimal getTotalCollecte() {
            return totalCollecte;
        }

        public void setTotalCollecte(BigDecimal totalCollecte) {
            this.totalCollecte = totalCollecte;
        }

        public BigDecimal getObjectifAnnuel() {
            return objectifAnnuel;
        }

        public void setObjectifAnnuel(BigDecimal objectifAnnuel) {
            this.objectifAnnuel = objectifAnnuel;
        }

        public double getTauxRecouvrement() {
            return tauxRecouvrement;
        }

        public void setTauxRecouvrement(double tauxRecouvrement) {
            this.tauxRecouvrement = tauxRecouvrement;
        }

        public int getCotisationsEnRetard() {
            return cotisationsEnRetard;
        }

        public void setCotisationsEnRetard(int cotisationsEnRetard) {
            this.cotisationsEnRetard = cotisationsEnRetard;
        }

        public BigDecimal getMontantRetard() {
            return montantRetard;
        }

        public void setMontantRetard(BigDecimal montantRetard) {
            this.montantRetard = montantRetard;
        }

        public BigDecimal getMoyenneMensuelle() {
            return moyenneMensuelle;
        }

        public void setMoyenneMensuelle(BigDecimal moyenneMensuelle) {
            this.moyenneMensuelle = moyenneMensuelle;
        }

        /**
         * Each formatted getter uses the same pattern as formatMontant: null gives "0 FCFA", and
         * otherwise the value is grouped and rounded to a whole number.
         */
        public String getTotalCollecteFormatte() {
            if (totalCollecte == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", totalCollecte.doubleValue());
        }

        public String getObjectifAnnuelFormatte() {
            if (objectifAnnuel == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", objectifAnnuel.doubleValue());
        }

        public String getMontantRetardFormatte() {
            if (montantRetard == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", montantRetard.doubleValue());
        }

        public String getMoyenneMensuelleFormattee() {
            if (moyenneMensuelle == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", moyenneMensuelle.doubleValue());
        }

        /**
         * Truncates rather than rounds: 87.9 gives 87.
         */
        public int getTauxRecouvrementInt() {
            return (int) tauxRecouvrement;
        }
    }

    /**
     * Classe interne pour l'évolution des paiements par mois
     */
    public static class EvolutionPaiement implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * mois holds the short label, and hauteur the bar height of one unit per 50000 set by
         * chargerEvolutionPaiements.
         */
        private String mois;
        private BigDecimal montant;
        private int hauteur;

        // Getters & Setters
        public String getMois() {
            return mois;
        }

        public void setMois(String mois) {
            this.mois = mois;
        }

        public BigDecimal getMontant() {
            return montant;
        }

        public void setMontant(BigDecimal montant) {
            this.montant = montant;
        }

        public int getHauteur() {
            return hauteur;
        }

        public void setHauteur(int hauteur) {
            this.hauteur = hauteur;
        }

        /**
         * Shown in millions with one decimal, rounded HALF_UP before formatting: 1250000 gives
         * 1.3M and 40000 gives 0.0M. Null gives "0" with no suffix, and the decimal sign follows
         * the default locale.
         */
        public String getMontantFormatte() {
            if (montant == null)
                return "0";
            return String.format("%.1fM",
                    montant.divide(new BigDecimal("1000000"), 1, RoundingMode.HALF_UP).doubleValue());
        }
    }

    /**
     * Classe interne pour la répartition par méthode de paiement
     */
    public static class RepartitionMethode implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * methode holds the display label, not the raw code; the colour and icon are set from the
         * code.
         */
        private String methode;
        private double pourcentage;
        private BigDecimal montant;
        private String couleur;
        private String icon;

        // Getters & Setters
        public String getMethode() {
            return methode;
        }

        public void setMethode(String methode) {
            this.methode = methode;
        }

        public double getPourcentage() {
            return pourcentage;
        }

        public void setPourcentage(double pourcentage) {
            this.pourcentage = pourcentage;
        }

        public BigDecimal getMontant() {
            return montant;
        }

        public void setMontant(BigDecimal montant) {
            this.montant = montant;
        }

        public String getCouleur() {
            return couleur;
        }

        public void setCouleur(String couleur) {
            this.couleur = couleur;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getMontantFormatte() {
            if (montant == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", montant.doubleValue());
        }

        /**
         * Truncates: 33.33 gives 33.
         */
        public int getPourcentageInt() {
            return (int) pourcentage;
        }

        /**
         * Twice the share, truncated: 33.33 gives 66, and a single method at 100 gives 200.
         */
        public int getLargeur() {
            return (int) (pourcentage * 2); // Échelle pour l'affichage
        }
    }

    /**
     * Classe interne pour les rappels de cotisations
     */
    public static class RappelCotisation implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * priorite holds HAUTE, MOYENNE or FAIBLE as set by determinerPriorite.
         */
        private String nomMembre;
        private String club;
        private BigDecimal montantDu;
        private int joursRetard;
        private String priorite;

        // Getters & Setters
        public String getNomMembre() {
            return nomMembre;
        }

        public void setNomMembre(String nomMembre) {
            this.nomMembre = nomMembre;
        }

        public String getClub() {
            return club;
        }

        public void setClub(String club) {
            this.club = club;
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

        public String getPriorite() {
            return priorite;
        }

        public void setPriorite(String priorite) {
            this.priorite = priorite;
        }

        public String getMontantDuFormatte() {
            if (montantDu == null)
                return "0 FCFA";
            return String.format("%,.0f FCFA", montantDu.doubleValue());
        }

        /**
         * Maps the priority to a display severity name; null and unknown values fall back to
         * secondary.
         */
        public String getPrioriteSeverity() {
            if (priorite == null)
                return "secondary";
            return switch (priorite) {
                case "HAUTE" -> "danger";
                case "MOYENNE" -> "warning";
                case "FAIBLE" -> "info";
                default -> "secondary";
            };
        }
    }
}
