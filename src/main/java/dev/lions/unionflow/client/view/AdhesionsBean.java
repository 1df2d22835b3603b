/*
 * Session-scoped JSF backing bean that lists membership requests (adhesions) fetched through REST
 * clients, narrows them with a filter form, shows statistics, and creates, approves, rejects or
 * records payment for a request. It holds one shared state: `toutesLesAdhesions` feeds both the
 * money totals in the statistics and the unfiltered path of the filter step. Start-up and every
 * action therefore rebuild state in a fixed order: reload adhesions, then statistics, then
 * filters. Remote failures are logged and replaced with empty lists or zeroed statistics, most of
 * them also surfacing as a FacesMessage, so the page can still render.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AdhesionDTO;
import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AdhesionService;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.model.SelectItem;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Backing bean for adhesions management - Connecté à l'API backend
 */
@Named("adhesionsBean")
@SessionScoped
public class AdhesionsBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(AdhesionsBean.class.getName());

    /**
     * REST client for the adhesion endpoints. Every load, filter-by-status and state change in
     * this bean goes through it.
     */
    @Inject
    @RestClient
    private AdhesionService adhesionService;

    @Inject
    @RestClient
    private MembreService membreService;

    @Inject
    @RestClient
    private AssociationService associationService;

    /**
     * Read only in `approuverAdhesion`, where its username is sent as the approver.
     */
    @Inject
    private UserSession userSession;

    // Listes de données pour les dropdowns
    private List<MembreDTO> listeMembres;
    /**
     * Filled once in `init`. Neither `actualiser` nor any action reloads this list or
     * `listeMembres`, so the dropdowns keep their start-up contents for the whole session.
     */
    private List<AssociationDTO> listeAssociations;

    // Listes de données
    private List<AdhesionDTO> toutesLesAdhesions;
    /**
     * The list the page shows. `appliquerFiltres` rebuilds it from scratch, and its catch leaves
     * an empty list rather than a stale one.
     */
    private List<AdhesionDTO> adhesionsFiltrees;
    /**
     * Created empty by `initializeFiltres`. `reinitialiserFiltres` replaces only `filtres`, so the
     * selection survives a filter reset.
     */
    private List<AdhesionDTO> adhesionsSelectionnees;

    // Objet adhésion sélectionnée
    private AdhesionDTO adhesionSelectionnee;
    /**
     * Form state for the create dialog. It is replaced with a blank instance only after a
     * successful create, so the user's input stays after a failed call.
     */
    private NouvelleAdhesion nouvelleAdhesion;

    // Filtres
    private FiltresAdhesion filtres;

    // Statistiques
    private StatistiquesAdhesion statistiques;

    /**
     * The order is required. `filtres` must exist before `appliquerFiltres` dereferences it.
     * `chargerAdhesions` must run before `chargerStatistiques`, because the money totals stream
     * over `toutesLesAdhesions`.
     */
    @PostConstruct
    public void init() {
        initializeFiltres();
        chargerMembresEtAssociations();
        chargerAdhesions();
        chargerStatistiques();
        initializeNouvelleAdhesion();
        appliquerFiltres();
    }

    /**
     * Charge les listes de membres et associations pour les dropdowns
     */
    private void chargerMembresEtAssociations() {
        // Initialize empty lists first to prevent NPE
        this.listeMembres = new ArrayList<>();
        // Both lists are set to empty first, so a failed call still leaves a usable list for the
        // select-item getters.
        this.listeAssociations = new ArrayList<>();

        // Each list loads in its own try, so a member-service failure does not stop the
        // organisation list from loading. Failures are only logged here, with no FacesMessage.
        try {
            // Charger les membres actifs
            this.listeMembres = membreService.listerActifs();
            LOGGER.info("Chargement de " + this.listeMembres.size() + " membres actifs");
        } catch (Exception e) {
            LOGGER.warning("Impossible de charger les membres: " + e.getMessage());
            // Keep empty list already initialized
        }

        try {
            // Charger les associations
            this.listeAssociations = associationService.listerToutes(0, 1000);
            LOGGER.info("Chargement de " + this.listeAssociations.size() + " associations actives");
        } catch (Exception e) {
            LOGGER.warning("Impossible de charger les associations: " + e.getMessage());
            // Keep empty list already initialized
        }
    }

    /**
     * Génère les SelectItems pour le dropdown des membres
     *
     * @return Liste des SelectItems pour les membres
     */
    public List<SelectItem> getMembresSelectItems() {
        List<SelectItem> items = new ArrayList<>();
        // The first item has a null value, so the select starts with no member chosen until the
        // user picks one.
        items.add(new SelectItem(null, "Sélectionner un membre"));

        if (listeMembres != null) {
            for (MembreDTO membre : listeMembres) {
                // Label is first name, space, last name, then the member number in parentheses
                // when present. For example first name "A", last name "B" and number "N1" give "A
                // B (N1)".
                String label = membre.getPrenom() + " " + membre.getNom();
                if (membre.getNumeroMembre() != null) {
                    label += " (" + membre.getNumeroMembre() + ")";
                }
                // The item value is the member's id, while the label is for display only.
                items.add(new SelectItem(membre.getId(), label));
            }
        }

        return items;
    }

    /**
     * Génère les SelectItems pour le dropdown des associations
     *
     * @return Liste des SelectItems pour les associations
     */
    public List<SelectItem> getAssociationsSelectItems() {
        List<SelectItem> items = new ArrayList<>();
        items.add(new SelectItem(null, "Sélectionner une organisation"));

        if (listeAssociations != null) {
            for (AssociationDTO assoc : listeAssociations) {
                String label = assoc.getNom();
                if (assoc.getTypeAssociation() != null) {
                    // Adds the association type in parentheses only when it is not null. Otherwise
                    // the label is the bare name.
                    label += " (" + assoc.getTypeAssociation() + ")";
                }
                items.add(new SelectItem(assoc.getId(), label));
            }
        }

        return items;
    }

    /**
     * Resets the filter form and the multi-selection together. Only `init` calls this.
     */
    private void initializeFiltres() {
        filtres = new FiltresAdhesion();
        adhesionsSelectionnees = new ArrayList<>();
    }

    private void chargerAdhesions() {
        // Initialize empty list first to prevent NPE
        this.toutesLesAdhesions = new ArrayList<>();

        try {
            // Charger toutes les adhésions depuis l'API backend
            this.toutesLesAdhesions = adhesionService.listerToutes(0, 1000);
            LOGGER.info("Chargement de " + this.toutesLesAdhesions.size() + " adhésions");

        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des adhésions: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de charger les adhésions: " + e.getMessage()));
        }
    }

    private void chargerStatistiques() {
        // Initialize statistics object first
        this.statistiques = new StatistiquesAdhesion();

        try {
            // Charger les statistiques depuis l'API backend
            Map<String, Object> statsBackend = adhesionService.obtenirStatistiques();

            // Mapper les données backend vers les statistiques UI
            Long totalAdhesions = ((Number) statsBackend.getOrDefault("totalAdhesions", 0L)).longValue();
            Long adhesionsApprouvees = ((Number) statsBackend.getOrDefault("adhesionsApprouvees", 0L)).longValue();
            Long adhesionsEnAttente = ((Number) statsBackend.getOrDefault("adhesionsEnAttente", 0L)).longValue();
            Long adhesionsPayees = ((Number) statsBackend.getOrDefault("adhesionsPayees", 0L)).longValue();

            // Rates are passed through as the backend sends them. No computation here derives them
            // from the counts.
            Double tauxApprobation = ((Number) statsBackend.getOrDefault("tauxApprobation", 0.0)).doubleValue();
            Double tauxPaiement = ((Number) statsBackend.getOrDefault("tauxPaiement", 0.0)).doubleValue();

            // Calculer les totaux financiers à partir des données chargées
            BigDecimal totalCollecte = this.toutesLesAdhesions.stream()
                    .filter(a -> "PAYEE".equals(a.getStatut()) || "EN_PAIEMENT".equals(a.getStatut()))
                    .map(a -> a.getMontantPaye() != null ? a.getMontantPaye() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Sums `fraisAdhesion` over every loaded request regardless of status. For the same
            // three requests with fees of 10000 each, this gives 30000. Both totals cover only the
            // list loaded in this bean, while the counts come from the backend.
            BigDecimal totalFrais = this.toutesLesAdhesions.stream()
                    .map(a -> a.getFraisAdhesion() != null ? a.getFraisAdhesion() : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Remplir l'objet statistiques
            this.statistiques.setTotalAdhesions(totalAdhesions.intValue());
            this.statistiques.setAdhesionsApprouvees(adhesionsApprouvees.intValue());
            this.statistiques.setAdhesionsEnAttente(adhesionsEnAttente.intValue());
            this.statistiques.setAdhesionsPayees(adhesionsPayees.intValue());
            this.statistiques.setTauxApprobation(tauxApprobation);
            this.statistiques.setTauxPaiement(tauxPaiement);
            this.statistiques.setTotalCollecte(totalCollecte);
            this.statistiques.setTotalFrais(totalFrais);

            LOGGER.info(
                    "Statistiques chargées: Total=" + totalAdhesions + ", Approuvées=" + adhesionsApprouvees);

        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des statistiques: " + e.getMessage());

            // Initialiser avec des valeurs par défaut en cas d'erreur
            initialiserStatistiquesParDefaut();
        }
    }

    /**
     * Zeroes every statistic field. The money fields become `BigDecimal.ZERO`, not null, so the
     * formatted getters print "0 FCFA" either way.
     */
    private void initialiserStatistiquesParDefaut() {
        statistiques.setTotalAdhesions(0);
        statistiques.setAdhesionsApprouvees(0);
        statistiques.setAdhesionsEnAttente(0);
        statistiques.setAdhesionsPayees(0);
        statistiques.setTauxApprobation(0.0);
        statistiques.setTauxPaiement(0.0);
        statistiques.setTotalCollecte(BigDecimal.ZERO);
        statistiques.setTotalFrais(BigDecimal.ZERO);
    }

    /**
     * A non-empty status is filtered by the backend through its own query, so this path ignores
     * `toutesLesAdhesions`. The name and date filters are then applied on the client, one after
     * another, to whichever list came back.
     */
    private void appliquerFiltres() {
        try {
            // Appliquer les filtres depuis l'API backend
            if (filtres.getStatut() != null && !filtres.getStatut().isEmpty()) {
                this.adhesionsFiltrees = adhesionService.obtenirParStatut(filtres.getStatut(), 0, 1000);
            } else {
                // Si pas de filtre de statut, utiliser toutes les adhésions déjà chargées
                this.adhesionsFiltrees = new ArrayList<>(this.toutesLesAdhesions);
            }

            // Filtres supplémentaires côté client
            if (filtres.getNomMembre() != null && !filtres.getNomMembre().trim().isEmpty()) {
                // The name match is a case-insensitive substring: filter "ab" keeps "XAbY".
                // Requests with a null `nomMembre` are dropped whenever this filter is set. A name
                // of only spaces counts as no filter.
                adhesionsFiltrees = adhesionsFiltrees.stream()
                        .filter(a -> a.getNomMembre() != null &&
                                a.getNomMembre().toLowerCase().contains(filtres.getNomMembre().toLowerCase()))
                        .collect(Collectors.toList());
            }

            if (filtres.getDateDebut() != null) {
                // Both date bounds are inclusive, because a request dated exactly `dateDebut` is
                // not `isBefore` it and passes. Once either bound is set, requests with a null
                // `dateDemande` are dropped.
                adhesionsFiltrees = adhesionsFiltrees.stream()
                        .filter(a -> a.getDateDemande() != null && !a.getDateDemande().isBefore(filtres.getDateDebut()))
                        .collect(Collectors.toList());
            }

            if (filtres.getDateFin() != null) {
                adhesionsFiltrees = adhesionsFiltrees.stream()
                        .filter(a -> a.getDateDemande() != null && !a.getDateDemande().isAfter(filtres.getDateFin()))
                        .collect(Collectors.toList());
            }

        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'application des filtres: " + e.getMessage());
            // Initialize empty list on error to prevent NPE in template
            this.adhesionsFiltrees = new ArrayList<>();
        }
    }

    /**
     * Re-runs the filters with the current form values and reports the resulting count, including
     * zero.
     */
    public void rechercher() {
        appliquerFiltres();
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_INFO, "Recherche",
                        adhesionsFiltrees.size() + " adhésion(s) trouvée(s)"));
    }

    /**
     * Clears the filter form and reloads the full list. This also undoes the narrowing done by
     * `chargerAdhesionsEnAttente`. Statistics are not reloaded here.
     */
    public void reinitialiserFiltres() {
        filtres = new FiltresAdhesion();
        chargerAdhesions(); // Recharger toutes les données
        appliquerFiltres();
    }

    /**
     * Builds the request on the client with fixed starting values: status EN_ATTENTE, amount paid
     * zero, currency XOF, and a request date from `LocalDate.now()` in the JVM's default zone.
     * Member, organisation, fee and notes are copied from the form without checks, so a null id
     * reaches the backend as is.
     */
    public void enregistrerAdhesion() {
        try {
            // Créer l'AdhesionDTO pour l'API backend
            AdhesionDTO nouvelleAdh = new AdhesionDTO();
            nouvelleAdh.setMembreId(nouvelleAdhesion.getMembreId());
            nouvelleAdh.setOrganisationId(nouvelleAdhesion.getOrganisationId());
            nouvelleAdh.setFraisAdhesion(nouvelleAdhesion.getFraisAdhesion());
            nouvelleAdh.setDateDemande(LocalDate.now());
            nouvelleAdh.setStatut("EN_ATTENTE");
            nouvelleAdh.setMontantPaye(BigDecimal.ZERO);
            nouvelleAdh.setCodeDevise("XOF");
            nouvelleAdh.setObservations(nouvelleAdhesion.getObservations());

            // Envoyer au backend
            AdhesionDTO adhesionCreee = adhesionService.creer(nouvelleAdh);

            // Recharger la liste
            chargerAdhesions();
            // Statistics are reloaded after the adhesions so their money totals include the new
            // request.
            chargerStatistiques();
            appliquerFiltres();

            // Réinitialiser le formulaire
            initializeNouvelleAdhesion();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
                            "Adhésion créée avec succès"));

            LOGGER.info("Nouvelle adhésion créée: " + adhesionCreee.getId());

        } catch (Exception e) {
            LOGGER.severe("Erreur lors de la création de l'adhésion: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de créer l'adhésion: " + e.getMessage()));
        }
    }

    /**
     * With nothing selected, this returns silently with no message. The reload does not replace
     * `adhesionSelectionnee`, so after success it still holds the values it had before approval.
     */
    public void approuverAdhesion() {
        if (adhesionSelectionnee == null)
            return;

        try {
            // Approuver via l'API backend
            adhesionService.approuver(adhesionSelectionnee.getId(), userSession.getUsername());

            // Recharger les données
            chargerAdhesions();
            chargerStatistiques();
            appliquerFiltres();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
                            "Adhésion approuvée"));

            LOGGER.info("Adhésion approuvée: " + adhesionSelectionnee.getId());

        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'approbation: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'approuver l'adhésion: " + e.getMessage()));
        }
    }

    /**
     * The rejection reason is sent unchanged and may be null or empty. As with approval, nothing
     * happens when no request is selected.
     */
    public void rejeterAdhesion(String motifRejet) {
        if (adhesionSelectionnee == null)
            return;

        try {
            // Rejeter via l'API backend
            adhesionService.rejeter(adhesionSelectionnee.getId(), motifRejet);

            // Recharger les données
            chargerAdhesions();
            chargerStatistiques();
            appliquerFiltres();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
                            "Adhésion rejetée"));

            LOGGER.info("Adhésion rejetée: " + adhesionSelectionnee.getId());

        } catch (Exception e) {
            LOGGER.severe("Erreur lors du rejet: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de rejeter l'adhésion: " + e.getMessage()));
        }
    }

    /**
     * Amount, method and reference are forwarded unchanged. `montantPaye` on the selected request
     * updates only in the reloaded list, and `totalCollecte` reflects it only if the new status is
     * PAYEE or EN_PAIEMENT.
     */
    public void enregistrerPaiement(BigDecimal montantPaye, String methodePaiement, String referencePaiement) {
        if (adhesionSelectionnee == null)
            return;

        try {
            // Enregistrer le paiement via l'API backend
            adhesionService.enregistrerPaiement(
                    adhesionSelectionnee.getId(),
                    montantPaye,
                    methodePaiement,
                    referencePaiement);

            // Recharger les données
            chargerAdhesions();
            chargerStatistiques();
            appliquerFiltres();

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
                            "Paiement enregistré"));

            LOGGER.info("Paiement enregistré pour l'adhésion: " + adhesionSelectionnee.getId());

        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'enregistrement du paiement: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'enregistrer le paiement: " + e.getMessage()));
        }
    }

    /**
     * Sets the request that approve, reject and payment will act on. It has the same effect as
     * `setAdhesionSelectionnee`.
     */
    public void selectionnerAdhesion(AdhesionDTO adhesion) {
        this.adhesionSelectionnee = adhesion;
    }

    /**
     * Same reload order as the actions, followed by a confirmation message. The member and
     * organisation dropdowns are not refreshed.
     */
    public void actualiser() {
        chargerAdhesions();
        chargerStatistiques();
        appliquerFiltres();

        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_INFO, "Actualisation",
                        "Données actualisées"));
    }

    /**
     * Replaces the base list with pending requests only, then reapplies the filters. Statistics
     * are not recomputed, so their money totals still describe the previous list. On failure the
     * previous list is kept.
     */
    public void chargerAdhesionsEnAttente() {
        try {
            // Charger uniquement les adhésions en attente depuis l'API backend
            this.toutesLesAdhesions = adhesionService.obtenirEnAttente(0, 1000);
            appliquerFiltres();

            LOGGER.info("Chargement de " + this.toutesLesAdhesions.size() + " adhésions en attente");

        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des adhésions en attente: " + e.getMessage());

            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de charger les adhésions en attente: " + e.getMessage()));
        }
    }

    /**
     * Gives the create form a blank instance, called at start-up and after each successful create.
     */
    private void initializeNouvelleAdhesion() {
        nouvelleAdhesion = new NouvelleAdhesion();
    }

    // Getters and Setters
    public List<AdhesionDTO> getToutesLesAdhesions() {
        return toutesLesAdhesions;
    }

    public void setToutesLesAdhesions(List<AdhesionDTO> toutesLesAdhesions) {
        this.toutesLesAdhesions = toutesLesAdhesions;
    }

    public List<AdhesionDTO> getAdhesionsFiltrees() {
        return adhesionsFiltrees;
    }

    /**
     * Whatever is set here is overwritten by the next call to `appliquerFiltres`.
     */
    public void setAdhesionsFiltrees(List<AdhesionDTO> adhesionsFiltrees) {
        this.adhesionsFiltrees = adhesionsFiltrees;
    }

    public List<AdhesionDTO> getAdhesionsSelectionnees() {
        return adhesionsSelectionnees;
    }

    /**
     * The table may bind this list for multi-selection. The approve, reject and payment actions
     * read only `adhesionSelectionnee`.
     */
    public void setAdhesionsSelectionnees(List<AdhesionDTO> adhesionsSelectionnees) {
        this.adhesionsSelectionnees = adhesionsSelectionnees;
    }

    public AdhesionDTO getAdhesionSelectionnee() {
        return adhesionSelectionnee;
    }

    public void setAdhesionSelectionnee(AdhesionDTO adhesionSelectionnee) {
        this.adhesionSelectionnee = adhesionSelectionnee;
    }

    public NouvelleAdhesion getNouvelleAdhesion() {
        return nouvelleAdhesion;
    }

    public void setNouvelleAdhesion(NouvelleAdhesion nouvelleAdhesion) {
        this.nouvelleAdhesion = nouvelleAdhesion;
    }

    public FiltresAdhesion getFiltres() {
        return filtres;
    }

    public void setFiltres(FiltresAdhesion filtres) {
        this.filtres = filtres;
    }

    public StatistiquesAdhesion getStatistiques() {
        return statistiques;
    }

    public void setStatistiques(StatistiquesAdhesion statistiques) {
        this.statistiques = statistiques;
    }

    // Inner classes
    public static class NouvelleAdhesion implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Copied as is into the `AdhesionDTO` by `enregistrerAdhesion`. Null means the user chose
         * the placeholder item.
         */
        private UUID membreId; // UUID du membre
        private UUID organisationId; // UUID de l'organisation
        /**
         * Forwarded unchanged to the backend, so it may be null. A null fee counts as zero in
         * `totalFrais`.
         */
        private BigDecimal fraisAdhesion; // Montant en devise
        private String observations;

        // Getters and Setters
        public UUID getMembreId() { return membreId; }
        public void setMembreId(UUID membreId) { this.membreId = membreId; }

        public UUID getOrganisationId() { return organisationId; }
        public void setOrganisationId(UUID organisationId) { this.organisationId = organisationId; }

        public BigDecimal getFraisAdhesion() { return fraisAdhesion; }
        public void setFraisAdhesion(BigDecimal fraisAdhesion) { this.fraisAdhesion = fraisAdhesion; }

        public String getObservations() { return observations; }
        public void setObservations(String observations) { this.observations = observations; }
    }

    /**
     * An empty or null status means no server-side filter. The name and date fields are applied in
     * memory by `appliquerFiltres`, and a blank name is ignored.
     */
    public static class FiltresAdhesion implements Serializable {
        private static final long serialVersionUID = 1L;

        private String statut;
        private String nomMembre;
        private LocalDate dateDebut;
        private LocalDate dateFin;

        // Getters and Setters
        public String getStatut() {
            return statut;
        }

        public void setStatut(String statut) {
            this.statut = statut;
        }

        public String getNomMembre() {
            return nomMembre;
        }

        public void setNomMembre(String nomMembre) {
            this.nomMembre = nomMembre;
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
     * Counts and rates are copied from the backend map, while the two money totals are summed from
     * the loaded list. The formatted getters feed the display.
     */
    public static class StatistiquesAdhesion implements Serializable {
        private static final long serialVersionUID = 1L;

        private int totalAdhesions;
        private int adhesionsApprouvees;
        private int adhesionsEnAttente;
        private int adhesionsPayees;
        private double tauxApprobation;
        private double tauxPaiement;
        private BigDecimal totalCollecte;
        private BigDecimal totalFrais;

        // Getters and Setters
        public int getTotalAdhesions() {
            return totalAdhesions;
        }

        public void setTotalAdhesions(int totalAdhesions) {
            this.totalAdhesions = totalAdhesions;
        }

        public int getAdhesionsApprouvees() {
            return adhesionsApprouvees;
        }

        public void setAdhesionsApprouvees(int adhesionsApprouvees) {
            this.adhesionsApprouvees = adhesionsApprouvees;
        }

        public int getAdhesionsEnAttente() {
            return adhesionsEnAttente;
        }

        public void setAdhesionsEnAttente(int adhesionsEnAttente) {
            this.adhesionsEnAttente = adhesionsEnAttente;
        }

        public int getAdhesionsPayees() {
            return adhesionsPayees;
        }

        public void setAdhesionsPayees(int adhesionsPayees) {
            this.adhesionsPayees = adhesionsPayees;
        }

        public double getTauxApprobation() {
            return tauxApprobation;
        }

        public void setTauxApprobation(double tauxApprobation) {
            this.tauxApprobation = tauxApprobation;
        }

        public double getTauxPaiement() {
            return tauxPaiement;
        }

        public void setTauxPaiement(double tauxPaiement) {
            this.tauxPaiement = tauxPaiement;
        }

        public BigDecimal getTotalCollecte() {
            return totalCollecte;
        }

        public void setTotalCollecte(BigDecimal totalCollecte) {
            this.totalCollecte = totalCollecte;
        }

        public BigDecimal getTotalFrais() {
            return totalFrais;
        }

        public void setTotalFrais(BigDecimal totalFrais) {
            this.totalFrais = totalFrais;
        }

        // Getters formatés pour l'affichage
        public String getTotalCollecteFormatte() {
            // A null total shows the same text as a zero total.
            if (totalCollecte == null)
                return "0 FCFA";
            // Rounds to whole units and adds grouping separators from the default locale. In an
            // English locale 1234567.5 gives "1,234,568 FCFA". Going through `doubleValue()` can
            // lose precision on very large amounts.
            return String.format("%,.0f FCFA", totalCollecte.doubleValue());
        }

        public String getTotalFraisFormatte() {
            if (totalFrais == null)
                return "0 FCFA";
            // Same format and null rule as the collected total, applied to the summed fees.
            return String.format("%,.0f FCFA", totalFrais.doubleValue());
        }

        public int getTauxApprobationInt() {
            // `Math.round` rounds half up, so 66.5 gives 67 and 66.4 gives 66. The unit is
            // whatever the backend sends.
            return (int) Math.round(tauxApprobation);
        }

        public int getTauxPaiementInt() {
            // Same rounding as the approval rate, applied to the payment rate.
            return (int) Math.round(tauxPaiement);
        }
    }
}
