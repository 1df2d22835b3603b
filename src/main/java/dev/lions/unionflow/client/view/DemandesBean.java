/*
 * Session-scoped backing bean for an admin dashboard of member requests (demandes). It holds the
 * request list, counters and short lists derived from it, filter and batch-assignment fields, and
 * a form object for a new request. init builds an empty list, three fixed managers and a form with
 * defaults, then computes the statistics; actualiser empties the list again and recomputes. Action
 * methods change statut on the Demande objects they receive, but only marquerTraitees and
 * actualiser recompute the counters afterwards. Demande maps its type, statut and priorite strings
 * to icon and style class names for the view.
 */
package dev.lions.unionflow.client.view;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Bean de gestion des demandes pour le dashboard Admin
 * Gère les demandes de membres, assignations et statuts
 */
@Named("demandeBean")
@SessionScoped
public class DemandesBean implements Serializable {

    /**
     * Fixed serialization version, needed because the session-scoped bean and the nested data
     * classes it holds are Serializable.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(DemandesBean.class.getName());

    // Données principales
    private List<Demande> demandes;
    /**
     * Rows selected in the view; marquerTraitees and exporterSelection read it, and init sets it
     * to an empty list so their size() calls have a list to work on.
     */
    private List<Demande> selectedDemandes;
    /**
     * Up to three requests with priorite URGENTE or statut EN_ATTENTE, in list order; only
     * calculerStatistiques assigns it on a non-empty list, so it stays null until then.
     */
    private List<Demande> demandesUrgentes;
    /**
     * Up to four requests, newest dateDepot first; like demandesUrgentes it is null until
     * calculerStatistiques sees a non-empty list.
     */
    private List<Demande> dernieresDemandes;
    /**
     * Filled once by initializeGestionnaires with three entries; their UUID ids match the type of
     * gestionnaireAssignation.
     */
    private List<Gestionnaire> gestionnairesDisponibles;

    // Formulaires
    private Membre membreDemandeur;
    /**
     * Form backing object; initializeNouvelleDemande replaces it with a fresh instance at init and
     * after each creerDemande.
     */
    private NouvelleDemande nouvelleDemande;
    /**
     * Set by voirDemande to the very object passed in, so changes made through it also show in the
     * list entry.
     */
    private Demande demandeSelectionnee;

    // Filtres
    private String searchFilter;
    private String statutFilter;
    private String typeFilter;
    private String prioriteFilter;
    private LocalDate dateFilter;

    // Assignation en lot
    private UUID gestionnaireAssignation;
    private String commentaireAssignation;

    // Statistiques
    private int enAttente = 0;
    private int urgentes = 0;
    private int traitees = 0;
    private int delaiMoyenTraitement = 0;

    /**
     * Order matters: demandes must exist before calculerStatistiques reads it, and with the empty
     * list the early return sets every counter to zero.
     */
    @PostConstruct
    public void init() {
        initializeDemandes();
        initializeGestionnaires();
        initializeNouvelleDemande();
        calculerStatistiques();
        selectedDemandes = new ArrayList<>();
    }

    /**
     * Initialise la liste des demandes (vide)
     */
    private void initializeDemandes() {
        // Assigns a new empty list, dropping any list given through setDemandes.
        demandes = new ArrayList<>();
    }

