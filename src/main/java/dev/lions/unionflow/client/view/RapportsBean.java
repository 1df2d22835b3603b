/*
 * Session-scoped JSF backing bean that builds a reports dashboard from REST clients and keeps a
 * per-session history of requested reports. Every load goes through chargerDonnees. It maps the
 * selected period, fetches raw KPI values and their evolutions from the analytics client, then
 * derives global indicators, member and revenue breakdowns and objectives by re-reading members,
 * events and cotisations from the other clients, and last turns the raw KPIs into view rows. Each
 * derivation step catches its own failures, so one failing service leaves the other sections
 * filled. The report actions (generation, selection for the details page, download) work on the
 * in-memory history and call no service.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AnalyticsService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.EvenementService;
import dev.lions.unionflow.client.service.MembreService;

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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean CDI pour la gestion du module Rapports et Analyses
 * Consomme l'API REST AnalyticsService pour le dashboard
 */
@Named("rapportsBean")
@SessionScoped
public class RapportsBean implements Serializable {

    /**
     * The bean is session scoped, so the container may serialize it with the session; this fixes
     * the stream version of that form.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(RapportsBean.class.getName());
    /**
     * Shared with the static nested HistoriqueRapport, which formats its generation date as
     * day/month/four-digit year.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Navigation outcome returned by voirRapport, with a redirect flag appended there.
     */
    private static final String OUTCOME_RAPPORT_DETAILS = "rapportDetailsPage";

    /**
     * The four clients are MicroProfile REST client proxies injected by the container. All remote
     * reads in this bean go through them.
     */
    @Inject @RestClient
    private AnalyticsService analyticsService;

    @Inject @RestClient
    private MembreService membreService;

    @Inject @RestClient
    private CotisationService cotisationService;

    @Inject @RestClient
    private EvenementService evenementService;

    // Propriétés
    private String organisationId;
    /**
     * Holds a view-side period key such as "7_JOURS". mapperPeriode turns it into the value sent
     * to the analytics API.
     */
    private String periodeRapide;
    /**
     * The date range and groupeComparaison are stored and exposed to the view, but the loading
     * path reads only periodeRapide and organisationId.
     */
    private LocalDate dateDebut;
    private LocalDate dateFin;
    private String groupeComparaison;

    // Données (formatées pour la vue)
    private IndicateursGlobaux indicateurs;
    private List<EvolutionMensuelle> evolutionMensuelle;
    private List<Objectif> objectifs;
    private List<RepartitionMembres> repartitionMembres;
    private List<SourceRevenus> sourceRevenus;
    private List<TopEntite> topEntites;
    private List<KPI> kpis;
    private List<Alerte> alertes;
    /**
     * This is the only list that survives reloads. genererRapport inserts the newest entry first.
     */
    private List<HistoriqueRapport> historiqueRapports;

    // Nouveau rapport
    private NouveauRapport nouveauRapport;

    // Rapport sélectionné
    private HistoriqueRapport rapportSelectionne;

    // Données brutes de l'API
    private Map<String, Object> kpisBruts;
    /**
     * Maps metric type names to growth values. calculerCroissance reads it, so it must be loaded
     * before the indicators and KPI rows are computed.
     */
    private Map<String, Object> evolutionsBrutes;

    /**
     * Initialisation
     */
    @PostConstruct
    public void init() {
        // The order matters. chargerDonnees switches on periodeRapide, so the periods must be set
        // first; otherwise mapperPeriode gets null, throws NullPointerException, and the load
        // falls back to empty data with an error message.
        initializePeriodes();
        initializeNouveauRapport();
        chargerDonnees();
    }

    /**
     * Initialiser les périodes par défaut
     */
    private void initializePeriodes() {
        // "TRENTE_DERNIERS_JOURS" is not one of mapperPeriode's view keys, so it reaches the
        // default branch, which returns the same API value; the first load therefore asks for 30
        // days.
        periodeRapide = "TRENTE_DERNIERS_JOURS"; // Par défaut : 30 derniers jours
        dateDebut = LocalDate.now().minusDays(30);
        dateFin = LocalDate.now();
        groupeComparaison = "PERIODE_PRECEDENTE";
    }