    /**
     * Calcule les statistiques basées sur les données réelles
     */
    private void calculerStatistiques() {
        // Null or empty list: counters become zero and the method returns before demandesUrgentes
        // and dernieresDemandes are assigned, so they keep their previous contents, which is null
        // on the first call.
        if (demandes == null || demandes.isEmpty()) {
            this.enAttente = 0;
            this.urgentes = 0;
            this.traitees = 0;
            this.delaiMoyenTraitement = 0;
            return;
        }
        
        // Statistiques principales calculées depuis les données réelles
        this.enAttente = (int) demandes.stream().filter(d -> "EN_ATTENTE".equals(d.getStatut())).count();
        // Counts by priorite, not statut, so a request can be both en attente and urgente and
        // appear in both counters.
        this.urgentes = (int) demandes.stream().filter(d -> "URGENTE".equals(d.getPriorite())).count();
        // APPROUVEE, REJETEE and the TRAITEE status set by marquerTraitees count as treated; EN_COURS
        // does not.
        this.traitees = (int) demandes.stream().filter(d -> "APPROUVEE".equals(d.getStatut()) || "REJETEE".equals(d.getStatut()) || "TRAITEE".equals(d.getStatut())).count();

        // Calcul du délai moyen (basé sur les dates de dépôt)
        long totalJours = demandes.stream()
            .filter(d -> d.getDateDepot() != null && "APPROUVEE".equals(d.getStatut()))
            .mapToLong(d -> ChronoUnit.DAYS.between(d.getDateDepot(), LocalDate.now()))
            .sum();
        
        // Same filter as the sum, so the divisor counts exactly the summed entries.
        long countApprouvees = demandes.stream()
            .filter(d -> d.getDateDepot() != null && "APPROUVEE".equals(d.getStatut()))
            .count();
            
        // Integer division truncates: 15 days over 2 requests gives 7; with no dated approved
        // request the delay is 0 instead of dividing by zero.
        this.delaiMoyenTraitement = countApprouvees > 0 ? (int)(totalJours / countApprouvees) : 0;

        // Listes dérivées des données réelles
        this.demandesUrgentes = demandes.stream()
            .filter(d -> "URGENTE".equals(d.getPriorite()) || "EN_ATTENTE".equals(d.getStatut()))
            .limit(3)
            .collect(Collectors.toList());
            
        // Sorts newest first and pushes null dates to the end; dates on day 5, null and day 9 come
        // out as day 9, day 5, null.
        this.dernieresDemandes = demandes.stream()
            .sorted((d1, d2) -> {
                if (d1.getDateDepot() == null) return 1;
                if (d2.getDateDepot() == null) return -1;
                return d2.getDateDepot().compareTo(d1.getDateDepot());
            })
            .limit(4)
            .collect(Collectors.toList());
    }

    /**
     * Three fixed entries with constant UUIDs; nothing else in the bean changes this list.
     */
    private void initializeGestionnaires() {
        gestionnairesDisponibles = new ArrayList<>();
        gestionnairesDisponibles.add(new Gestionnaire(UUID.fromString("00000000-0000-0000-0000-000000000500"), "Marie Gestionnaire"));
        gestionnairesDisponibles.add(new Gestionnaire(UUID.fromString("00000000-0000-0000-0000-000000000600"), "Paul Superviseur"));
        gestionnairesDisponibles.add(new Gestionnaire(UUID.fromString("00000000-0000-0000-0000-000000000700"), "Fatou Responsable"));
    }

    /**
     * Defaults for a fresh form: priorite NORMALE and a deadline two weeks after today.
     */
    private void initializeNouvelleDemande() {
        nouvelleDemande = new NouvelleDemande();
        nouvelleDemande.setPriorite("NORMALE");
        nouvelleDemande.setDateEcheance(LocalDate.now().plusWeeks(2));
    }

    /**
     * Actions sur les demandes
     */
    public List<Membre> rechercherMembres(String query) {
        // Simulation de recherche de membres
        List<Membre> resultats = new ArrayList<>();
        // Matches the query as a case-insensitive substring against five fixed names; an empty
        // query matches all five, and a null query throws a NullPointerException at
        // query.toLowerCase().
        String[] noms = {"Marie Kouassi", "Paul Traoré", "Fatou Sanogo", "Jean Ouattara", "Aissata Koné"};
        
        for (int i = 0; i < noms.length; i++) {
            if (noms[i].toLowerCase().contains(query.toLowerCase())) {
                Membre membre = new Membre();
                // The index i+1, zero-padded to 12 digits, forms the last UUID group and 1000+i
                // padded to 6 digits forms the member number; the third name (i = 2) gets an id
                // ending in 000000000003 and number M001002.
                membre.setId(UUID.fromString("00000000-0000-0000-0000-" + String.format("%012d", i + 1)));
                membre.setNomComplet(noms[i]);
                membre.setNumeroMembre("M" + String.format("%06d", 1000 + i));
                resultats.add(membre);
            }
        }
        
        return resultats;
    }

    /**
     * Keeps the passed object itself; demande must not be null since getObjet is called on it for
     * the log.
     */
    public void voirDemande(Demande demande) {
        this.demandeSelectionnee = demande;
        LOGGER.info("Voir demande: " + demande.getObjet());
    }

    /**
     * traiterDemande, approuverDemande and rejeterDemande change statut without recomputing the
     * counters; APPROUVEE and REJETEE later count as treated, EN_COURS does not.
     */
    public void traiterDemande(Demande demande) {
        demande.setStatut("EN_COURS");
        LOGGER.info("Traitement demande: " + demande.getObjet());
    }

    public void approuverDemande(Demande demande) {
        demande.setStatut("APPROUVEE");
        LOGGER.info("Demande approuvée: " + demande.getObjet());
    }

    public void rejeterDemande(Demande demande) {
        demande.setStatut("REJETEE");
        LOGGER.info("Demande rejetée: " + demande.getObjet());
    }

    public void assignerDemande(Demande demande) {
        LOGGER.info("Assigner demande: " + demande.getObjet());
    }

    public void voirPiecesJointes(Demande demande) {
        LOGGER.info("Voir pièces jointes: " + demande.getObjet());
    }

    /**
     * The form object is replaced, not cleared, so any reference still held to the old
     * NouvelleDemande keeps the submitted values.
     */
    public void creerDemande() {
        LOGGER.info("Créer nouvelle demande: " + nouvelleDemande.getObjet());
        
        // Réinitialiser le formulaire
        initializeNouvelleDemande();
    }

    /**
     * Actions sur la sélection
     */
    public void effectuerAssignationLot() {
        LOGGER.info("Assignation en lot à gestionnaire ID: " + gestionnaireAssignation);
    }

    public void marquerTraitees() {
        // This mutates the shared Demande objects in place, then recalculates the statistics.
        selectedDemandes.forEach(d -> d.setStatut("TRAITEE"));
        calculerStatistiques();
        // The selection is not cleared, so a second call marks the same rows again and logs the
        // same size.
        LOGGER.info("Marquées comme traitées: " + selectedDemandes.size());
    }

    public void exporterSelection() {
        LOGGER.info("Export de " + selectedDemandes.size() + " demandes");
    }

    /**
     * Actions générales
     */
    public void exporterDemandes() {
        LOGGER.info("Export de toutes les demandes");
    }

    /**
     * With the list emptied, calculerStatistiques zeroes the counters but takes its early return,
     * so demandesUrgentes and dernieresDemandes keep the contents from the last non-empty
     * computation.
     */
    public void actualiser() {
        LOGGER.info("Actualisation des données");
        initializeDemandes();
        calculerStatistiques();
    }

    public void filtrerUrgentes() {
        LOGGER.info("Filtrer les demandes urgentes");
    }

    /**
     * Classes internes pour modèles de données
     */
    public static class Demande implements Serializable {
        /**
         * statut, type and priorite are plain strings compared with fixed constants in the switch
         * methods below; any other value falls to their default branch.
         */
        private UUID id;
        private String reference;
        private String objet;
        private String type;
        private String statut;
        private String priorite;
        private String nomDemandeur;
        private String numeroMembre;
        private String telephoneDemandeur;
        private LocalDate dateDepot;
        private LocalDate dateEcheance;
        private String heureDepot;
        private String assigneA;
        /**
         * Optional override of the displayed requester; getDemandeur falls back to nomDemandeur
         * when it is null.
         */
        private String demandeur;
        private boolean hasPiecesJointes = false;

        // Getters et Setters
        public UUID getId() { return id; }
        public void setId(UUID id) { this.id = id; }

        public String getReference() { return reference; }
        public void setReference(String reference) { this.reference = reference; }

        public String getObjet() { return objet; }
        public void setObjet(String objet) { this.objet = objet; }

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }

        public String getStatut() { return statut; }
        public void setStatut(String statut) { this.statut = statut; }

        public String getPriorite() { return priorite; }
        public void setPriorite(String priorite) { this.priorite = priorite; }