    /**
     * Charger toutes les données depuis l'API REST
     */
    public void chargerDonnees() {
        try {
            // The analytics calls and calculerCroissance depend on this mapped value. A null
            // periodeRapide makes the switch throw here, and control goes straight to the catch
            // below.
            String periode = mapperPeriode(periodeRapide);

            // 1. Charger les KPIs
            kpisBruts = analyticsService.obtenirTousLesKPI(periode, organisationId);

            // 2. Charger les évolutions
            evolutionsBrutes = analyticsService.obtenirEvolutionsKPI(periode, organisationId);

            // 3. Calculer les indicateurs globaux
            calculerIndicateurs();

            // 4. Calculer la répartition des membres
            calculerRepartitions();

            // 5. Calculer les objectifs
            calculerObjectifs();

            // 6. Réinitialiser les données additionnelles
            evolutionMensuelle = new ArrayList<>();
            // These lists are rebuilt empty on every load; the history of generated reports,
            // which no service returns, is kept.
            topEntites = new ArrayList<>();
            kpis = new ArrayList<>();
            alertes = new ArrayList<>();
            // On the first load the field is still null, so the list is created here. Both this
            // path and the fallback path guarantee it is non-null before genererRapport can add to
            // it.
            historiqueRapports = historiqueRapports != null ? historiqueRapports : new ArrayList<>();

            // Convertir les KPIs bruts en format de la vue
            convertirKPIsEnListe();

        } catch (Exception e) {
            // Only exceptions that escape the sub-steps land here, such as failures of the two
            // analytics calls. The sub-steps catch their own errors. Everything but the report
            // history is then replaced with empty lists and zeroed indicators, so the view never
            // reads a null list.
            LOGGER.severe("Erreur lors du chargement des données: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de charger les données. Veuillez réessayer.");
            // Sections already computed are discarded as well. For example, a null KPI value
            // throws in convertirKPIsEnListe after the indicators, breakdowns and objectives were
            // set, and those are emptied too.
            initialiserDonneesVides();
        }
    }

    /**
     * Mapper les périodes de la vue vers l'API
     */
    private String mapperPeriode(String periodeRapide) {
        // A switch on a String throws NullPointerException for a null argument before any case is
        // tested. Unknown keys, including "PERSONNALISEE", fall to 30 days. Example: "3_MOIS" is
        // sent as "TROIS_DERNIERS_MOIS".
        return switch (periodeRapide) {
            case "30_JOURS" -> "TRENTE_DERNIERS_JOURS";
            case "7_JOURS" -> "SEPT_DERNIERS_JOURS";
            case "3_MOIS" -> "TROIS_DERNIERS_MOIS";
            case "6_MOIS" -> "SIX_DERNIERS_MOIS";
            case "ANNEE_COURANTE" -> "CETTE_ANNEE";
            default -> "TRENTE_DERNIERS_JOURS";
        };
    }