        public String getNomDemandeur() { return nomDemandeur; }
        public void setNomDemandeur(String nomDemandeur) { this.nomDemandeur = nomDemandeur; }

        public String getNumeroMembre() { return numeroMembre; }
        public void setNumeroMembre(String numeroMembre) { this.numeroMembre = numeroMembre; }

        public String getTelephoneDemandeur() { return telephoneDemandeur; }
        public void setTelephoneDemandeur(String telephoneDemandeur) { this.telephoneDemandeur = telephoneDemandeur; }

        public LocalDate getDateDepot() { return dateDepot; }
        public void setDateDepot(LocalDate dateDepot) { this.dateDepot = dateDepot; }

        public LocalDate getDateEcheance() { return dateEcheance; }
        public void setDateEcheance(LocalDate dateEcheance) { this.dateEcheance = dateEcheance; }

        public String getHeureDepot() { return heureDepot; }
        public void setHeureDepot(String heureDepot) { this.heureDepot = heureDepot; }

        public String getAssigneA() { return assigneA; }
        public void setAssigneA(String assigneA) { this.assigneA = assigneA; }

        /**
         * Returns demandeur when set, otherwise nomDemandeur, which may also be null.
         */
        public String getDemandeur() { return demandeur != null ? demandeur : nomDemandeur; }
        public void setDemandeur(String demandeur) { this.demandeur = demandeur; }

        public boolean isHasPiecesJointes() { return hasPiecesJointes; }
        public void setHasPiecesJointes(boolean hasPiecesJointes) { this.hasPiecesJointes = hasPiecesJointes; }

        public String getNomCompletDemandeur() {
            return nomDemandeur;
        }

        /**
         * Takes the first letter of the first two space-separated words, e.g. "Ana Bo Cruz" gives
         * "AB"; one word gives its first two characters ("Ana" gives "An", "A" gives "A"). A name
         * starting with a space or holding two spaces in a row yields an empty word, and
         * substring(0, 1) on it throws.
         */
        public String getInitialesDemandeur() {
            if (nomDemandeur == null) return "??";
            String[] parts = nomDemandeur.split(" ");
            if (parts.length >= 2) {
                return parts[0].substring(0, 1) + parts[1].substring(0, 1);
            }
            return nomDemandeur.substring(0, Math.min(2, nomDemandeur.length()));
        }

        /**
         * A switch on a null String throws a NullPointerException, so type must be set before the
         * view calls this or getTypeColorClass.
         */
        public String getTypeIcon() {
            switch (type) {
                case "AIDE_FINANCIERE": return "pi-money-bill";
                case "ADHESION": return "pi-user-plus";
                case "CERTIFICAT": return "pi-file";
                case "MUTATION": return "pi-arrow-right-arrow-left";
                case "RECLAMATION": return "pi-exclamation-triangle";
                default: return "pi-question";
            }
        }

        public String getTypeColorClass() {
            switch (type) {
                case "AIDE_FINANCIERE": return "bg-green-500";
                case "ADHESION": return "bg-blue-500";
                case "CERTIFICAT": return "bg-purple-500";
                case "MUTATION": return "bg-orange-500";
                case "RECLAMATION": return "bg-red-500";
                default: return "bg-gray-500";
            }
        }

        /**
         * URGENTE is matched here as a statut value; TRAITEE, set by marquerTraitees, has no case
         * and maps to secondary, and to pi-circle in getStatutIcon.
         */
        public String getStatutSeverity() {
            switch (statut) {
                case "EN_ATTENTE": return "warning";
                case "URGENTE": return "danger";
                case "EN_COURS": return "info";
                case "APPROUVEE": return "success";
                case "REJETEE": return "danger";
                default: return "secondary";
            }
        }

        public String getStatutIcon() {
            switch (statut) {
                case "EN_ATTENTE": return "pi-clock";
                case "URGENTE": return "pi-exclamation-triangle";
                case "EN_COURS": return "pi-spin pi-spinner";
                case "APPROUVEE": return "pi-check";
                case "REJETEE": return "pi-times";
                default: return "pi-circle";
            }
        }