    /**
     * Calculer les indicateurs globaux depuis les KPIs
     */
    private void calculerIndicateurs() {
        // A fresh object on every call, so no figure from a previous load can leak into this one.
        indicateurs = new IndicateursGlobaux();

        // All three remote reads happen before any setter runs. A failure in any of them therefore
        // skips every setter, and the catch zeroes the whole object. For the events count, a
        // response without a "total" entry casts null and throws on intValue.
        try {
            // Charger les données réelles depuis les services
            
            // Membres
            int totalMembres = membreService.listerTous().size();
            
            // Événements
            int totalEvenements = ((Number) evenementService.listerTous(0, 1000, "dateCreation", "desc").get("total")).intValue();
            
            // Cotisations (revenus)
            BigDecimal totalRevenus = listerToutesLesCotisations().stream()
                    .filter(c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
                    .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // The member count is the size of the full list, whatever each member's status. Its
            // growth figure, however, is read from the NOMBRE_MEMBRES_ACTIFS evolution.
            indicateurs.setTotalMembres(totalMembres);
            // The growth value is used as the API returns it, with no scaling. A missing evolution
            // gives 0.0.
            indicateurs.setCroissanceMembres(calculerCroissance("NOMBRE_MEMBRES_ACTIFS"));

            // Only PAYEE and PARTIELLEMENT_PAYEE cotisations count, and a null paid amount counts
            // as zero. Example: 400,000 paid plus 700,000 partially paid plus 900,000 in another
            // status sums to 1,100,000, shown as "1.1M FCFA".
            indicateurs.setRevenus(formatMontantCourt(totalRevenus) + " FCFA");
            indicateurs.setCroissanceRevenus(calculerCroissance("TOTAL_COTISATIONS_COLLECTEES"));

            indicateurs.setTotalEvenements(totalEvenements);
            indicateurs.setCroissanceEvenements(calculerCroissance("NOMBRE_EVENEMENTS_ORGANISES"));

            // Aides : non calculées, toujours à zéro
            indicateurs.setTotalAides(formatMontantCourt(BigDecimal.ZERO) + " FCFA");
            // The aid total set just above goes through formatMontantCourt, so it reads "0K FCFA",
            // while initialiserIndicateursVides writes "0 FCFA" for the same zero.
            indicateurs.setCroissanceAides(0.0);

        } catch (Exception e) {
            // The indicators are all-or-nothing. Every field is reset, including any already set
            // before the failure, so the view never shows a partial mix of live and stale figures.
            LOGGER.severe("Erreur lors du calcul des indicateurs: " + e.getMessage());
            // En cas d'erreur, initialiser avec des valeurs vides plutôt que de crasher
            initialiserIndicateursVides();
        }
    }

    /**
     * Toutes les cotisations, lues page après page : une seule page de 1000 ne compte pas les suivantes
     */
    private List<CotisationDTO> listerToutesLesCotisations() {
        // Used by all three derivation steps, and each one calls it again, so every load reads the
        // full cotisation list three times.
        List<CotisationDTO> toutes = new ArrayList<>();
        List<CotisationDTO> page;
        int numero = 0;
        do {
            // The post-increment requests page 0 first. The loop stops at the first page shorter
            // than 1000. Example: 2,500 records take pages 0, 1 and 2 (1000, 1000, 500). With
            // exactly 2,000, a third request returns an empty page, which ends the loop.
            page = cotisationService.listerToutes(numero++, 1000);
            toutes.addAll(page);
        } while (page.size() == 1000);
        return toutes;
    }

    /**
     * Calculer la croissance pour une métrique donnée
     */
    private double calculerCroissance(String typeMetrique) {
        // Any of these gives 0.0: a null map, a missing key, or a value that is not numeric. A
        // BigDecimal is also a Number, so both branches end in the same double conversion.
        if (evolutionsBrutes != null && evolutionsBrutes.containsKey(typeMetrique)) {
            Object evolution = evolutionsBrutes.get(typeMetrique);
            if (evolution instanceof BigDecimal) {
                return ((BigDecimal) evolution).doubleValue();
            } else if (evolution instanceof Number) {
                return ((Number) evolution).doubleValue();
            }
        }
        return 0.0;
    }

    /**
     * Calculer les répartitions (membres, revenus)
     */
    private void calculerRepartitions() {
        // Répartition des membres (actifs vs inactifs)
        repartitionMembres = new ArrayList<>();
        
        // Members and revenue sources sit in separate try blocks, so a failing member read still
        // lets the revenue breakdown be built.
        try {
            List<MembreDTO> membres = membreService.listerTous();
            // Statuses other than ACTIF and INACTIF fall into neither count. Example: 10 members
            // with 6 ACTIF, 3 INACTIF and 1 other give 60.0 and 30.0, which sum to less than 100.
            long actifs = membres.stream().filter(m -> "ACTIF".equals(m.getStatut())).count();
            long inactifs = membres.stream().filter(m -> "INACTIF".equals(m.getStatut())).count();
            long total = membres.size();

            // With no members the list stays empty. Without this guard the double division 0/0
            // would give NaN percentages, not an exception.
            if (total > 0) {
                RepartitionMembres actifsRep = new RepartitionMembres();
                actifsRep.setLibelle("Membres Actifs");
                actifsRep.setNombre((int) actifs);
                // The cast applies to actifs before the division, so the division is done in
                // floating point. Example: 6 / 10 * 100.0 gives 60.0 rather than the 0 that
                // integer division would give.
                actifsRep.setPourcentage((double) actifs / total * 100.0);
                actifsRep.setCouleur("green-500");
                repartitionMembres.add(actifsRep);

                RepartitionMembres inactifsRep = new RepartitionMembres();
                inactifsRep.setLibelle("Membres Inactifs");
                inactifsRep.setNombre((int) inactifs);
                inactifsRep.setPourcentage((double) inactifs / total * 100.0);
                inactifsRep.setCouleur("orange-500");
                repartitionMembres.add(inactifsRep);
            }
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du calcul de la répartition des membres: " + e.getMessage());
        }

        // Répartition des revenus (cotisations uniquement)
        sourceRevenus = new ArrayList<>();
        
        // This step computes the same paid-cotisation total as calculerIndicateurs, by the same
        // filter, from a fresh read.
        try {
            // Total des revenus issus des cotisations payées
            BigDecimal totalRevenus = listerToutesLesCotisations().stream()
                    .filter(c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
                    .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // A zero total yields an empty list rather than a 0% slice.
            if (totalRevenus.compareTo(BigDecimal.ZERO) > 0) {
                SourceRevenus cotisations = new SourceRevenus();
                cotisations.setLibelle("Cotisations");
                cotisations.setMontant(formatMontantCourt(totalRevenus));
                // Cotisations are the only source added, so their share is fixed at 100.
                cotisations.setPourcentage(100.0);
                cotisations.setCouleur("blue-500");
                cotisations.setIcon("pi-users");
                sourceRevenus.add(cotisations);
            }
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du calcul des sources de revenus: " + e.getMessage());
        }
    }

    /**
     * Calculer les objectifs à partir des métriques réelles
     */
    private void calculerObjectifs() {
        // All adds come after the three remote reads. A failed read therefore leaves this list
        // empty, never partly filled.
        objectifs = new ArrayList<>();
        
        try {
            // Charger les données réelles pour calculer les objectifs
            int totalMembres = membreService.listerTous().size();
            // The events count comes from a separate request and the same "total" entry as in
            // calculerIndicateurs, so a missing entry fails here too.
            int totalEvenements = ((Number) evenementService.listerTous(0, 1000, "dateCreation", "desc").get("total")).intValue();
            BigDecimal totalRevenus = listerToutesLesCotisations().stream()
                    .filter(c -> "PAYEE".equals(c.getStatut()) || "PARTIELLEMENT_PAYEE".equals(c.getStatut()))
                    .map(c -> c.getMontantPaye() != null ? c.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Objectif Membres (cible = total * 1.2)
            Objectif obj1 = new Objectif();
            obj1.setLibelle("Nouveaux Membres");
            obj1.setRealise(String.valueOf(totalMembres));
            // The target is the count times 1.2, truncated toward zero. Examples: 10 gives 12, 4
            // gives 4 and 1 gives 1. For small counts the ratio can reach 100.
            int cibleMembres = (int) (totalMembres * 1.2);
            obj1.setCible(String.valueOf(cibleMembres));
            // Zero members give 0 directly. For any positive count the truncated target is at
            // least 1, and the division is done in double anyway. Example: 10 / 12 * 100 = 83.33,
            // stored as 83.
            obj1.setPourcentage(totalMembres > 0 ? (int) ((double) totalMembres / cibleMembres * 100) : 0);
            objectifs.add(obj1);

            // Objectif Revenus (cible = revenus * 1.2)
            Objectif obj2 = new Objectif();
            obj2.setLibelle("Revenus Cotisations");
            obj2.setRealise(formatMontantCourt(totalRevenus));
            // The BigDecimal multiply is exact, so no rounding happens before the target is
            // formatted.
            BigDecimal cibleRevenus = totalRevenus.multiply(new BigDecimal("1.2"));
            obj2.setCible(formatMontantCourt(cibleRevenus));
            // The ternary evaluates divide only when revenue is positive, so cibleRevenus is
            // non-zero and no ArithmeticException can occur. The ratio is always 1/1.2 rounded
            // HALF_UP to two places, 0.83, which is then scaled by 100 and truncated. The amount
            // itself never changes the percentage.
            obj2.setPourcentage(totalRevenus.compareTo(BigDecimal.ZERO) > 0 
                    ? (int) (totalRevenus.divide(cibleRevenus, 2, RoundingMode.HALF_UP).doubleValue() * 100) 
                    : 0);
            objectifs.add(obj2);

            // Objectif Événements (cible = événements * 1.2)
            Objectif obj3 = new Objectif();
            obj3.setLibelle("Événements Organisés");
            obj3.setRealise(String.valueOf(totalEvenements));
            int cibleEvenements = (int) (totalEvenements * 1.2);
            obj3.setCible(String.valueOf(cibleEvenements));
            // Same rule as for members. Example: 5 events give a target of 6 and (int) 83.33 = 83.
            obj3.setPourcentage(totalEvenements > 0 ? (int) ((double) totalEvenements / cibleEvenements * 100) : 0);
            objectifs.add(obj3);

        } catch (Exception e) {
            LOGGER.severe("Erreur lors du calcul des objectifs: " + e.getMessage());
        }
    }

    /**
     * Convertir les KPIs bruts en liste pour la vue
     */
    private void convertirKPIsEnListe() {
        // The list is rebuilt from scratch so rows never accumulate across loads.
        kpis = new ArrayList<>();
        
        if (kpisBruts != null) {
            // Row order follows the iteration order of whatever map the analytics client returned.
            kpisBruts.forEach((type, valeur) -> {
                KPI kpi = new KPI();
                kpi.setLibelle(getLibelleMetrique(type));
                // toPlainString keeps a BigDecimal out of exponent notation, so 1E+6 shows as
                // "1000000". A null value throws NullPointerException here, which reaches the
                // catch in chargerDonnees.
                kpi.setValeur(valeur instanceof BigDecimal ? ((BigDecimal) valeur).toPlainString() : valeur.toString());
                kpi.setProgression(0);
                kpi.setVariation(calculerCroissance(type));
                // The tendency follows the sign of the growth. A missing evolution gives 0.0 and
                // so "STABLE". Progression is always left at 0.
                kpi.setTendance(kpi.getVariation() > 0 ? "HAUSSE" : kpi.getVariation() < 0 ? "BAISSE" : "STABLE");
                kpi.setIcon(getIconeMetrique(type));
                kpi.setCouleur(getCouleurMetrique(type));
                kpis.add(kpi);
            });
        }
    }

    /**
     * Obtenir le libellé d'une métrique
     */
    private String getLibelleMetrique(String type) {
        // The three metric lookups share the same keys. An unknown type shows its raw name as the
        // label.
        return switch (type) {
            case "NOMBRE_MEMBRES_ACTIFS" -> "Membres Actifs";
            case "TOTAL_COTISATIONS_COLLECTEES" -> "Cotisations Collectées";
            case "NOMBRE_EVENEMENTS_ORGANISES" -> "Événements Organisés";
            default -> type;
        };
    }

    /**
     * Obtenir l'icône d'une métrique
     */
    private String getIconeMetrique(String type) {
        // Unknown metric types get a generic chart icon.
        return switch (type) {
            case "NOMBRE_MEMBRES_ACTIFS" -> "pi-users";
            case "TOTAL_COTISATIONS_COLLECTEES" -> "pi-dollar";
            case "NOMBRE_EVENEMENTS_ORGANISES" -> "pi-calendar";
            default -> "pi-chart-bar";
        };
    }

    /**
     * Obtenir la couleur d'une métrique
     */
    private String getCouleurMetrique(String type) {
        // Unknown metric types get gray.
        return switch (type) {
            case "NOMBRE_MEMBRES_ACTIFS" -> "blue-500";
            case "TOTAL_COTISATIONS_COLLECTEES" -> "green-500";
            case "NOMBRE_EVENEMENTS_ORGANISES" -> "orange-500";
            default -> "gray-500";
        };
    }

    /**
     * Formater un montant en format court (6.5M, etc.)
     */
    private String formatMontantCourt(BigDecimal montant) {
        // A null amount returns "0" with no unit suffix, unlike zero, which returns "0K".
        if (montant == null) return "0";
        
        // The amount is converted to double, so very large or very precise amounts are
        // approximated before display.
        double millions = montant.doubleValue() / 1_000_000.0;
        if (millions >= 1.0) {
            // String.format uses the JVM default locale, so the decimal mark may be a comma.
            // Example: 6,500,000 becomes "6.5M", or "6,5M" under a French locale.
            return String.format("%.1fM", millions);
        } else {
            // Everything below a million, including zero and negatives, is shown in thousands with
            // no decimals. Examples: 450,000 gives "450K", 1,499 gives "1K" and 0 gives "0K".
            return String.format("%.0fK", montant.doubleValue() / 1_000.0);
        }
    }

    /**
     * Initialiser les données vides
     */
    private void initialiserDonneesVides() {
        // The object must be created first because initialiserIndicateursVides writes into the
        // existing field and would throw on null.
        indicateurs = new IndicateursGlobaux();
        initialiserIndicateursVides();
        evolutionMensuelle = new ArrayList<>();
        objectifs = new ArrayList<>();
        repartitionMembres = new ArrayList<>();
        sourceRevenus = new ArrayList<>();
        topEntites = new ArrayList<>();
        kpis = new ArrayList<>();
        alertes = new ArrayList<>();
        historiqueRapports = historiqueRapports != null ? historiqueRapports : new ArrayList<>();
    }

    /**
     * The precondition is a non-null indicateurs. Both callers create or hold a fresh instance
     * before calling this.
     */
    private void initialiserIndicateursVides() {
        indicateurs.setTotalMembres(0);
        indicateurs.setCroissanceMembres(0.0);
        indicateurs.setRevenus("0 FCFA");
        indicateurs.setCroissanceRevenus(0.0);
        indicateurs.setTotalEvenements(0);
        indicateurs.setCroissanceEvenements(0.0);
        indicateurs.setTotalAides("0 FCFA");
        indicateurs.setCroissanceAides(0.0);
    }

    // Actions
    public void actualiser() {
        // chargerDonnees reports its own failures and does not throw, so the success message below
        // is queued after every call.
        chargerDonnees();
        ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Données actualisées avec succès.");
    }

    /**
     * Only an in-memory history entry is recorded here. The entry starts as "EN_COURS", and
     * nothing in this class later changes its status.
     */
    public void genererRapport() {
        LOGGER.info("Génération du rapport " + nouveauRapport.getType() + " en format " + nouveauRapport.getFormat());

        HistoriqueRapport nouveauHistorique = new HistoriqueRapport();
        nouveauHistorique.setId(UUID.randomUUID());
        nouveauHistorique.setType(nouveauRapport.getType());
        // The type is not preset by initializeNouveauRapport. If the form submits none, this
        // String switch throws NullPointerException and no entry is added.
        nouveauHistorique.setTypeLibelle(getTypeLibelle(nouveauRapport.getType()));
        nouveauHistorique.setTypeIcon(getTypeIcon(nouveauRapport.getType()));
        nouveauHistorique.setTypeCouleur(getTypeCouleur(nouveauRapport.getType()));
        nouveauHistorique.setDateGeneration(LocalDate.now());
        // The period defaults to "30_JOURS", which is described as "30 derniers jours". Unknown
        // keys are stored as given.
        nouveauHistorique.setPeriodeCouverte(getPeriodeDescription(nouveauRapport.getPeriode()));
        nouveauHistorique.setGenerePar("Utilisateur Actuel");
        nouveauHistorique.setStatut("EN_COURS");

        // Inserting at index 0 keeps the history newest first. It relies on chargerDonnees having
        // made the list non-null.
        historiqueRapports.add(0, nouveauHistorique);
        // The form is reset only after the entry is stored, so the values above are read from the
        // submitted form.
        initializeNouveauRapport();

        ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Rapport en cours de génération.");
    }

    /**
     * Sets the form defaults. The type and comments stay null until the view fills them.
     */
    private void initializeNouveauRapport() {
        nouveauRapport = new NouveauRapport();
        nouveauRapport.setFormat("PDF");
        nouveauRapport.setPeriode("30_JOURS");
        nouveauRapport.setDetail("STANDARD");
    }

    /**
     * An unknown type is used as its own label.
     */
    private String getTypeLibelle(String type) {
        return switch (type) {
            case "FINANCIER" -> "Rapport Financier";
            case "MEMBRES" -> "Rapport Membres";
            case "ACTIVITES" -> "Rapport Activités";
            case "PERFORMANCE" -> "Rapport Performance";
            case "COMPLET" -> "Rapport Complet";
            default -> type;
        };
    }

    /**
     * "COMPLET" and any unknown type share the same file icon.
     */
    private String getTypeIcon(String type) {
        return switch (type) {
            case "FINANCIER" -> "pi-dollar";
            case "MEMBRES" -> "pi-users";
            case "ACTIVITES" -> "pi-calendar";
            case "PERFORMANCE" -> "pi-chart-bar";
            case "COMPLET" -> "pi-file";
            default -> "pi-file";
        };
    }

    /**
     * Unknown types get gray, the same as unknown metrics.
     */
    private String getTypeCouleur(String type) {
        return switch (type) {
            case "FINANCIER" -> "green-500";
            case "MEMBRES" -> "blue-500";
            case "ACTIVITES" -> "orange-500";
            case "PERFORMANCE" -> "purple-500";
            case "COMPLET" -> "indigo-500";
            default -> "gray-500";
        };
    }

    /**
     * "PERSONNALISEE" is described only here; mapperPeriode has no case for it.
     */
    private String getPeriodeDescription(String periode) {
        return switch (periode) {
            case "7_JOURS" -> "7 derniers jours";
            case "30_JOURS" -> "30 derniers jours";
            case "3_MOIS" -> "3 derniers mois";
            case "6_MOIS" -> "6 derniers mois";
            case "ANNEE_COURANTE" -> "Année en cours";
            case "PERSONNALISEE" -> "Période personnalisée";
            default -> periode;
        };
    }

    /**
     * The selection is kept in the session-scoped bean, so the details page can still read it
     * through getRapportSelectionne after the redirect, which starts a new request.
     */
    public String voirRapport(HistoriqueRapport rapport) {
        rapportSelectionne = rapport;
        // The faces-redirect flag makes JSF answer with a client redirect instead of a server-side
        // forward.
        return OUTCOME_RAPPORT_DETAILS + "?faces-redirect=true";
    }

    /**
     * Logs the report's label and queues an info message. No file content is produced in this
     * method.
     */
    public void telechargerRapport(HistoriqueRapport rapport) {
        LOGGER.info("Téléchargement du rapport: " + rapport.getTypeLibelle());
        ajouterMessage(FacesMessage.SEVERITY_INFO, "Téléchargement", "Le téléchargement du rapport va commencer.");
    }

    /**
     * Logs and queues an info message. No data is read or written here.
     */
    public void exporterDonnees() {
        LOGGER.info("Export des données statistiques");
        ajouterMessage(FacesMessage.SEVERITY_INFO, "Export", "L'export des données va commencer.");
    }

    /**
     * A null client id makes the message global rather than tied to a component. It needs a
     * current FacesContext, which exists only within a faces request.
     */
    private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(severity, summary, detail));
    }

    // Getters et Setters
    public String getPeriodeRapide() { return periodeRapide; }
    /**
     * Every change of period from the view triggers a full reload with all its remote reads. The
     * date setters below do not reload.
     */
    public void setPeriodeRapide(String periodeRapide) {
        this.periodeRapide = periodeRapide;
        chargerDonnees();
    }

    public LocalDate getDateDebut() { return dateDebut; }
    public void setDateDebut(LocalDate dateDebut) { this.dateDebut = dateDebut; }

    public LocalDate getDateFin() { return dateFin; }
    public void setDateFin(LocalDate dateFin) { this.dateFin = dateFin; }

    public String getGroupeComparaison() { return groupeComparaison; }
    public void setGroupeComparaison(String groupeComparaison) { this.groupeComparaison = groupeComparaison; }

    public IndicateursGlobaux getIndicateurs() { return indicateurs; }
    public void setIndicateurs(IndicateursGlobaux indicateurs) { this.indicateurs = indicateurs; }

    public List<EvolutionMensuelle> getEvolutionMensuelle() { return evolutionMensuelle; }
    public void setEvolutionMensuelle(List<EvolutionMensuelle> evolutionMensuelle) { this.evolutionMensuelle = evolutionMensuelle; }

    public List<Objectif> getObjectifs() { return objectifs; }
    public void setObjectifs(List<Objectif> objectifs) { this.objectifs = objectifs; }

    public List<RepartitionMembres> getRepartitionMembres() { return repartitionMembres; }
    public void setRepartitionMembres(List<RepartitionMembres> repartitionMembres) { this.repartitionMembres = repartitionMembres; }

    public List<SourceRevenus> getSourceRevenus() { return sourceRevenus; }
    public void setSourceRevenus(List<SourceRevenus> sourceRevenus) { this.sourceRevenus = sourceRevenus; }

    public List<TopEntite> getTopEntites() { return topEntites; }
    public void setTopEntites(List<TopEntite> topEntites) { this.topEntites = topEntites; }

    public List<KPI> getKpis() { return kpis; }
    public void setKpis(List<KPI> kpis) { this.kpis = kpis; }

    public List<Alerte> getAlertes() { return alertes; }
    public void setAlertes(List<Alerte> alertes) { this.alertes = alertes; }

    public List<HistoriqueRapport> getHistoriqueRapports() { return historiqueRapports; }
    public void setHistoriqueRapports(List<HistoriqueRapport> historiqueRapports) { this.historiqueRapports = historiqueRapports; }

    public NouveauRapport getNouveauRapport() { return nouveauRapport; }
    public void setNouveauRapport(NouveauRapport nouveauRapport) { this.nouveauRapport = nouveauRapport; }

    public HistoriqueRapport getRapportSelectionne() { return rapportSelectionne; }
    public void setRapportSelectionne(HistoriqueRapport rapportSelectionne) { this.rapportSelectionne = rapportSelectionne; }

    // Classes internes pour l'affichage
    public static class IndicateursGlobaux {
        /**
         * The totals are raw counts, revenue and aids are preformatted strings with the currency
         * suffix, and the growth figures are the raw evolution values.
         */
        private int totalMembres;
        private double croissanceMembres;
        private String revenus;
        private double croissanceRevenus;
        private int totalEvenements;
        private double croissanceEvenements;
        private String totalAides;
        private double croissanceAides;

        public int getTotalMembres() { return totalMembres; }
        public void setTotalMembres(int totalMembres) { this.totalMembres = totalMembres; }
        public double getCroissanceMembres() { return croissanceMembres; }
        public void setCroissanceMembres(double croissanceMembres) { this.croissanceMembres = croissanceMembres; }
        public String getRevenus() { return revenus; }
        public void setRevenus(String revenus) { this.revenus = revenus; }
        public double getCroissanceRevenus() { return croissanceRevenus; }
        public void setCroissanceRevenus(double croissanceRevenus) { this.croissanceRevenus = croissanceRevenus; }
        public int getTotalEvenements() { return totalEvenements; }
        public void setTotalEvenements(int totalEvenements) { this.totalEvenements = totalEvenements; }
        public double getCroissanceEvenements() { return croissanceEvenements; }
        public void setCroissanceEvenements(double croissanceEvenements) { this.croissanceEvenements = croissanceEvenements; }
        public String getTotalAides() { return totalAides; }
        public void setTotalAides(String totalAides) { this.totalAides = totalAides; }
        public double getCroissanceAides() { return croissanceAides; }
        public void setCroissanceAides(double croissanceAides) { this.croissanceAides = croissanceAides; }
    }

    /**
     * The shape of a monthly bar, with integer bar heights. Each load resets its list to empty.
     */
    public static class EvolutionMensuelle {
        private String libelle;
        private int membres;
        private double revenus;
        private int hauteurMembres;
        private int hauteurRevenus;

        public String getLibelle() { return libelle; }
        public void setLibelle(String libelle) { this.libelle = libelle; }
        public int getMembres() { return membres; }
        public void setMembres(int membres) { this.membres = membres; }
        public double getRevenus() { return revenus; }
        public void setRevenus(double revenus) { this.revenus = revenus; }
        public int getHauteurMembres() { return hauteurMembres; }
        public void setHauteurMembres(int hauteurMembres) { this.hauteurMembres = hauteurMembres; }
        public int getHauteurRevenus() { return hauteurRevenus; }
        public void setHauteurRevenus(int hauteurRevenus) { this.hauteurRevenus = hauteurRevenus; }
    }

    /**
     * The achieved and target values are preformatted strings; the percentage is the truncated
     * integer ratio computed in calculerObjectifs.
     */
    public static class Objectif {
        private String libelle;
        private String realise;
        private String cible;
        private int pourcentage;

        public String getLibelle() { return libelle; }
        public void setLibelle(String libelle) { this.libelle = libelle; }
        public String getRealise() { return realise; }
        public void setRealise(String realise) { this.realise = realise; }
        public String getCible() { return cible; }
        public void setCible(String cible) { this.cible = cible; }
        public int getPourcentage() { return pourcentage; }
        public void setPourcentage(int pourcentage) { this.pourcentage = pourcentage; }
    }

    /**
     * One slice of the member status breakdown. The percentage is a double out of 100.
     */
    public static class RepartitionMembres {
        private String libelle;
        private int nombre;
        private double pourcentage;
        private String couleur;

        public String getLibelle() { return libelle; }
        public void setLibelle(String libelle) { this.libelle = libelle; }
        public int getNombre() { return nombre; }
        public void setNombre(int nombre) { this.nombre = nombre; }
        public double getPourcentage() { return pourcentage; }
        public void setPourcentage(double pourcentage) { this.pourcentage = pourcentage; }
        public String getCouleur() { return couleur; }
        public void setCouleur(String couleur) { this.couleur = couleur; }
    }

    /**
     * One revenue source. The amount is preformatted by formatMontantCourt.
     */
    public static class SourceRevenus {
        private String libelle;
        private String montant;
        private double pourcentage;
        private String couleur;
        private String icon;

        public String getLibelle() { return libelle; }
        public void setLibelle(String libelle) { this.libelle = libelle; }
        public String getMontant() { return montant; }
        public void setMontant(String montant) { this.montant = montant; }
        public double getPourcentage() { return pourcentage; }
        public void setPourcentage(double pourcentage) { this.pourcentage = pourcentage; }
        public String getCouleur() { return couleur; }
        public void setCouleur(String couleur) { this.couleur = couleur; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
    }

    /**
     * A ranked entity row. Its list is reset to empty on each load.
     */
    public static class TopEntite {
        private int rang;
        private String nom;
        private String typeIcon;
        private int score;
        private String tendance;

        public int getRang() { return rang; }
        public void setRang(int rang) { this.rang = rang; }
        public String getNom() { return nom; }
        public void setNom(String nom) { this.nom = nom; }
        public String getTypeIcon() { return typeIcon; }
        public void setTypeIcon(String typeIcon) { this.typeIcon = typeIcon; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public String getTendance() { return tendance; }
        public void setTendance(String tendance) { this.tendance = tendance; }
    }

    /**
     * Classe interne pour les KPIs (format vue)
     */
    public static class KPI {
        /**
         * Filled by convertirKPIsEnListe. The value is the raw value rendered as text, and the
         * tendency is "HAUSSE", "BAISSE" or "STABLE".
         */
        private String libelle;
        private String valeur;
        private int progression;
        private double variation;
        private String tendance;
        private String icon;
        private String couleur;

        public String getLibelle() { return libelle; }
        public void setLibelle(String libelle) { this.libelle = libelle; }
        public String getValeur() { return valeur; }
        public void setValeur(String valeur) { this.valeur = valeur; }
        public int getProgression() { return progression; }
        public void setProgression(int progression) { this.progression = progression; }
        public double getVariation() { return variation; }
        public void setVariation(double variation) { this.variation = variation; }
        public String getTendance() { return tendance; }
        public void setTendance(String tendance) { this.tendance = tendance; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getCouleur() { return couleur; }
        public void setCouleur(String couleur) { this.couleur = couleur; }
    }

    /**
     * An alert row. Its list is reset to empty on each load.
     */
    public static class Alerte {
        private String titre;
        private String description;
        private String priorite;
        private String severite;
        private String severiteCouleur;
        private String icon;
        private String dateDetection;

        public String getTitre() { return titre; }
        public void setTitre(String titre) { this.titre = titre; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getPriorite() { return priorite; }
        public void setPriorite(String priorite) { this.priorite = priorite; }
        public String getSeverite() { return severite; }
        public void setSeverite(String severite) { this.severite = severite; }
        public String getSeveriteCouleur() { return severiteCouleur; }
        public void setSeveriteCouleur(String severiteCouleur) { this.severiteCouleur = severiteCouleur; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getDateDetection() { return dateDetection; }
        public void setDateDetection(String dateDetection) { this.dateDetection = dateDetection; }
    }

    /**
     * One entry of the session's report history. The type-derived fields are computed once, at
     * creation, in genererRapport.
     */
    public static class HistoriqueRapport {
        private UUID id;
        private String type;
        private String typeLibelle;
        private String typeIcon;
        private String typeCouleur;
        private LocalDate dateGeneration;
        private String periodeCouverte;
        private String generePar;
        private String statut;

        public UUID getId() { return id; }
        public void setId(UUID id) { this.id = id; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getTypeLibelle() { return typeLibelle; }
        public void setTypeLibelle(String typeLibelle) { this.typeLibelle = typeLibelle; }
        public String getTypeIcon() { return typeIcon; }
        public void setTypeIcon(String typeIcon) { this.typeIcon = typeIcon; }
        public String getTypeCouleur() { return typeCouleur; }
        public void setTypeCouleur(String typeCouleur) { this.typeCouleur = typeCouleur; }
        public LocalDate getDateGeneration() { return dateGeneration; }
        public void setDateGeneration(LocalDate dateGeneration) { this.dateGeneration = dateGeneration; }
        public String getPeriodeCouverte() { return periodeCouverte; }
        public void setPeriodeCouverte(String periodeCouverte) { this.periodeCouverte = periodeCouverte; }
        public String getGenerePar() { return generePar; }
        public void setGenerePar(String generePar) { this.generePar = generePar; }
        public String getStatut() { return statut; }
        public void setStatut(String statut) { this.statut = statut; }

        /**
         * Returns an empty string rather than throwing when no date is set.
         */
        public String getDateGenerationFormatee() {
            if (dateGeneration == null) return "";
            return dateGeneration.format(DATE_FORMATTER);
        }

        /**
         * Maps a status to a view severity name. A null status throws NullPointerException in the
         * switch, and unknown statuses give "secondary".
         */
        public String getStatutSeverity() {
            return switch (statut) {
                case "GENERE" -> "success";
                case "EN_COURS" -> "warning";
                case "ERREUR" -> "danger";
                case "PLANIFIE" -> "info";
                default -> "secondary";
            };
        }
    }

    /**
     * Backs the new-report form. genererRapport reads it and initializeNouveauRapport replaces it.
     */
    public static class NouveauRapport {
        private String type;
        private String format;
        private String periode;
        private String detail;
        private String commentaires;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getFormat() { return format; }
        public void setFormat(String format) { this.format = format; }
        public String getPeriode() { return periode; }
        public void setPeriode(String periode) { this.periode = periode; }
        public String getDetail() { return detail; }
        public void setDetail(String detail) { this.detail = detail; }
        public String getCommentaires() { return commentaires; }
        public void setCommentaires(String commentaires) { this.commentaires = commentaires; }
    }
}