        /**
         * priorite must not be null for the switch; unknown values map to primary here and to
         * pi-circle in getPrioriteIcon.
         */
        public String getPrioriteSeverity() {
            switch (priorite) {
                case "URGENTE": return "danger";
                case "HAUTE": return "warning";
                case "NORMALE": return "info";
                case "BASSE": return "secondary";
                default: return "primary";
            }
        }

        public String getPrioriteIcon() {
            switch (priorite) {
                case "URGENTE": return "pi-exclamation-triangle";
                case "HAUTE": return "pi-arrow-up";
                case "NORMALE": return "pi-minus";
                case "BASSE": return "pi-arrow-down";
                default: return "pi-circle";
            }
        }

        /**
         * Days elapsed from dateDepot to today: 0 gives "aujourd'hui", 1 gives "hier", 5 gives "il
         * y a 5 jours".
         */
        public String getDateDepotRelative() {
            if (dateDepot == null) return "";
            
            long jours = ChronoUnit.DAYS.between(dateDepot, LocalDate.now());
            if (jours == 0) return "aujourd'hui";
            if (jours == 1) return "hier";
            return "il y a " + jours + " jours";
        }

        /**
         * Days left until dateEcheance: a past deadline is red, 0 to 3 days is orange (due in 3
         * days is orange, in 4 days is text-600).
         */
        public String getEcheanceClass() {
            if (dateEcheance == null) return "";
            
            long jours = ChronoUnit.DAYS.between(LocalDate.now(), dateEcheance);
            if (jours < 0) return "text-red-500 font-bold";
            if (jours <= 3) return "text-orange-500 font-bold";
            return "text-600";
        }
    }

    /**
     * Search result row built by rechercherMembres and held in membreDemandeur.
     */
    public static class Membre implements Serializable {
        private UUID id;
        private String nomComplet;
        private String numeroMembre;

        // Getters et Setters
        public UUID getId() { return id; }
        public void setId(UUID id) { this.id = id; }

        public String getNomComplet() { return nomComplet; }
        public void setNomComplet(String nomComplet) { this.nomComplet = nomComplet; }

        public String getNumeroMembre() { return numeroMembre; }
        public void setNumeroMembre(String numeroMembre) { this.numeroMembre = numeroMembre; }

        /**
         * Same initials rule as Demande.getInitialesDemandeur, applied to nomComplet, with the
         * same failure on leading or doubled spaces.
         */
        public String getInitiales() {
            if (nomComplet == null) return "??";
            String[] parts = nomComplet.split(" ");
            if (parts.length >= 2) {
                return parts[0].substring(0, 1) + parts[1].substring(0, 1);
            }
            return nomComplet.substring(0, Math.min(2, nomComplet.length()));
        }
    }
    
    /**
     * Classe pour les nouvelles demandes
     */
    public static class NouvelleDemande implements Serializable {
        private String objet;
        private String type;
        private String priorite;
        private String description;
        private LocalDate dateEcheance;
        /**
         * Unlike Demande.assigneA, which is a display string, this holds a manager's UUID id.
         */
        private UUID assigneA;

        // Getters et Setters
        public String getObjet() { return objet; }
        public void setObjet(String objet) { this.objet = objet; }

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }

        public String getPriorite() { return priorite; }
        public void setPriorite(String priorite) { this.priorite = priorite; }

        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }

        public LocalDate getDateEcheance() { return dateEcheance; }
        public void setDateEcheance(LocalDate dateEcheance) { this.dateEcheance = dateEcheance; }

        public UUID getAssigneA() { return assigneA; }
        public void setAssigneA(UUID assigneA) { this.assigneA = assigneA; }
    }

    /**
     * Classe pour les gestionnaires
     */
    public static class Gestionnaire implements Serializable {
        /**
         * Entries of gestionnairesDisponibles; id is the value a batch assignment stores in
         * gestionnaireAssignation.
         */
        private UUID id;
        private String nom;

        public Gestionnaire() {}

        public Gestionnaire(UUID id, String nom) {
            this.id = id;
            this.nom = nom;
        }

        // Getters et Setters
        public UUID getId() { return id; }
        public void setId(UUID id) { this.id = id; }

        public String getNom() { return nom; }
        public void setNom(String nom) { this.nom = nom; }
    }

    // Getters et Setters principaux
    public List<Demande> getDemandes() { return demandes; }
    /**
     * Replacing the list does not recompute the counters or derived lists; they reflect the old
     * data until marquerTraitees runs, while actualiser discards this list again.
     */
    public void setDemandes(List<Demande> demandes) { this.demandes = demandes; }

    public List<Demande> getSelectedDemandes() { return selectedDemandes; }
    /**
     * marquerTraitees and exporterSelection call methods on this list, so it must not be set to
     * null.
     */
    public void setSelectedDemandes(List<Demande> selectedDemandes) { this.selectedDemandes = selectedDemandes; }

    public List<Demande> getDemandesUrgentes() { return demandesUrgentes; }
    public void setDemandesUrgentes(List<Demande> demandesUrgentes) { this.demandesUrgentes = demandesUrgentes; }

    public List<Demande> getDernieresDemandes() { return dernieresDemandes; }
    public void setDernieresDemandes(List<Demande> dernieresDemandes) { this.dernieresDemandes = dernieresDemandes; }

    public List<Gestionnaire> getGestionnairesDisponibles() { return gestionnairesDisponibles; }
    public void setGestionnairesDisponibles(List<Gestionnaire> gestionnairesDisponibles) { this.gestionnairesDisponibles = gestionnairesDisponibles; }

    public Membre getMembreDemandeur() { return membreDemandeur; }
    public void setMembreDemandeur(Membre membreDemandeur) { this.membreDemandeur = membreDemandeur; }

    public NouvelleDemande getNouvelleDemande() { return nouvelleDemande; }
    public void setNouvelleDemande(NouvelleDemande nouvelleDemande) { this.nouvelleDemande = nouvelleDemande; }

    // Getters et Setters pour filtres
    public String getSearchFilter() { return searchFilter; }
    public void setSearchFilter(String searchFilter) { this.searchFilter = searchFilter; }

    public String getStatutFilter() { return statutFilter; }
    public void setStatutFilter(String statutFilter) { this.statutFilter = statutFilter; }

    public String getTypeFilter() { return typeFilter; }
    public void setTypeFilter(String typeFilter) { this.typeFilter = typeFilter; }

    public String getPrioriteFilter() { return prioriteFilter; }
    public void setPrioriteFilter(String prioriteFilter) { this.prioriteFilter = prioriteFilter; }

    public LocalDate getDateFilter() { return dateFilter; }
    public void setDateFilter(LocalDate dateFilter) { this.dateFilter = dateFilter; }

    public UUID getGestionnaireAssignation() { return gestionnaireAssignation; }
    public void setGestionnaireAssignation(UUID gestionnaireAssignation) { this.gestionnaireAssignation = gestionnaireAssignation; }

    public String getCommentaireAssignation() { return commentaireAssignation; }
    public void setCommentaireAssignation(String commentaireAssignation) { this.commentaireAssignation = commentaireAssignation; }

    // Getters pour statistiques
    public int getEnAttente() { return enAttente; }
    /**
     * Any value set here is overwritten by the next calculerStatistiques call, as are the other
     * counter setters.
     */
    public void setEnAttente(int enAttente) { this.enAttente = enAttente; }

    public int getUrgentes() { return urgentes; }
    public void setUrgentes(int urgentes) { this.urgentes = urgentes; }

    public int getTraitees() { return traitees; }
    public void setTraitees(int traitees) { this.traitees = traitees; }

    public int getDelaiMoyenTraitement() { return delaiMoyenTraitement; }
    public void setDelaiMoyenTraitement(int delaiMoyenTraitement) { this.delaiMoyenTraitement = delaiMoyenTraitement; }
    
    // Getter et Setter pour demande sélectionnée
    public Demande getDemandeSelectionnee() { return demandeSelectionnee; }
    public void setDemandeSelectionnee(Demande demandeSelectionnee) { this.demandeSelectionnee = demandeSelectionnee; }
}
